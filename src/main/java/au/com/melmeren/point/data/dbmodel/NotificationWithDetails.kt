package au.com.melmeren.point.data.dbmodel

import androidx.room.Embedded
import androidx.room.Relation
import au.com.melmeren.point.net.engine.event.TriggerEventNotification

/**
 * A stored entry or exit notification with every row that refers to its notificationId.
 */
internal data class NotificationWithDetails(
    @Embedded val notification: NotificationEntity,
    @Relation(parentColumn = "notificationId", entityColumn = "correspondingNotificationId")
    val zone: ZoneInfoEntity?,
    @Relation(parentColumn = "notificationId", entityColumn = "correspondingNotificationId")
    val appInfo: AppInfoEntity?,
    @Relation(parentColumn = "notificationId", entityColumn = "correspondingNotificationId")
    val deviceInfo: DeviceInfoEntity?,
    @Relation(entity = FenceEnteredEntity::class, parentColumn = "notificationId", entityColumn = "correspondingNotificationId")
    val fenceEnteredEvents: List<FenceEnteredWithRelationships>,
    @Relation(entity = FenceExitedEntity::class, parentColumn = "notificationId", entityColumn = "correspondingNotificationId")
    val fenceExitedEvents: List<FenceExitedWithDetails>
) {
    /**
     * Rebuilds the notification as it was stored, its events in time order.
     */
    fun toNotification() = TriggerEventNotification(
        notificationType = notification.notificationType,
        appInfo = appInfo!!.toAppInfo(),
        triggerEvents = (fenceEnteredEvents.map { it.toFenceEnteredEvent() } +
            fenceExitedEvents.map { it.toFenceExitedEvent() }).sortedBy { it.eventTime },
        installRef = notification.installRef,
        projectId = notification.projectId,
        deviceInfo = deviceInfo!!.toDeviceInfo(),
        submissionTime = notification.submissionTime,
        triggerChainId = notification.triggerChainId,
        zoneInfo = zone!!.toZoneInfo(),
        retryCount = notification.retryCount
    )
}
