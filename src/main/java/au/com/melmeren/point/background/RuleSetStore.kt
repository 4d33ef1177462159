package au.com.melmeren.point.background

/**
 * Keeps the last downloaded rule set as its JSON string together with its expiry time.
 */
interface RuleSetStore {
    fun getRuleSet(): RuleSetRecord?

    fun saveRuleSet(rulesString: String, expiry: Long)

    fun clearRuleSet()

    data class RuleSetRecord(val rulesString: String, val expiry: Long)
}
