package au.com.melmeren.ruleEngine.model.filter

import au.com.melmeren.model.geo.ISpatialObject

/**
 * A rule filter tied to a place on the globe.
 */
interface SpatialFilter : RuleFilter {
    val spatialObject: ISpatialObject
}
