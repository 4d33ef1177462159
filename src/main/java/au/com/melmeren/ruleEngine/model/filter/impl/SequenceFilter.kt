/*
 * Decides whether a device has passed through a list of fence filters in their listed order and
 * whether enough of them have been crossed. checkSequence takes the fences reported by the first
 * filter's "Fences" criterion provider and keeps those that match a filter by geometry. It then
 * checks their order against the positions of those filters and against lastCrossedFilter. A valid
 * order records each hit whose filter evaluates true and compares the share of recorded crossings
 * with percentage; an invalid order calls clearCrossings and records only the last hit fence.
 * lastCrossedFilter and the crossing records carry state between calls, so each result depends on
 * earlier calls.
 */
package au.com.melmeren.ruleEngine.model.filter.impl

import android.content.Context
import au.com.melmeren.application.model.filter.impl.FenceFilter
import au.com.melmeren.application.model.geo.Fence
import au.com.melmeren.point.net.engine.ContextLogger
import au.com.melmeren.point.net.engine.SdkLogger
import au.com.melmeren.point.net.engine.lufilter.FilteredLocation
import au.com.melmeren.ruleEngine.model.filter.Filter
import au.com.melmeren.ruleEngine.model.filter.Filter.FilterType
import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * Moshi code generation is requested; SequenceFilterJsonAdapter reads and writes this class, while
 * equals and hashCode cover only the four constructor values and never the crossing state.
 */
