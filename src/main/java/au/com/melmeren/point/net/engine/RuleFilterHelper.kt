package au.com.melmeren.point.net.engine

import android.content.Context

import au.com.melmeren.application.model.filter.impl.FenceFilter
import au.com.melmeren.point.model.LocationDetails
import au.com.melmeren.point.net.engine.event.CrossedFence
import au.com.melmeren.point.net.engine.lufilter.FilteredLocation
import au.com.melmeren.ruleEngine.model.action.ApplicationNotificationAction
import au.com.melmeren.ruleEngine.model.action.ZoneCheckInOutAction
import au.com.melmeren.ruleEngine.model.filter.Filter
import au.com.melmeren.ruleEngine.model.filter.impl.CalendarDateRangeFilter
import au.com.melmeren.ruleEngine.model.filter.impl.CompositeFilter
import au.com.melmeren.ruleEngine.model.filter.impl.FenceCrossingFilter
import au.com.melmeren.ruleEngine.model.filter.impl.TimeOfDayRangeFilter
import au.com.melmeren.ruleEngine.model.rule.Rule

import org.threeten.bp.Instant

/**
 * Contains static helper methods for [Rule] and [Filter] related processing.
 */
internal object RuleFilterHelper {

    /**
     * Searches the specified [Rule] for a [ApplicationNotificationAction] action.
     *
     * @return the [ApplicationNotificationAction] contained in the [Rule] or `null` if not found
     */
    @JvmStatic
    fun findApplicationNotificationAction(rule: Rule?): ApplicationNotificationAction? {
        // Returns the first matching action in the rule's action order, or null when the rule or
        // its actions are null.
        return rule?.actions?.filterIsInstance<ApplicationNotificationAction>()?.firstOrNull()
    }

    /**
     * Searches the specified [Rule] for any [FenceFilter].
     *
     * @return [Set] containing the [FenceFilter] instances contained in the [Rule] or
     *  an empty [Set] if no [FenceFilter]s are found
     */
    @JvmStatic
    fun findFenceFilters(rule: Rule?): Set<Filter> {
        // A set, so the same filter reached twice through nested composites appears once.
        val result = HashSet<Filter>()

        if (rule != null) {
            val filter = rule.filter
            if (filter != null) {
                collectFenceFilters(filter, result)
            }
        }

        return result
    }

    private fun collectFenceFilters(filter: Filter, result: MutableSet<Filter>) {
        // Only CompositeFilter is descended into; a FenceFilter is collected without looking
        // inside it, and any other filter type is ignored.
        if (filter is FenceFilter) {
            // Catch any FenceFilters within CompositeFilters
            result.add(filter)
        } else if (filter is CompositeFilter) {
            filter.filters.forEach {
                collectFenceFilters(it, result)
            }
        }
    }

    /**
     * Searches the specified [Rule] for any [TimeOfDayRangeFilter] or [CalendarDateRangeFilter].
     *
     * @return [Set] containing the [TimeOfDayRangeFilter] and [CalendarDateRangeFilter] instances
     *  contained in the [Rule] or an empty [Set] if no [TimeOfDayRangeFilter]s or
     *  [CalendarDateRangeFilter]s are found
     */
    @JvmStatic
    fun findTimeFilters(rule: Rule?): Set<Filter> {
        val result = HashSet<Filter>()

        if (rule != null) {
            val filter = rule.filter
            if (filter != null) {
                collectTimeFilters(filter, result)
            }
        }

        return result
    }

    private fun collectTimeFilters(filter: Filter, result: MutableSet<Filter>) {
        // A time filter nested at any depth of CompositeFilters is found; other non-composite
        // filters are dropped.
        if (filter is TimeOfDayRangeFilter) {
            // Catch any TimeOfDayRangeFilters within CompositeFilters
            result.add(filter)
        } else if (filter is CalendarDateRangeFilter) {
            // Catch any CalendarDateRangeFilters within CompositeFilters
            result.add(filter)
        } else if (filter is CompositeFilter) {
            filter.filters.forEach {
                collectTimeFilters(it, result)
            }
        }
    }

    /**
     * Searches the specified [Filter], and if it is of type [CompositeFilter] recursively through
     * all the contained filters.
     *
     * All found [FenceCrossingFilter]s are added to the specified [MutableSet].
     *
     */
    @JvmStatic
    fun collectCountableFilters(filter: Filter?, countableFilters: MutableSet<Filter>) {
        // A null filter matches neither branch and adds nothing. A FenceCrossingFilter is not
        // searched inside.
        if (filter is FenceCrossingFilter) {
            countableFilters.add(filter)
        } else if (filter is CompositeFilter) {
            filter.filters.forEach {
                collectCountableFilters(it, countableFilters)
            }
        }
    }

