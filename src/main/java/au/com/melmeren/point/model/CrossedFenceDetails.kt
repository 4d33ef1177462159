/*
 * Pairs a location snapshot with the moment a fence crossing was recorded, and is serialized
 * through its Moshi adapter.
 */
package au.com.melmeren.point.model

import au.com.melmeren.point.net.engine.lufilter.FilteredLocation
import com.squareup.moshi.JsonClass
import org.threeten.bp.Instant

@JsonClass(generateAdapter = true)
internal data class CrossedFenceDetails(val location: LocationDetails, val crossTime: Instant) {
    /**
     * crossTime is taken from the current clock, not from the fix's own time.
     */
    constructor(location: FilteredLocation) : this(LocationDetails(location), Instant.now())
}
