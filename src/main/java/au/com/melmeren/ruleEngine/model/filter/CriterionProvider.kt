package au.com.melmeren.ruleEngine.model.filter

/**
 * Supplies the current value that a [ProviderFilter] is evaluated against, for the key it is set
 * under (see CriterionKeys: Fences give a Set of Fence, Time a Date, Speed a Number, Bearing a
 * Double).
 */
fun interface CriterionProvider {
    fun getCriterion(): Any?
}
