package au.com.melmeren.point.background

/**
 * Keeps the last downloaded rules response (its JSON) with the time, in millis, that it expires.
 */
interface RuleSetStore {
    fun getRuleSet(): RuleSetRecord?

    fun saveRuleSet(rulesString: String, expiry: Long)

    fun clearRuleSet()

    data class RuleSetRecord(val rulesString: String, val expiry: Long)
}
