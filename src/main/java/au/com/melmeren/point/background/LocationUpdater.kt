package au.com.melmeren.point.background

import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult

/**
 * Base of the two ways the fused provider delivers updates: a [LocationCallback] while the app is
 * in the foreground ([CallbackLocationUpdates]) and a PendingIntent in the background
 * ([PendingIntentLocationUpdates]). Each delivered fix goes to the [LocationUpdateListener].
 */
internal abstract class LocationUpdater(private val listener: LocationUpdateListener) {

    /** True from a request until its removal. */
    var isRequesting: Boolean = false
        protected set

    abstract fun startUpdates(locationRequest: LocationRequest.Builder)

    abstract fun stopUpdates(onComplete: (() -> Unit)?)

    /** Hands each fix of the result to the listener, oldest first. */
    fun handleLocationResult(locationResult: LocationResult) {
        locationResult.locations.forEach { listener.onLocationReceived(it) }
    }

    fun handleResult(locationResult: LocationResult) = handleLocationResult(locationResult)

    fun requestUpdates(locationRequest: LocationRequest.Builder) = startUpdates(locationRequest)

    /** Removes the running request; [onComplete] runs once removed, or at once if none runs. */
    fun removeUpdates(onComplete: (() -> Unit)?) {
        if (isRequesting) stopUpdates(onComplete) else onComplete?.invoke()
    }

    /** Runs [callback] once no request is left running. */
    fun afterStop(callback: () -> Any?) = removeUpdates { callback() }

    fun isRunning(): Boolean = isRequesting

    fun isBackground(): Boolean = this is PendingIntentLocationUpdates
}
