package au.com.melmeren.ruleEngine.model.filter.impl

import android.content.Context
import au.com.melmeren.point.net.engine.ContextLogger
import au.com.melmeren.point.net.engine.SdkLogger
import au.com.melmeren.point.net.engine.lufilter.FilteredLocation
import au.com.melmeren.ruleEngine.model.filter.Filter
import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * Filter that will return true only if the percentage of the filters passed by
 * parameter have been crossed.
 *
 * @param percentage Percentage of the filters that needs to have been crossed to return true.
 * @param timeOutSeconds Time in seconds that each crossed filter is saved.
 * @param filters List of [Filter] to be evaluated.
 */
@JsonClass(generateAdapter = true)
@Suppress("unused")
class PercentageCrossedFilter(
        override val percentage: Double,
        override val timeOutSeconds: Long,
        override val filters: List<Filter>,
        override val filterType: String = Filter.FilterType.PERCENTAGE_CROSSED.jsonName)
    : FenceCrossingFilter(
        timeOutSeconds = timeOutSeconds,
        threshold = percentage,
        filters = filters,
        filterType = filterType) {

    /**
     * Not part of the serialized state, so it is back to 0.0 when the object is rebuilt. The first
     * call after that logs any non-zero percentage.
     */
    @Transient
    private var lastPercentage = 0.0

    @Transient
    private var logger: SdkLogger? = null

    fun isCrossed(context: Context?, criterion: Date, location: FilteredLocation): Boolean {

        // Expired crossings are dropped before counting, so they cannot push the percentage over
        // the threshold.
        removeExpiredCrossings(context, criterion)

        //recalculate percentage of fences crossed
        filters.forEach { filter ->
            if (filter.evaluate(context, location)) {
                //add percentage filter to crossed
                recordCrossing(context, createNotifier(context), filter, location)
            }
        }

        // This is the fraction of filters crossed, from 0 to 1, while the threshold is in percent.
        // For example, 3 of 4 gives 0.75, which meets a threshold of 75. An empty filters list
        // gives NaN or Infinity here, not an exception.
        val crossedPercentage = crossedFences.size.toDouble() / filters.size
        val isTimerSatisfied = crossedPercentage >= (percentage / 100)

        // The logger is created on the first call that has a non-null context, and is reused after
        // that.
        if (context != null && logger == null) {
            logger = ContextLogger(context)
        }

        //Check if percentage has changed from the last time called
        if (lastPercentage != crossedPercentage) {
            lastPercentage = crossedPercentage
            logger?.log("percentageCrossed condition changed with percentage $crossedPercentage",
                    true, true)
        }

        //Inform if the condition has been fulfilled
        if (isTimerSatisfied) {
            logger?.log("percentageCrossed condition fulfilled with size ${crossedFences.size}",
                    true, true)
        }

        return isTimerSatisfied
    }

    override fun evaluateInternal(context: Context?, criterion: Any?, location: FilteredLocation): Boolean =
            isCrossed(context, criterion as Date, location)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is PercentageCrossedFilter) return false

        // compareTo treats NaN as equal to itself and treats 0.0 and -0.0 as different, which
        // matches Double.hashCode. Crossing state is not compared.
        if (percentage.compareTo(other.percentage) != 0) return false
        if (timeOutSeconds != other.timeOutSeconds) return false
        if (filters != other.filters) return false
        if (filterType != other.filterType) return false

        return true
    }

    override fun hashCode(): Int = ((percentage.hashCode() * 31 +
            timeOutSeconds.hashCode()) * 31 +
            filters.hashCode()) * 31 +
            filterType.hashCode()

    override fun toString(): String =
            "PercentageCrossedFilter(percentage=$percentage, timeOutSeconds=$timeOutSeconds, filters=$filters, filterType=$filterType)"
}
