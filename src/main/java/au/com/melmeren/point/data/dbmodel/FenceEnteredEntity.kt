package au.com.melmeren.point.data.dbmodel

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import au.com.melmeren.point.net.engine.event.FenceEntered
import au.com.melmeren.point.net.engine.event.TriggerEvent
import org.threeten.bp.Instant
import java.util.UUID

/**
 * An entered event of a notification or pending fence event (an exit notification carries its
 * entry events too). The same fence can appear under many notifications.
 */
@Entity(tableName = "event_fence_entered", indices = [Index(value = ["correspondingNotificationId"]), Index(value = ["fenceId"])])
/**
 * triggerId defaults to the low 64 bits of a random UUID instead of autoGenerate. The key is
 * therefore known before insert and can be set as correspondingTriggerId on child rows.
 */
internal data class FenceEnteredEntity(
    val correspondingNotificationId: Long,
    override val fenceId: UUID,
    override val fenceName: String,
    override val eventTime: Instant,
    override val localEventTime: String,
    @PrimaryKey val triggerId: Long = UUID.randomUUID().leastSignificantBits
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
