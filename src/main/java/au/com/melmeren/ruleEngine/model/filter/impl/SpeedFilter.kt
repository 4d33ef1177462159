/*
 * Passes a location when the speed criterion is non-negative and lies between minimumSpeed and
 * maximumSpeed inclusive.
 */
package au.com.melmeren.ruleEngine.model.filter.impl

import android.content.Context
import au.com.melmeren.application.model.filter.CriterionKeys
import au.com.melmeren.point.net.engine.lufilter.FilteredLocation
import au.com.melmeren.ruleEngine.model.filter.Filter.FilterType
import au.com.melmeren.ruleEngine.model.filter.ProviderFilter
import com.squareup.moshi.JsonClass

/**
 * With both bounds at their 0.0 defaults, only a speed of exactly 0 passes.
 */
@JsonClass(generateAdapter = true)
class SpeedFilter(
    val maximumSpeed: Double = 0.0,
    val minimumSpeed: Double = 0.0,
    override val criterionProviderKey: String = CriterionKeys.Speed.toString(),
    override val filterType: String = FilterType.SPEED.jsonName
) : ProviderFilter<Any?>(
    filterType = filterType,
    criterionProviderKey = criterionProviderKey
){
    fun isSpeedInRange(context: Context?, criterion: Double, location: FilteredLocation): Boolean {
        var isInRange = false

        // Example: with minimum 5 and maximum 20, speed 12 passes while 25 and -1 fail; if minimum
        // exceeds maximum the range is empty and no speed passes.
        if(criterion >= 0 && criterion in minimumSpeed..maximumSpeed){
            isInRange = true
        }

        return isInRange
    }

    /**
     * Bounds are compared with compareTo, consistent with Double.hashCode in hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as SpeedFilter
        return this.maximumSpeed.compareTo(other.maximumSpeed) == 0 &&
                this.minimumSpeed.compareTo(other.minimumSpeed) == 0 &&
                criterionProviderKey == other.criterionProviderKey &&
                filterType == other.filterType
    }

    /**
     * Any Number criterion is widened to Double; a non-Number or null criterion makes the cast
     * throw.
     */
    override fun evaluateInternal(context: Context?, criterion: Any?, location: FilteredLocation): Boolean {
        return isSpeedInRange(context, (criterion as Number).toDouble(), location)
    }

    override fun hashCode(): Int {
        var result = maximumSpeed.hashCode()
        result = result * 31 + minimumSpeed.hashCode()
        result = result * 31 + criterionProviderKey.hashCode()
        result = result * 31 + filterType.hashCode()
        return result
    }

    override fun toString(): String {
        return "SpeedFilter(maximumSpeed=$maximumSpeed, minimumSpeed=$minimumSpeed, criterionProviderKey=$criterionProviderKey, filterType=$filterType)"
    }
}
