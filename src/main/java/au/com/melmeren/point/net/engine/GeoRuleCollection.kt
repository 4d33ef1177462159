package au.com.melmeren.point.net.engine

import au.com.melmeren.model.geo.ISpatialObject
import au.com.melmeren.ruleEngine.model.filter.RuleFilter
import au.com.melmeren.ruleEngine.model.rule.Rule

/**
 * Data wrapper, GEO Collection contains
 * - A set of [ISpatialObject]
 * - A set of [RuleFilter]
 * - A set of [Rule]
 * Call `isReady()` to check that none of the sets is empty
 */
class GeoRuleCollection(id: String) {

    internal val identifier: String = id

    private val spatialObjects = LinkedHashSet<ISpatialObject>()
    private val filters = LinkedHashSet<RuleFilter>()
    private val rules = LinkedHashSet<Rule>()

    /**
     * Each add returns false when an equal element is already present; insertion order is kept.
     */
    fun addSpatialObject(spatialObject: ISpatialObject) = spatialObjects.add(spatialObject)
    fun addFilter(filter: RuleFilter) = filters.add(filter)
    fun addRule(rule: Rule) = rules.add(rule)
    fun clearAll() {
        spatialObjects.clear()
        filters.clear()
        rules.clear()
    }

    /**
     * The getters return copies, so callers cannot change the collection through them.
     */
    fun getSpatialObjects() = spatialObjects.toSet()
    fun getFilters() = filters.toSet()
    fun getRules() = rules.toSet()

    /**
     * False after clearAll until every set has at least one element again.
     */
    fun isReady() = spatialObjects.isNotEmpty() && filters.isNotEmpty() && rules.isNotEmpty()
}
