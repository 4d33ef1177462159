package au.com.melmeren.point.data.dbmodel

import androidx.room.Entity
import androidx.room.PrimaryKey
import au.com.melmeren.point.net.engine.AppState
import au.com.melmeren.point.net.engine.AuthorizationStatus
import au.com.melmeren.point.net.engine.LocationPermission
import au.com.melmeren.point.net.engine.ViewState
import org.threeten.bp.Instant

/**
 * The parent is a trigger event's triggerId (fence entered, fence exited or lifecycle), not a
 * notification: one app state per trigger.
 */
@Entity(tableName = "app_state")
internal data class AppStateEntity(
    val correspondingTriggerId: Long,
    val locationPermission: LocationPermission,
    val notificationPermission: AuthorizationStatus,
    val batteryLevel: Int,
    val lastRuleUpdate: Instant?,
    val viewState: ViewState,
    val foregroundServiceEnabled: Boolean
) {

    // Assigned by the database; not part of equality
    @PrimaryKey(autoGenerate = true)
    var appStateId: Long = 0

    /**
     * Takes a snapshot of the AppState fields under the given trigger id. appStateId stays 0 until
     * insert.
     */
    constructor(correspondingTriggerId: Long, appState: AppState) : this(
        correspondingTriggerId = correspondingTriggerId,
        locationPermission = appState.locationPermission,
        notificationPermission = appState.notificationPermission,
        batteryLevel = appState.batteryLevel,
        lastRuleUpdate = appState.lastRuleUpdate,
        viewState = appState.viewState,
        foregroundServiceEnabled = appState.foregroundServiceEnabled
    )

    /**
     * Arguments are positional, so their order must match AppState's constructor. Trigger id and
     * appStateId are dropped.
     */
    fun toAppState(): AppState {
        return AppState(
            locationPermission,
            notificationPermission,
            batteryLevel,
            lastRuleUpdate,
            viewState,
            foregroundServiceEnabled
        )
    }

}
