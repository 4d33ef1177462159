package au.com.melmeren.point.data.dbmodel

import androidx.room.Entity
import androidx.room.PrimaryKey
import au.com.melmeren.point.net.engine.event.TriggerEvent
import org.threeten.bp.Instant

/**
 * The one trigger event of a lifecycle notification (SDK init or reset, geo-triggering start or
 * stop). triggerId is given before insert so that the app state row can refer to it.
 */
@Entity(tableName = "event_lifecycle")
internal data class LifecycleEventEntity(
    val eventType: TriggerEvent.Type,
    val correspondingNotificationId: Long,
    val eventTime: Instant,
    val localEventTime: String,
    @PrimaryKey val triggerId: Long
)
