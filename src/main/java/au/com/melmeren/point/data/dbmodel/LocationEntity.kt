/*
 * Converts between LocationDetails and location rows, adding the owning triggerId on the way in
 * and dropping it and the row key on the way out.
 */
package au.com.melmeren.point.data.dbmodel

import androidx.room.Entity
import androidx.room.PrimaryKey
import au.com.melmeren.point.model.LocationDetails
import org.threeten.bp.Instant

/**
 * One location of a fence entered or exited event, keyed by the event's triggerId.
 */
@Entity(tableName = "location")
internal data class LocationEntity(
    val correspondingTriggerId: Long,
    val longitude: Double,
    val latitude: Double,
    val horizontalAccuracy: Float,
    val time: Instant,
    val altitude: Double?,
    val verticalAccuracy: Float?,
    val bearing: Float?,
    val speed: Float?
) {
    /**
     * Stays 0 until SQLite allocates the row. It is declared in the body, so equals, hashCode and
     * copy ignore it.
     */
    @PrimaryKey(autoGenerate = true)
    var locationId: Long = 0

    /**
     * Arguments go by position, so they must follow the primary constructor's order. Swapping
     * longitude and latitude would still compile, since both are Double.
     */
    constructor(correspondingTriggerId: Long, location: LocationDetails) : this(
        correspondingTriggerId, location.longitude, location.latitude, location.horizontalAccuracy,
        location.time, location.altitude, location.verticalAccuracy, location.bearing, location.speed
    )

    fun toLocationDetails() = LocationDetails(
        longitude, latitude, horizontalAccuracy, time, altitude, verticalAccuracy, bearing, speed
    )
}
