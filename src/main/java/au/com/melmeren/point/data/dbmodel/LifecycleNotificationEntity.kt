/*
 * Maps one lifecycle_notification_event_entity row; retryCount can change after construction,
 * while every other column is fixed.
 */
package au.com.melmeren.point.data.dbmodel

import androidx.room.Entity
import androidx.room.PrimaryKey
import au.com.melmeren.point.net.engine.event.NotificationType
import org.threeten.bp.Instant
import java.util.UUID

/**
 * A stored lifecycle notification; lifecycleId is the notification's own id.
 */
@Entity(tableName = "lifecycle_notification_event_entity")
internal data class LifecycleNotificationEntity(
    val notificationType: NotificationType,
    val installRef: UUID,
    val projectId: UUID,
    var retryCount: Int,
    val submissionTime: Instant,
    val lifecycleId: UUID
) {
    /**
     * Stays 0 until SQLite picks the next AUTOINCREMENT key. Because it sits outside the primary
     * constructor, it takes no part in equals or copy.
     */
    @PrimaryKey(autoGenerate = true)
    var notificationId: Long = 0
}
