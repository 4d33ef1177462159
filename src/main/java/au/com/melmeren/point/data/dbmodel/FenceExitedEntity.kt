/*
 * Stores one fence exited trigger event as a row keyed by triggerId and linked to its notification
 * by correspondingNotificationId, exposing the fields through the FenceExited interface. The two
 * indices speed up lookups by notification and by fence.
 */
package au.com.melmeren.point.data.dbmodel

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import au.com.melmeren.point.net.engine.event.FenceExited
import au.com.melmeren.point.net.engine.event.TriggerEvent
import org.threeten.bp.Instant
import java.util.UUID

/**
 * The exited event of an exit notification, deleted with it. A fence may recur across
 * notifications.
 */
@Entity(tableName = "event_fence_exited", indices = [Index(value = ["correspondingNotificationId"]), Index(value = ["fenceId"])])
internal data class FenceExitedEntity(

    val correspondingNotificationId: Long,
    override val fenceId: UUID,
    override val fenceName: String,
    override val distance: Double,
    override val distanceRequired: Double,
    override val dwellTime: Long,
    override val eventTime: Instant,
    override val localEventTime: String,
    @PrimaryKey val triggerId: Long = UUID.randomUUID().leastSignificantBits

) : FenceExited {

    /**
     * Copies only the listed event fields. triggerId takes its default, a fresh random value, so
     * converting the same event twice gives two different keys.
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
