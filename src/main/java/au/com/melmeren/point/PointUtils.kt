/*
 * Gathers small device and SDK helpers for the point package: permission and location-service
 * checks, battery level, pending-intent flags, a WorkManager network constraint and error
 * broadcasts. The two broadcast methods use one local intent action and one extra key. A receiver
 * registered for that action therefore gets both missing-item errors and general errors. The only
 * state is sdkVersion, which is parsed once when the object is first used.
 */
package au.com.melmeren.point

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.BatteryManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Constraints
import androidx.work.NetworkType
import au.com.melmeren.point.net.engine.AuthorizationStatus
import au.com.melmeren.point.net.engine.BDError
import au.com.melmeren.point.net.engine.LocationPermission
import au.com.melmeren.util.Version

internal object PointUtils {

    /**
     * Reads sdkVersion on each call, so the later declaration order does not matter.
     */
    fun getVersion(): Version = sdkVersion

    /**
     * From API 33 the result depends only on whether POST_NOTIFICATIONS is granted: DENIED without
     * the grant, AUTHORIZED with it.
     */
    fun getNotificationPermissionStatus(context: Context): AuthorizationStatus {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // notification permissions is not required below API 33
            return AuthorizationStatus.AUTHORIZED
        }

        val result = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.POST_NOTIFICATIONS
        )

        if (result != PackageManager.PERMISSION_GRANTED) {
            return AuthorizationStatus.DENIED
        }
        return AuthorizationStatus.AUTHORIZED
    }

    /**
     * The checks run in order and the first one that fails decides the result. Location services
     * being off gives RESTRICTED even when permissions are granted. No fine grant gives DENIED. On
     * API 29 and up, a missing background grant gives WHILE_USING. Below API 29 there is no
     * separate background permission, so a fine grant alone yields ALWAYS.
     */
    fun getLocationPermissionStatus(context: Context): LocationPermission {

        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val locationServicesEnabled = LocationManagerCompat.isLocationEnabled(locationManager)

        if (!locationServicesEnabled) {
            return LocationPermission.RESTRICTED
        }

        var result = ContextCompat.checkSelfPermission(
                context,
                android.Manifest.permission.ACCESS_FINE_LOCATION
        )

        if (result != PackageManager.PERMISSION_GRANTED) {
            return LocationPermission.DENIED
        }

        // If API >= 29 then Check the background location permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            result = ContextCompat.checkSelfPermission(
                context,
                android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
            )

            if (result != PackageManager.PERMISSION_GRANTED) {
                return LocationPermission.WHILE_USING
            }
            return LocationPermission.ALWAYS
        }

        return LocationPermission.ALWAYS
    }

    /**
     * Splits the dotted literal and converts each part with toInt, so a non-numeric part throws
     * during object initialisation. Only the first three parts are read.
     */
    private val sdkVersion = "17.1.0".split(".").map(String::toInt).let {
        Version(
            it[0],
            it[1],
            it[2]
        )
    }

    /**
     * Builds a WorkManager constraint that holds work until a connected network is available.
     */
    fun createNetworkConstraints() = Constraints.Builder().setRequiredNetworkType(
        NetworkType.CONNECTED
    ).build()

    /**
     * Wraps the message in BDAuthenticationError for receivers and returns the same text to the
     * caller. For item "token" the text is "Error - No token found".
     */
    fun broadcastMissingItemError(item: String, context: Context): String {
        val errorMessage = "Error - No $item found"

        val intent = Intent("bluedot_point_service_error")
        intent.putExtra("bluedot_error", BDAuthenticationError(errorMessage))

        // LocalBroadcastManager delivers only to receivers inside this app's process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)

        return errorMessage
    }

    @JvmStatic
    fun broadcastError(error: BDError, context: Context) {

        val intent = Intent("bluedot_point_service_error")
        intent.putExtra("bluedot_error", error)

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    /**
     * Before API 31 only FLAG_UPDATE_CURRENT is returned and the argument is ignored. From API 31
     * only the mutability flag is returned, without FLAG_UPDATE_CURRENT.
     */
    @JvmStatic
    fun getPendingIntentFlags(mutablePendingIntentUsed: Boolean) = when {
        Build.VERSION.SDK_INT < Build.VERSION_CODES.S -> PendingIntent.FLAG_UPDATE_CURRENT
        mutablePendingIntentUsed -> PendingIntent.FLAG_MUTABLE
        else -> PendingIntent.FLAG_IMMUTABLE
    }

    @JvmStatic
    fun getBatteryLevel(context: Context): Int {
        // With a null receiver, registerReceiver registers nothing and just returns the last
        // sticky battery intent, or null if there is none.
        val batteryStatus = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))

        batteryStatus?.let {
            val level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            // Float division turns level and scale into a percentage, e.g. level 3 with scale 4
            // gives 75.
            return (level.toFloat() / scale * 100).toInt()
        }
        // -1 signals that no battery status was available.
        return -1
    }

    @JvmStatic
    fun hasFineLocationPermission(context: Context): Boolean =

        ContextCompat.checkSelfPermission(
            context,
            android.Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
}
