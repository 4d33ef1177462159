package au.com.melmeren.point.data.dbmodel

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import au.com.melmeren.point.net.engine.event.FenceEntered
import au.com.melmeren.point.net.engine.event.TriggerEvent
import org.threeten.bp.Instant
import java.util.UUID

/**
 * One entered event per notification. The fenceId index is not unique, so the same fence can
 * appear under many notifications.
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
 * triggerId defaults to the low 64 bits of a random UUID instead of autoGenerate. The key is
 * therefore known before insert and can be set as corresponding_trigger_id on child rows.
 */
internal data class FenceEnteredEntity(
    @ColumnInfo(name = "corresponding_notification_id") val correspondingNotificationId: Long,
    override val fenceId: UUID,
    override val fenceName: String,
    override val eventTime: Instant,
    override val localEventTime: String,
    @PrimaryKey @ColumnInfo(name = "trigger_id") val triggerId: Long = UUID.randomUUID().leastSignificantBits
) : FenceEntered {

    /**
     * triggerId is not passed, so each call draws a fresh random key.
     */
    constructor(correspondingNotificationId: Long, event: TriggerEvent.FenceEnteredEvent) : this(
        correspondingNotificationId = correspondingNotificationId,
        fenceId = event.fenceId,
        fenceName = event.fenceName,
        eventTime = event.eventTime,
        localEventTime = event.localEventTime
    )
}
