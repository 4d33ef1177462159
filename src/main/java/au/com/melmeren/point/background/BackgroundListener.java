package au.com.melmeren.point.background;

import au.com.melmeren.ruleEngine.model.rule.RuleSet;

/**
 * Hears the outcome of a rules download from the paging tracker.
 */
public interface BackgroundListener {
    void onRuleSetUpdated(RuleSet ruleSet);

    void onRuleDownloadFailed(String cause);
}
