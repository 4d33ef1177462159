package au.com.melmeren.point.data.dbmodel

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import au.com.melmeren.point.net.engine.AppState
import au.com.melmeren.point.net.engine.AuthorizationStatus
import au.com.melmeren.point.net.engine.LocationPermission
import au.com.melmeren.point.net.engine.ViewState
import org.threeten.bp.Instant

/**
 * The parent is FenceEnteredEntity's trigger_id, not a notification. The unique index allows one
 * app state per entered-fence trigger, and deleting that trigger removes it by cascade.
 */
@Entity(
    foreignKeys = [ForeignKey(
        entity = FenceEnteredEntity::class,
        parentColumns = ["trigger_id"],
        childColumns = ["corresponding_trigger_id"],
        onDelete = ForeignKey.CASCADE
    )],
    indices = [Index(value = ["corresponding_trigger_id"], unique = true)]
)
internal data class AppStateEntity(
    @ColumnInfo(name = "corresponding_trigger_id") val correspondingTriggerId: Long,
    val locationPermission: LocationPermission,
    val notificationPermission: AuthorizationStatus,
    val batteryLevel: Int,
    val lastRuleUpdate: Instant?,
    val viewState: ViewState,
    val foregroundServiceEnabled: Boolean
) {

    // Assigned by the database; not part of equality
    @PrimaryKey(autoGenerate = true)
    var databaseId: Long = 0

    /**
     * Takes a snapshot of the AppState fields under the given trigger id. databaseId stays 0 until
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
     * databaseId are dropped.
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
