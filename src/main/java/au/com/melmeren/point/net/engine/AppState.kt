/*
 * Captures a snapshot of device and engine state as one value that can be parcelled or turned into
 * a JSON string: permissions, battery level, last rule update time, view state and the foreground
 * service flag. The two suspend loaders query helpers one after another. They differ only in the
 * rule timestamp and foreground flag they report.
 */
package au.com.melmeren.point.net.engine

import android.content.Context
import android.os.Parcelable
import au.com.melmeren.point.PointUtils
import au.com.melmeren.point.data.MoshiProvider
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize
import org.threeten.bp.Instant

@JsonClass(generateAdapter = true)
@Parcelize
data class AppState(
    val locationPermission: LocationPermission,
    val notificationPermission: AuthorizationStatus,
    val batteryLevel: Int,
    val lastRuleUpdate: Instant?,
    val viewState: ViewState,
    val foregroundServiceEnabled: Boolean
) : Parcelable {

    /**
     * Fetches an AppState adapter from the shared Moshi instance on every call and returns this
     * object as a JSON string.
     */
    fun toJson(): String {
        val adapter = MoshiProvider.moshi.adapter<AppState>(AppState::class.java)
        return adapter.toJson(this)
    }

    companion object {
        suspend fun load(context: Context): AppState {
            val locationPermission = PointUtils.getLocationPermissionStatus(context)
            val notificationPermission = PointUtils.getNotificationPermissionStatus(context)
            val batteryLevel = PointUtils.getBatteryLevel(context)
            // Only this loader asks the paging engine for the rule timestamp.
            val lastRuleUpdate = PagingEngine.getInstance(context).rulesTimestamp
            val viewState = StateSource.initObserver(context)
            // The foreground service counts as enabled when a configuration for it is present.
            val foregroundServiceEnabled =
                ServiceManagerWorker.Companion.getInstance(context).getForegroundNotification() != null

            // Each field comes from the helper queried above, in the same order.
            return AppState(
                locationPermission = locationPermission,
                notificationPermission = notificationPermission,
                batteryLevel = batteryLevel,
                lastRuleUpdate = lastRuleUpdate,
                viewState = viewState,
                foregroundServiceEnabled = foregroundServiceEnabled
            )
        }

        /**
         * This loader skips the paging engine and the service manager: lastRuleUpdate is always
         * null and foregroundServiceEnabled is always true, whatever the service configuration is.
         */
        suspend fun loadWithoutRule(context: Context): AppState {
            val locationPermission = PointUtils.getLocationPermissionStatus(context)
            val notificationPermission = PointUtils.getNotificationPermissionStatus(context)
            val batteryLevel = PointUtils.getBatteryLevel(context)
            val viewState = StateSource.initObserver(context)

            return AppState(
                locationPermission = locationPermission,
                notificationPermission = notificationPermission,
                batteryLevel = batteryLevel,
                lastRuleUpdate = null,
                viewState = viewState,
                foregroundServiceEnabled = true
            )
        }

    }
}
