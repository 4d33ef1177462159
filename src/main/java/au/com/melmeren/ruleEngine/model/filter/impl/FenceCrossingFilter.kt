/*
 * Keeps a record of which child filters have been crossed, mapping each one to the details of its
 * crossing. Whenever a Context is given, it copies each change into a CrossedFenceCache keyed by
 * fence id. recordCrossing and recordCrossingAt add or replace entries. removeExpiredCrossings
 * drops entries whose age in seconds has reached timeOutSeconds, and clearCrossings empties the
 * map. All of these change the map while holding one shared lock, so an add cannot interleave with
 * a sweep that is iterating and removing.
 */
package au.com.melmeren.ruleEngine.model.filter.impl

import android.content.Context
import au.com.melmeren.CrossedFenceCache
import au.com.melmeren.application.model.filter.CriterionKeys
import au.com.melmeren.application.model.filter.impl.FenceFilter
import au.com.melmeren.point.model.CrossedFenceDetails
import au.com.melmeren.point.model.LocationDetails
import au.com.melmeren.point.net.engine.lufilter.FilteredLocation
import au.com.melmeren.ruleEngine.model.filter.Filter
import au.com.melmeren.ruleEngine.model.filter.ProviderFilter
import org.threeten.bp.Instant
import java.util.Date

/**
 * threshold is not stored in a field of its own; it only seeds percentage, which subclasses may
 * override. filterType has no default, so each subclass must pass one.
 */
abstract class FenceCrossingFilter(
    threshold: Double = 0.0,
    open val timeOutSeconds: Long = 0L,
    name: String = "",
    description: String = "",
    open val filters: List<Filter> = ArrayList(),
    criterionProviderKey: String = CriterionKeys.Time.toString(),
    filterType: String
): ProviderFilter<Any?>(name = name, filterType = filterType, criterionProviderKey = criterionProviderKey), Cloneable {

    /**
     * The share of [filters], in percent, that must have been crossed.
     */
    open val percentage: Double = threshold

    /**
     * A second crossing of the same filter replaces the earlier details but keeps the filter's
     * original place in the insertion order. Volatile makes a reassigned map visible to other
     * threads.
     */
    @Volatile
    @JvmField
    internal var crossedFences: MutableMap<Filter, CrossedFenceDetails> = LinkedHashMap()
    /**
     * The monitor held by each method here that changes crossedFences.
     */
    private val lock = Any()

    internal fun removeExpiredCrossings(context: Context?, criterion: Date) {
        // The empty check reads the map before taking the lock, as a cheap early exit; a blank id
        // skips expiry entirely.
        if (crossedFences.isEmpty() || this.id.isBlank()) {
            return
        }
        synchronized(lock) {
            // Removal goes through the iterator, because removing from the map directly while
            // looping over its entries throws ConcurrentModificationException.
            val iterator = crossedFences.entries.iterator()
            while (iterator.hasNext()) {
                val crossedFenceEntry = iterator.next()
                val filter = crossedFenceEntry.key
                val crossedFenceDetails = crossedFenceEntry.value
                if (filter != null) {
                    // The value is in whole seconds, with integer division truncating. Example: a
                    // crossing at 10:00:00.000 and a criterion at 10:05:30.900 give 330, which is
                    // removed if timeOutSeconds is 330 or less.
                    val dwellTime =
                        (criterion.time - crossedFenceDetails.location.time.toEpochMilli()) / 1000
                    // With the default timeOutSeconds of 0, every crossing not dated after
                    // criterion is removed; a crossing later than criterion gives a negative dwell
                    // time and stays.
                    if (dwellTime >= timeOutSeconds) {
                        iterator.remove()
                        // A new cache object is built for each removed entry, and only when
                        // context is non-null.
                        context?.let { createNotifier(it).removeDetails(getFenceId(filter)) }
                    }
                }

            }
        }

    }

    /**
     * Deletes each recorded crossing's cache entry, but only when context is non-null, then
     * empties the map in every case.
     */
    internal fun clearCrossings(context: Context?) {
        synchronized(lock) {
            context?.let {
                val crossedFenceCache = createNotifier(it)
                for (entry in crossedFences.entries) {
                    crossedFenceCache.removeDetails(getFenceId(entry.key))
                }
            }

            crossedFences.clear()
        }
    }

    /**
     * Builds the details first, saves them to the cache only when both context and
     * crossedFenceCache are non-null, then puts them in the map, replacing any earlier crossing of
     * the same filter.
     */
    internal fun recordCrossing(context: Context?, crossedFenceCache: CrossedFenceCache?, filter: Filter, location: FilteredLocation) {
        synchronized(lock) {
            val crossedFenceDetails = CrossedFenceDetails(location)
            context?.let { crossedFenceCache?.saveDetails(getFenceId(filter), crossedFenceDetails) }
            crossedFences.put(filter, crossedFenceDetails)
        }

    }

    /**
     * Works like recordCrossing, but the details are built from the given location together with
     * the explicit crossTime.
     */
    internal fun recordCrossingAt(
        context: Context?, crossedFenceCache: CrossedFenceCache?, filter: Filter,
        location: LocationDetails, crossTime: Instant) {
        synchronized(lock) {
            val crossedFenceDetails = CrossedFenceDetails(location, crossTime)
            context?.let { crossedFenceCache?.saveDetails(getFenceId(filter), crossedFenceDetails) }
            crossedFences.put(filter, crossedFenceDetails)
        }
    }

    /**
     * Every filter that is not a FenceFilter gets the same key "Unknown", so in the cache all such
     * filters share one entry.
     */
    internal fun getFenceId(filter: Filter): String {
        if (filter is FenceFilter) {
            return filter.fence.id
        }
        return "Unknown"
    }

    /**
     * Returns a new CrossedFenceCache on every call; nothing is kept between calls.
     */
    internal fun createNotifier(context: Context?): CrossedFenceCache {
        return CrossedFenceCache(context)
    }

    public override fun clone(): Any {
        return PercentageCrossedFilter(percentage, timeOutSeconds, filters)
    }
}
