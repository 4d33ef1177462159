/*
 * Requests fused location updates delivered through a PendingIntent instead of a callback, and
 * allows them to be batched for up to five minutes. startUpdates and stopUpdates use the same
 * PendingIntent, so the removal matches the registration. Removal completion reaches the caller
 * through a CompletionListener of kind 0.
 */
package au.com.melmeren.point.background

import android.annotation.SuppressLint
import android.app.PendingIntent
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * PendingIntentLocationUpdates class responsible for starting or
 * stopping location updates using [FusedLocationProviderClient]
 * and a [PendingIntent]
 */
internal class PendingIntentLocationUpdates(
    private val client: FusedLocationProviderClient,
    private val backgroundIntent: PendingIntent,
    locationUpdateCallback: LocationUpdateListener
) : LocationUpdater(locationUpdateCallback) {

    @SuppressLint("MissingPermission")
    override fun startUpdates(locationRequest: LocationRequest.Builder) {
        // 300000 ms is five minutes, so locations may be held back and delivered together for up
        // to that long. This changes the caller's builder, and the setting stays on it after the
        // call.
        locationRequest.setMaxUpdateDelayMillis(
            300000L
        )
        isRequesting = true
        // No looper is given because delivery goes through the PendingIntent.
        client.requestLocationUpdates(locationRequest.build(), backgroundIntent)
    }

    override fun stopUpdates(onComplete: (() -> Unit)?) {
        // Cleared before the removal task completes.
        isRequesting = false
        client.removeLocationUpdates(backgroundIntent)
            .addOnCompleteListener(CompletionListener(0, onComplete) as OnCompleteListener<Void>)
    }

    companion object {
        /** [CompletionListener] kind 0: the removal has completed, with or without success. */
        @JvmStatic
        fun onComplete(callback: (() -> Unit)?, task: Task<Void>) {
            // Invoked whatever the task's outcome, and skipped when the callback is null.
            callback?.invoke()
        }
    }
}
