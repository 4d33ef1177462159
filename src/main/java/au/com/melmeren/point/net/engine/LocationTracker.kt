package au.com.melmeren.point.net.engine

import com.google.android.gms.location.LocationCallback

/**
 * Source of the device locations that Tempo follows. [TempoLocationTracker] is the implementation.
 */
internal interface LocationTracker {

    /**
     * Requests location updates about every [seconds] seconds, delivered to [callback].
     */
    fun startTracking(callback: LocationCallback, seconds: Long)

    /**
     * Stops the updates that [startTracking] requested for [callback].
     */
    fun removeLocationUpdates(callback: LocationCallback)
}
