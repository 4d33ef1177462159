/*
 * A filter whose evaluation needs a criterion from a CriterionProvider registered under one key,
 * cachedCriterionProviderKey. A caller must set the provider with that exact key before the filter
 * can evaluate true. Each evaluation pulls a criterion and recomputes only when it differs by
 * equals from the last one. The provider and the last criterion are transient, so a deserialized
 * filter starts without them.
 */
package au.com.melmeren.ruleEngine.model.filter

import android.content.Context
import au.com.melmeren.point.net.engine.lufilter.FilteredLocation
import au.com.melmeren.util.id.IdGenerator

/**
 * ProviderFilter is an extension of Filter class. It provides an additional criterionProvider
 * key to the Filter. ProviderFilter requires to set a criterionProvider for the application to
 * run it. The criterion it gets has the type [T].
 */
abstract class ProviderFilter<T>(
    id: String = IdGenerator().generate(),
    name: String = "",
    filterType: String,
    @Transient
    open val criterionProviderKey: String,
    open val cachedCriterionProviderKey: String = criterionProviderKey
) : Filter(name, "", filterType, id) {
    @Transient
    private var criterionProvider: CriterionProvider? = null
    var cachedCriterionProviderKeys: Set<String> = HashSet()
    @Transient
    private var lastEvaluatedCriterion: Any? = null

    /**
     * Without a provider this returns false. When the criterion equals the previous one, the
     * stored lastEvaluation is returned without recomputing. Because lastEvaluatedCriterion starts
     * null, a null first criterion also takes that branch and yields the initial false.
     */
    override fun evaluateInternal(context: Context?, location: FilteredLocation): Boolean {
        return criterionProvider?.let { cP->
            val criterion = cP.getCriterion()
            if (criterion == lastEvaluatedCriterion) {
                lastEvaluation
            } else {
                lastEvaluatedCriterion = criterion
                @Suppress("UNCHECKED_CAST")
                evaluateInternal(context, criterion as T, location)
            }
        } ?: false
    }

    abstract fun evaluateInternal(
        context: Context?,
        criterion: T,
        location: FilteredLocation
    ): Boolean

    /**
     * A mismatched key returns null even when a provider is set.
     */
    open fun getCriterionProvider(providerKey: String): CriterionProvider? {
        if (providerKey != cachedCriterionProviderKey) return null
        return criterionProvider
    }

    /**
     * Only the key fixed at construction is accepted; any other key throws instead of being
     * ignored.
     */
    open fun setCriterionProvider(providerKey: String, criterionProvider: CriterionProvider) {
        if (providerKey != cachedCriterionProviderKey) {
            val key = this::class.java.simpleName
            throw RuntimeException("Attempted to set a criterionProvider for unknown criterionProvider key '$providerKey', only the key '$cachedCriterionProviderKey' is expected by $key")
        }
        this.criterionProvider = criterionProvider
    }
}
