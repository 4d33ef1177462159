/*
 * Requests high-accuracy fused location updates at a caller-given interval, delivered on a
 * HandlerThread that this tracker starts and later quits. startTracking reports a missing
 * fine-location permission, or any failure, through PointUtils.broadcastError instead of throwing.
 * removeLocationUpdates cancels the request, quits the thread, clears the worker's tempo
 * controller and stops TempoTrackingService.
 */
package au.com.melmeren.point.net.engine

import android.content.Context
import android.content.Intent
import android.os.HandlerThread

import au.com.melmeren.point.LocationPermissionNotGrantedError
import au.com.melmeren.point.LocationServiceNotEnabledError
import au.com.melmeren.point.PointUtils

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority

/**
 * Location tracker implementation which requests periodic high accuracy location updates
 * on a dedicated thread.
 *
 * This implementation relies on the location provider.
 * @see [LocationTracker].
 */
internal class TempoLocationTracker(private val context: Context) : LocationTracker {

    private val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)

    private var handlerThread: HandlerThread? = null

    override fun startTracking(callback: LocationCallback, seconds: Long) {
        // Declared outside try so the catch can quit a thread that started before the failure.
        var looperThread: HandlerThread? = null
        try {
            DebugLog.log("TempoTracker startTracking every: $seconds secs", context, true, true)
            if (!PointUtils.hasFineLocationPermission(context)) {
                PointUtils.broadcastError(LocationPermissionNotGrantedError(), context)
                return
            }
            looperThread = HandlerThread("Tempo location thread").apply { start() }

            // The interval is seconds × 1000 ms, and the minimum interval uses integer halving: 30
            // seconds gives 30000 and 15000 ms, while 1 second gives 1000 and 0 ms.
            val locationRequest = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, seconds * 1000)
                        .setMinUpdateIntervalMillis((seconds / 2)  * 1000).build()

            fusedLocationClient.requestLocationUpdates(locationRequest, callback, looperThread.looper)
            // Stored only after the request succeeds, so removeLocationUpdates quits the thread
            // that delivers the callbacks.
            handlerThread = looperThread
        }
        catch (e: Exception) {
            looperThread?.quitSafely()
            PointUtils.broadcastError(LocationServiceNotEnabledError("Location provider error", true), context)
        }
    }

    override fun removeLocationUpdates(callback: LocationCallback) {
        fusedLocationClient.removeLocationUpdates(callback)
        handlerThread?.quitSafely()
        handlerThread = null
        ServiceManagerWorker.getInstance(context).setTempoController(null)

        context.stopService(Intent(context, TempoTrackingService::class.java))
    }
}
