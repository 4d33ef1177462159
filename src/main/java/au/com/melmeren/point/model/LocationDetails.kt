/*
 * Holds an immutable location fix that can be sent in an Android Parcel and as JSON; the four
 * optional readings default to null.
 */
package au.com.melmeren.point.model

import android.os.Parcelable
import au.com.melmeren.point.net.engine.lufilter.FilteredLocation
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize
import org.threeten.bp.Instant

@Parcelize
@JsonClass(generateAdapter = true)
data class LocationDetails(
    val longitude: Double,
    val latitude: Double,
    val horizontalAccuracy: Float,
    val time: Instant,
    val altitude: Double? = null,
    val verticalAccuracy: Float? = null,
    val bearing: Float? = null,
    val speed: Float? = null
) : Parcelable {
    /**
     * Copies a FilteredLocation field by field and turns its epoch-millisecond time into an
     * Instant, so 1500 becomes 1.5 seconds after the epoch.
     */
    constructor(location: FilteredLocation) : this(
        location.point.longitude,
        location.point.latitude,
        location.accuracy,
        Instant.ofEpochMilli(location.time),
        location.altitude,
        location.altitudeAccuracy,
        location.bearing,
        location.speed
    )
}
