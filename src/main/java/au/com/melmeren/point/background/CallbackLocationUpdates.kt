/*
 * Registers one LocationCallback with the fused location client so that location results are
 * delivered on the main thread and passed to handleLocationResult from LocationUpdater.
 * stopUpdates removes that same callback object. Removal completion reaches the caller through a
 * CompletionListener of kind 1.
 */
package au.com.melmeren.point.background

import android.annotation.SuppressLint
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * CallbackLocationUpdates class responsible for starting or
 * stopping location updates using [FusedLocationProviderClient]
 * and a [LocationCallback]
 */
internal class CallbackLocationUpdates(
    private val client: FusedLocationProviderClient,
    locationUpdateCallback: LocationUpdateListener
) : LocationUpdater(locationUpdateCallback) {

    /**
     * Held as a single field because removeLocationUpdates finds the registration by this same
     * object.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            handleLocationResult(locationResult)
        }
    }

    @SuppressLint("MissingPermission")
    override fun startUpdates(locationRequest: LocationRequest.Builder) {
        // Set before the request is sent, so it is already true even if registration later fails.
        isRequesting = true
        // Using the main looper means handleLocationResult always runs on the main thread.
        client.requestLocationUpdates(
            locationRequest.build(),
            locationCallback,
            Looper.getMainLooper()
        )
    }

    override fun stopUpdates(onComplete: (() -> Unit)?) {
        // Cleared at once, before the removal task has finished.
        isRequesting = false
        client.removeLocationUpdates(locationCallback)
            .addOnCompleteListener(CompletionListener(1, onComplete) as OnCompleteListener<Void>)
    }

    companion object {
        /** [CompletionListener] kind 1: the removal has completed, with or without success. */
        @JvmStatic
        fun onComplete(callback: (() -> Unit)?, task: Task<Void>) {
            // Runs whether the task succeeded or failed, and does nothing when the callback is
            // null.
            callback?.invoke()
        }
    }
}
