package au.com.melmeren.point.data.dbmodel

import androidx.room.Entity
import androidx.room.PrimaryKey
import au.com.melmeren.point.net.engine.event.NotificationType
import org.threeten.bp.Instant
import java.util.UUID

/**
 * A stored entry or exit notification. Its zone, app info, device info and fence events refer to
 * it by notificationId.
 */
@Entity(tableName = "notification_event_entity")
internal data class NotificationEntity(
    val triggerChainId: UUID,
    val notificationType: NotificationType,
    val installRef: UUID,
    val projectId: UUID,
    var retryCount: Int,
    val submissionTime: Instant
) {
    // 0 lets SQLite assign the key on insert
    @PrimaryKey(autoGenerate = true)
    var notificationId: Long = 0
}
