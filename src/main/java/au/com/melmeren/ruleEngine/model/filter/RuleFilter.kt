package au.com.melmeren.ruleEngine.model.filter

/**
 * A filter that a geo rule collection keeps for its rules.
 */
interface RuleFilter
