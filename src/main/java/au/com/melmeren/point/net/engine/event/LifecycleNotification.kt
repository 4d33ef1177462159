/*
 * Holds one lifecycle event report with app, device and trigger details; notificationType and
 * submissionTime have defaults, and notificationId is transient, so JSON never carries it.
 */
package au.com.melmeren.point.net.engine.event

import com.squareup.moshi.JsonClass
import java.util.UUID
import org.threeten.bp.Instant

@JsonClass(generateAdapter = true)
internal data class LifecycleNotification(
        override val notificationType: NotificationType = NotificationType.LIFECYCLE,
        override val appInfo: AppInfo,
        override val triggerEvents: List<TriggerEvent>,
        override val installRef: UUID,
        override val deviceInfo: DeviceInfo,
        override val projectId: UUID,
        override val submissionTime: Instant = Instant.now(),
        val retryCount: Int,
        @Transient
        val notificationId: UUID = UUID.randomUUID()
) : EventNotification
