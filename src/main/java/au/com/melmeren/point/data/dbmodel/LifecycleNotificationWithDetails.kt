/*
 * Collects a lifecycle_notification_event_entity row with the app_info, device_info and
 * event_lifecycle rows whose correspondingNotificationId equals its notificationId, and rebuilds a
 * LifecycleNotification from them.
 */
package au.com.melmeren.point.data.dbmodel

import androidx.room.Embedded
import androidx.room.Relation
import au.com.melmeren.point.net.engine.event.LifecycleNotification

/**
 * A stored lifecycle notification with its app info, device info and its one lifecycle event.
 */
internal data class LifecycleNotificationWithDetails(
    @Embedded val notification: LifecycleNotificationEntity,
    @Relation(parentColumn = "notificationId", entityColumn = "correspondingNotificationId")
    val appInfo: AppInfoEntity?,
    @Relation(parentColumn = "notificationId", entityColumn = "correspondingNotificationId")
    val deviceInfo: DeviceInfoEntity?,
    @Relation(entity = LifecycleEventEntity::class, parentColumn = "notificationId", entityColumn = "correspondingNotificationId")
    val lifecycleEvent: LifecycleEventWithLocation?
) {
    /**
     * App info and device info are required and throw NullPointerException when absent. A missing
     * lifecycle event instead gives an empty triggerEvents list. The notification id passed on is
     * the stored lifecycleId UUID, not the row key.
     */
    fun toNotification() = LifecycleNotification(
        notificationType = notification.notificationType,
        appInfo = appInfo!!.toAppInfo(),
        triggerEvents = listOfNotNull(lifecycleEvent?.toTriggerEvent()),
        installRef = notification.installRef,
        deviceInfo = deviceInfo!!.toDeviceInfo(),
        projectId = notification.projectId,
        submissionTime = notification.submissionTime,
        retryCount = notification.retryCount,
        notificationId = notification.lifecycleId
    )
}