    /**
     * Searches the specified [Filter], and if it is of type [CompositeFilter] recursively through
     * all the contained filters.
     *
     * All found [FenceCrossingFilter]s have their recorded crossings cleared.
     */
    @JvmStatic
    fun initCountableFilters(context: Context?, filter: Filter?) {
        // Null context and null filter are passed through unchanged; a null filter does nothing.
        if (filter is FenceCrossingFilter) {
            filter.clearCrossings(context)
        } else if (filter is CompositeFilter) {
            filter.filters.forEach {
                initCountableFilters(context, it)
            }
        }
    }

    private fun addCrossedFence(filter: Filter?,
                                crossedFences: MutableSet<CrossedFence>,
                                location: LocationDetails,
                                time: Instant) {
        // Only fence filters whose last evaluation was true produce a crossing; everything else,
        // including null, is ignored.
        if (filter is FenceFilter && filter.lastEvaluation) {
            // Add this fence crossing but only if we don't already have it
            if (crossedFences.any { it.fenceId == filter.fence.id }) {
                return
            }

            // The filter should have crossed the fence
            crossedFences.add(CrossedFence(filter.fence.id,
                    filter.fence.name, time, location))
        }
    }


    /**
     * Searches the specified [Filter], and if it is of type [CompositeFilter] recursively through
     * all the contained filters.
     *
     * The crossings recorded by any [FenceCrossingFilter] are returned. Any other filter is
     * checked for a crossing of its own, which is recorded with the given location and time.
     *
     * @param location the location where this rule is being evaluated
     * @param time the time, in millis since epoch, when this rule is being evaluated
     */
    @JvmStatic
    fun getCrossedFences(filter: Filter?, location: FilteredLocation, time: Long): List<CrossedFence> {
        // Collected into a set to drop duplicates, then sorted so callers get a stable order
        // regardless of hash ordering.
        val crossedFences = HashSet<CrossedFence>()

        collectCrossedFences(filter, crossedFences, location, time)

        return crossedFences.toList().sorted()
    }

    @JvmStatic
    private fun collectCrossedFences(filter: Filter?,
                                     crossedFences: MutableSet<CrossedFence>,
                                     location: FilteredLocation, time: Long) {
        // The composite check comes first so nested filters are always walked before any crossing
        // lookup.
        if (filter is CompositeFilter) {
            // This is a CompositeFilter so recurse through the nested filters
            filter.filters.forEach {
                collectCrossedFences(it, crossedFences, location, time)
            }
        } else if (filter is FenceCrossingFilter) {
            // Recorded crossings keep the location and time stored when they happened, not the
            // location and time of this evaluation.
            filter.crossedFences.forEach {
                addCrossedFence(it.key, crossedFences, it.value.location,
                        it.value.crossTime)
            }
        } else {
            // This is a fence filter - add the crossed fence but only if it is not already present
            // and we have a crossing
            addCrossedFence(filter, crossedFences, LocationDetails(location),
                    Instant.ofEpochMilli(time))
        }
    }

    /**
     * Searches the specified [Rule] for a [ZoneCheckInOutAction] action.
     *
     * @return the [ZoneCheckInOutAction] contained in the [Rule] or `null` if not found
     */
    @JvmStatic
    fun findZoneCheckInOutAction(rule: Rule?): ZoneCheckInOutAction? {
        // Returns the first matching action, or null when there is none or the rule is null.
        return rule?.actions?.filterIsInstance<ZoneCheckInOutAction>()?.firstOrNull()
    }

    /**
     * @return if zone check in/out is enabled for [Rule]
     */
    @JvmStatic
    fun isZoneCheckInOutEnabled(rule: Rule?) = findZoneCheckInOutAction(rule)?.checkOut ?: false

    /**
     * @return the checkout distance threshold
     */
    @JvmStatic
    fun getZoneCheckInOutDistance(rule: Rule?) = findZoneCheckInOutAction(rule)?.suppressionSeconds?.toDouble() ?: 0.0

    /**
     * @return the check in/out Mobile Zone name
     */
    @JvmStatic
    fun getZoneCheckInOutName(rule: Rule?) = findZoneCheckInOutAction(rule)?.zoneName ?: ""

    /**
     * @return the check in/out Mobile Zone address
     */
    @JvmStatic
    fun getZoneCheckInOutAddress(rule: Rule?) = findZoneCheckInOutAction(rule)?.zoneDescription ?: ""



}
