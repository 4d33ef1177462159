/*
 * Declares the read-only shape of a notification: its type, app and device info, trigger events,
 * install and project ids, and submission instant.
 */
package au.com.melmeren.point.net.engine.event

import java.util.UUID
import org.threeten.bp.Instant

internal interface EventNotification {

    val notificationType: NotificationType
    val appInfo: AppInfo
    val triggerEvents: List<TriggerEvent>
    val installRef: UUID
    val projectId: UUID
    val deviceInfo: DeviceInfo
    val submissionTime: Instant
}