@JsonClass(generateAdapter = true)
class SequenceFilter (
    override val percentage: Double,
    override val timeOutSeconds: Long,
    override val filters: List<Filter>,
    override val filterType: String = FilterType.SEQUENCE.jsonName
): FenceCrossingFilter(percentage, timeOutSeconds, filters = filters, filterType = filterType){

    /**
     * Written and read by the adapter; compared with the current single hit in isValidSequence and
     * reset to null once the percentage is fulfilled.
     */
    var lastCrossedFilter: Filter? = null

    /**
     * Only used to log when the crossed share changes between calls; the adapter never writes it.
     */
    @Transient
    private var percentageCrossed = 0.0

    /**
     * Created on the first call that supplies a non-null context and reused after that; until then
     * logging is skipped.
     */
    @Transient
    private var logger: SdkLogger? = null

    fun checkSequence(context: Context?, criterion: Date, location: FilteredLocation) : Boolean {

        if(this.filters.isEmpty()){
            return false // return false as we do not have any filters to work with
        }

        // Runs before any hit is examined, so the crossing records used below are the ones left
        // after removeExpiredCrossings with this criterion.
        removeExpiredCrossings(context, criterion)

        // Any entry that is not a FenceFilter returns false from checkSequence itself, from inside
        // the lambda; this is what lets later code cast every filter to FenceFilter.
        this.filters.map{
            if(it !is FenceFilter){
                // Sequence has found a Non-FenceFilter with does not have an associated Geometry
                return false
            }
            true
        }

        if(context != null && logger == null){
            logger = ContextLogger(context)
        }

        logger?.log("Checking SequenceFilter for all fences with size ${this.filters.size}", true, true)

        // Only the first filter's criterion provider is consulted; hits are then limited to fences
        // whose geometry matches a filter in this sequence, keeping the provider's iteration
        // order.
        val hitList = filterValidFences(getHitFences(this.filters.iterator().next() as FenceFilter))  // Find valid fences

        if(hitList.isEmpty()){
            return false
        }

        var hitFences = ArrayList<Fence>(hitList)

        // count selects the branch in isValidSequence: exactly 1 compares against
        // lastCrossedFilter, more than 1 checks the hits' own order.
        val first = hitFences[0]
        val count = hitFences.size

        // Check for valid fence sequence satisfied conditions
        if(!isValidSequence(hitList, context, criterion, count, first, location, logger) ){
            // Invalid fence sequence encountered
            logger?.log("Invalid Sequence of fences, Reset crossedFilters with size ${crossedFences.size}",true, true)
            // On an invalid order the recorded crossings and the logged share are reset, then only
            // the last hit fence is recorded. Example: with filters A, B, C and hits in order C,
            // A, the crossings are cleared and A is recorded and becomes lastCrossedFilter.
            clearCrossings(context)
            percentageCrossed = 0.0

            // Try to add currHitFence
            val last = hitFences[hitFences.size-1]
            lastCrossedFilter = findFilterForFence(last)

            if(lastCrossedFilter != null){
                val cache = createNotifier(context)
                recordCrossing(context, cache, lastCrossedFilter!!, location)
                logger?.log("Invalid Sequence of fences, But add last hitFence in lastCrossedFilter ${lastCrossedFilter!!.name}",true, true)
            }
            return false
        }
        logger?.log("Valid Sequence of fences found finalHitFences size ${hitFences.size}", true, true)

        // Add fences to crossedFilters
        for(fence: Fence in hitFences){
            val fenceFilter = findFilterForFence(fence) ?: return false  // Could not find filter for geometry
            // A fence is recorded only if its own filter evaluates true at this location; a false
            // result skips that fence without failing the sequence.
            if(fenceFilter.evaluate(context, location)) {
                val cache = createNotifier(context)
                recordCrossing(context, cache, fenceFilter, location)
                lastCrossedFilter = fenceFilter
                logger?.log("Added filter to crossedFilters ${fenceFilter.name}", true, true)
            }
        }

        // Share of recorded crossings over the number of filters, compared with percentage given
        // on a 0 to 100 scale. Example: 2 crossings out of 3 filters gives 0.667, which meets a
        // percentage of 60 (0.6) but not 100 (1.0).
        val percentage: Double = ( crossedFences.size.toDouble() / this.filters.size)
        var isFulfilled = false
        if(percentage >= (this.percentage/100)){
            isFulfilled = true
        }

        if(percentageCrossed != percentage){
            percentageCrossed = percentage
            logger?.log("percentageCrossed condition changed with percentage $percentageCrossed", true, true)
        }

        // Clearing lastCrossedFilter means the next single hit passes isValidSequence without an
        // order check.
        if(isFulfilled){
            logger?.log("percentageCrossed condition fulfilled with size ${crossedFences.size}", true, true)
            lastCrossedFilter = null
        }

        return isFulfilled
    }

    /**
     * Returns the first position whose filter's component1 geometry equals the given filter's
     * fence geometry; null input, an empty list or no match gives -1.
     */
    private fun indexOfFence(filter: FenceFilter?): Int {
        if (filter == null) return -1;
        if (filters.size == 0) return -1;

        for (i in 0 until filters.size) {
            if ((filters.toTypedArray()[i] as FenceFilter).component1().geometry == filter.fence.geometry) {
                return i
            }
        }
        return -1
    }

    /**
     * A missing provider or null criterion gives an empty set; the criterion is cast to
     * Set<Fence>, and copying into a LinkedHashSet keeps its iteration order.
     */
    private fun getHitFences(firstFilter : FenceFilter) : LinkedHashSet<Fence> {

        val cp = firstFilter.getCriterionProvider("Fences")  // Find all fences with First Filters criterion
        val hitList = (cp?.getCriterion() ?: emptySet<Fence>()) as Set<Fence>

        return LinkedHashSet<Fence>(hitList)
    }

    /**
     * Drops fences that match no filter in this sequence, keeping the order of the rest.
     */
    public fun filterValidFences(hitList: LinkedHashSet<Fence>): LinkedHashSet<Fence> {
        val fenceFilterHitList = LinkedHashSet<Fence>()

        for(fence: Fence in hitList) {
            if(findFilterForFence(fence) != null) {
                fenceFilterHitList.add(fence)
            }
        }

        return fenceFilterHitList
    }

    /**
     * The first filter whose fence geometry equals the given fence's wins, so duplicate geometries
     * resolve to the earliest position; an empty list or no match gives null.
     */
    private fun findFilterForFence(fence: Fence): FenceFilter? {
        if (this.filters.size == 0) return null

        val filterArray = this.filters.toTypedArray()

        for(i in 0 until this.filters.size) {
            val filter = filterArray[i] as FenceFilter
            if (filter.fence.geometry == fence.geometry) return filter
        }
        return null
    }

    /**
     * With one hit, validity depends on lastCrossedFilter; with several, each hit's filter
     * position must not fall below the previous one's.
     */
    private fun isValidSequence(hitFences: LinkedHashSet<Fence>,  context: Context?, criterion: Date, size: Int, first: Fence, location: FilteredLocation, logger: SdkLogger?) : Boolean {
        var valid = false

        if(size == 1){
            if(this.lastCrossedFilter == null) {
                // If Filter just 1 and last Crossed filter is null return True
                return true
            }else{

                val firstGeometry = first.geometry
                val lastCrossedFilter = this.lastCrossedFilter

                // Only a lastCrossedFilter of fence type is compared; any other type leaves valid
                // false.
                if(lastCrossedFilter!!.filterType == FilterType.FENCE.jsonName) {
                    // The same fence hit again passes, and it is recorded again when a context is
                    // given.
                    if((lastCrossedFilter as FenceFilter).fence.geometry == firstGeometry){
                        // Add last crossed fence again to crossedFilters as every other filter is removed on an invalid crossing.
                        if (context != null) {
                            val cache = createNotifier(context)
                            recordCrossing(context, cache, lastCrossedFilter, location)
                        }
                        logger?.log("lastCrossedFilter is same as Current hit Geometry", true, true)
                        return true
                    } else if(indexOfFence(lastCrossedFilter as FenceFilter) < indexOfFence(findFilterForFence(first))){
                        valid = true
                    }
                    logger?.log("lastCrossedFilter and currentFence sequence check ${valid}", true, true)
                }
            }

            return valid;
        }

        // Indexes must never decrease in iteration order; equal indexes pass. Example: with
        // filters A, B, C, hits A, C give 0, 2 and pass; hits C, A give 2, 0 and fail.
        var initialIndex = -1
        for(fence : Fence in hitFences){
            logger?.log("Checking Sequence for ${fence.name}", true, true)
            // Find fence index in filters
            val index = indexOfFence(findFilterForFence(fence))
            if(index == -1){
                return false  // Fence has no matching filter in this sequence
            }

            // Check valid sequence
            if(initialIndex > index) {
                return false
            }
            initialIndex = index
        }
        logger?.log("Valid sequence within hitGeometries ", true, true)

        return true
    }

    /**
     * The criterion must be a Date; any other value, null included, makes the cast throw.
     */
    override fun evaluateInternal(context: Context?, criterion: Any?, location: FilteredLocation): Boolean {
        return checkSequence(context, criterion as Date, location)
    }

    /**
     * Doubles are compared with compareTo, so two NaN percentages are equal while 0.0 and -0.0
     * differ, matching Double.hashCode below.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as SequenceFilter
        return this.percentage.compareTo(other.percentage) == 0 &&
                this.timeOutSeconds == other.timeOutSeconds &&
                filters == other.filters &&
                filterType == other.filterType
    }

    override fun hashCode(): Int {
        var result = percentage.hashCode()
        result = result * 31 + timeOutSeconds.hashCode()
        result = result * 31 + filters.hashCode()
        result = result * 31 + filterType.hashCode()
        return result
    }

    override fun toString(): String {
        return "SequenceFilter(percentage=$percentage, timeOutSeconds=$timeOutSeconds, filters=$filters, filterType=$filterType)"
    }
}
