package au.com.melmeren.point.data.dbmodel

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import au.com.melmeren.point.net.engine.event.FenceExited
import au.com.melmeren.point.net.engine.event.TriggerEvent
import org.threeten.bp.Instant
import java.util.UUID

/**
 * One exited event per notification, deleted with it by cascade. The fenceId index is not unique,
 * so a fence may recur across notifications.
 */
@Entity(
    foreignKeys = [ForeignKey(
        entity = NotificationEntity::class,
        parentColumns = ["id"],
        childColumns = ["corresponding_notification_id"],
        onDelete = ForeignKey.CASCADE
    )],
    indices = [
        Index(value = ["corresponding_notification_id"], unique = true),
        Index(value = ["fenceId"], unique = false)
    ]
)
/**
 * triggerId defaults to the low 64 bits of a random UUID, so it is set before insert rather than
 * by the database.
 */
internal data class FenceExitedEntity(

    @ColumnInfo(name = "corresponding_notification_id") val correspondingNotificationId: Long,
    override val fenceId: UUID,
    override val fenceName: String,
    override val distance: Double,
    override val distanceRequired: Double,
    override val dwellTime: Long,
    override val eventTime: Instant,
    override val localEventTime: String,
    @PrimaryKey @ColumnInfo(name = "trigger_id") val triggerId: Long = UUID.randomUUID().leastSignificantBits

) : FenceExited {

    /**
     * triggerId is omitted, so converting the same event twice yields two different primary keys.
     */
    constructor(correspondingNotificationId: Long, event: TriggerEvent.FenceExitedEvent) : this(
        correspondingNotificationId = correspondingNotificationId,
        fenceId = event.fenceId,
        fenceName = event.fenceName,
        distance = event.distance,
        distanceRequired = event.distanceRequired,
        dwellTime = event.dwellTime,
        eventTime = event.eventTime,
        localEventTime = event.localEventTime
    )
}
