package au.com.melmeren.point.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import au.com.melmeren.point.data.dbmodel.AppInfoEntity
import au.com.melmeren.point.data.dbmodel.AppStateEntity
import au.com.melmeren.point.data.dbmodel.CrossedFenceEntity
import au.com.melmeren.point.data.dbmodel.DeviceInfoEntity
import au.com.melmeren.point.data.dbmodel.FenceEnteredEntity
import au.com.melmeren.point.data.dbmodel.FenceEnteredWithRelationships
import au.com.melmeren.point.data.dbmodel.FenceExitedEntity
import au.com.melmeren.point.data.dbmodel.FenceExitedWithDetails
import au.com.melmeren.point.data.dbmodel.LifecycleEventEntity
import au.com.melmeren.point.data.dbmodel.LifecycleEventWithLocation
import au.com.melmeren.point.data.dbmodel.LifecycleNotificationEntity
import au.com.melmeren.point.data.dbmodel.LifecycleNotificationWithDetails
import au.com.melmeren.point.data.dbmodel.LocationEntity
import au.com.melmeren.point.data.dbmodel.NotificationEntity
import au.com.melmeren.point.data.dbmodel.NotificationWithDetails
import au.com.melmeren.point.data.dbmodel.PendingFenceEntity
import au.com.melmeren.point.data.dbmodel.PendingFenceWithDetails
import au.com.melmeren.point.data.dbmodel.ZoneInfoEntity
import au.com.melmeren.point.model.PendingEvent
import au.com.melmeren.point.net.engine.event.EventNotification
import au.com.melmeren.point.net.engine.event.LifecycleNotification
import au.com.melmeren.point.net.engine.event.NotificationType
import au.com.melmeren.point.net.engine.event.TriggerEvent
import au.com.melmeren.point.net.engine.event.TriggerEventNotification
import org.threeten.bp.Instant
import java.util.UUID

/**
 * The notification store. EventNotificationDao implements the queries; the save bodies and the
 * [EventDispatcher] members are written here on top of them.
 */
@Dao
internal abstract class NotificationDao : EventDispatcher {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract suspend fun insertNotification(entity: NotificationEntity): Long

    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract suspend fun insertLifecycleNotification(entity: LifecycleNotificationEntity): Long

    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract suspend fun insertFenceEntered(fenceEnteredEntity: FenceEnteredEntity): Long

    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract suspend fun insertLifecycleEvent(lifecycleEvent: LifecycleEventEntity): Long

    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract suspend fun insertPendingFence(pendingFenceEntity: PendingFenceEntity): Long

    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract suspend fun insertFenceExited(fenceExitedEntity: FenceExitedEntity): Long

    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract suspend fun insertLocation(locationEntity: LocationEntity)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract suspend fun insertCrossedFence(fenceCrossedEntity: CrossedFenceEntity)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract suspend fun insertAppInfo(appInfoData: AppInfoEntity)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract suspend fun insertDeviceInfo(deviceInfoEntity: DeviceInfoEntity)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract suspend fun insertZone(zoneInfoEntity: ZoneInfoEntity)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract fun insertAppState(appState: AppStateEntity)

    @Update
    abstract suspend fun updateNotification(entity: NotificationEntity)

    @Update
    abstract suspend fun updateLifecycleNotification(entity: LifecycleNotificationEntity)

    @Delete
    abstract suspend fun deleteFenceEnteredEvents(fenceEnteredEvents: List<FenceEnteredEntity>)

    @Delete
    abstract suspend fun deleteFenceExitedEvents(fenceExitedEvents: List<FenceExitedEntity>)

    @Delete
    abstract suspend fun deleteLocations(locations: List<LocationEntity>)

    @Delete
    abstract suspend fun deleteCrossedFences(crossedFences: List<CrossedFenceEntity>)

    @Delete
    abstract suspend fun deleteAppStates(appStateEntities: List<AppStateEntity>)

    @Delete
    abstract suspend fun deleteAppState(appStateEntity: AppStateEntity)

    @Delete
    abstract suspend fun deletePendingFence(fence: PendingFenceEntity)

    @Delete
    abstract suspend fun deleteLifecycleNotification(entity: LifecycleNotificationEntity)

    @Delete
    abstract suspend fun deleteNotification(entity: NotificationEntity)

    @Delete
    abstract suspend fun deleteZone(zoneInfoEntity: ZoneInfoEntity)

    @Delete
    abstract suspend fun deleteAppInfo(appInfoData: AppInfoEntity)

    @Delete
    abstract suspend fun deleteDeviceInfo(deviceInfoEntity: DeviceInfoEntity)

    @Delete
    abstract suspend fun deleteLifecycleEvent(lifecycleEvent: LifecycleEventEntity)

    @Transaction
    @Query("SELECT * FROM notification_event_entity")
    abstract suspend fun getAllNotificationEvents(): List<NotificationWithDetails>

    @Transaction
    @Query("SELECT * FROM notification_event_entity WHERE notificationId = :notificationId")
    abstract suspend fun getNotificationByNotificationId(notificationId: Long): NotificationWithDetails?

    @Transaction
    @Query("SELECT * FROM notification_event_entity WHERE triggerChainId = :triggerChainId AND notificationType = :notificationType")
    abstract suspend fun getNotificationWithDetailsByTriggerChainAndType(
        triggerChainId: UUID,
        notificationType: NotificationType
    ): NotificationWithDetails?

    @Transaction
    @Query("SELECT * FROM pending_fence")
    abstract suspend fun getAllPendingFences(): List<PendingFenceWithDetails>

    @Transaction
    @Query("SELECT * FROM pending_fence WHERE eventId = :eventId")
    abstract suspend fun getPendingFenceByEventId(eventId: Long): PendingFenceWithDetails?

    @Transaction
    @Query("SELECT * FROM pending_fence WHERE triggerChainId = :triggerChainId")
    abstract suspend fun getPendingFenceByTriggerChainId(triggerChainId: String): PendingFenceWithDetails?

    @Transaction
    @Query("SELECT * FROM lifecycle_notification_event_entity")
    abstract suspend fun getAllLifecycleNotifications(): List<LifecycleNotificationWithDetails>

    @Transaction
    @Query("SELECT * FROM lifecycle_notification_event_entity WHERE notificationId = :notificationId")
    abstract suspend fun getLifecycleNotificationByNotificationId(notificationId: Long): LifecycleNotificationWithDetails?

    @Transaction
    @Query("SELECT * FROM lifecycle_notification_event_entity WHERE lifecycleId = :lifecycleUUID")
    abstract suspend fun getLifecycleNotificationWithDetailsByLifecycleId(lifecycleUUID: UUID): LifecycleNotificationWithDetails?

    @Transaction
    @Query("SELECT * FROM event_lifecycle WHERE eventTime < :timestamp")
    abstract suspend fun getLifecycleEventsBefore(timestamp: Instant): List<LifecycleEventWithLocation>

    @Transaction
    @Query("SELECT * FROM event_fence_entered WHERE eventTime < :timestamp")
    abstract suspend fun getFenceEnteredEventsBefore(timestamp: Instant): List<FenceEnteredWithRelationships>

    @Transaction
    @Query("SELECT * FROM event_fence_exited WHERE eventTime < :timestamp")
    abstract fun getFenceExitedEventsBefore(timestamp: Instant): List<FenceExitedWithDetails>

    @Query("SELECT * FROM notification_event_entity WHERE triggerChainId = :triggerChainId AND notificationType = :notificationType")
    abstract suspend fun getNotificationByTriggerChainAndType(
        triggerChainId: UUID,
        notificationType: NotificationType
    ): NotificationEntity?

    @Query("SELECT * FROM lifecycle_notification_event_entity WHERE lifecycleId = :lifecycleId")
    abstract suspend fun getLifecycleNotificationByLifecycleId(lifecycleId: UUID): LifecycleNotificationEntity?

    /**
     * Saves a pending fence event: the pending fence row, its zone and its entry events, all keyed
     * by a fresh eventId.
     */
    @Transaction
    open suspend fun saveEventInTransaction(event: PendingEvent) {
        when (event) {
            is PendingEvent.PendingFenceEvent -> {
                val eventId = newKey()
                insertPendingFence(PendingFenceEntity(event.triggerChainId, event.spatialObject, eventId))
                insertZone(ZoneInfoEntity(eventId, event.zoneInfo))
                saveTriggerEvents(eventId, event.fenceEntryEvents)
            }
        }
    }

    /**
     * Saves an entry, exit or lifecycle notification with all its parts. Lifecycle notifications
     * take a fresh random key, so that their parts never share a key with an entry or exit
     * notification's.
     */
    @Transaction
    open suspend fun saveNotificationInTransaction(notification: EventNotification) {
        when (notification) {
            is TriggerEventNotification -> {
                val id = insertNotification(NotificationEntity(notification.triggerChainId,
                    notification.notificationType, notification.installRef, notification.projectId,
                    notification.retryCount, notification.submissionTime))
                insertZone(ZoneInfoEntity(id, notification.zoneInfo))
                saveParts(id, notification)
            }
            is LifecycleNotification -> {
                val entity = LifecycleNotificationEntity(notification.notificationType,
                    notification.installRef, notification.projectId, notification.retryCount,
                    notification.submissionTime, notification.notificationId)
                entity.notificationId = newKey()
                saveParts(insertLifecycleNotification(entity), notification)
            }
        }
    }

    private suspend fun saveParts(id: Long, notification: EventNotification) {
        insertAppInfo(AppInfoEntity(id, notification.appInfo))
        insertDeviceInfo(DeviceInfoEntity(id, notification.deviceInfo))
        saveTriggerEvents(id, notification.triggerEvents)
    }

    private suspend fun saveTriggerEvents(id: Long, events: List<TriggerEvent>) {
        for (event in events) {
            val triggerId = when (event) {
                is TriggerEvent.FenceEnteredEvent -> {
                    val entity = FenceEnteredEntity(id, event)
                    insertFenceEntered(entity)
                    event.locations.forEach { insertLocation(LocationEntity(entity.triggerId, it)) }
                    event.crossedFences.forEach { insertCrossedFence(CrossedFenceEntity(entity.triggerId, it)) }
                    entity.triggerId
                }
                is TriggerEvent.FenceExitedEvent -> {
                    val entity = FenceExitedEntity(id, event)
                    insertFenceExited(entity)
                    event.locations.forEach { insertLocation(LocationEntity(entity.triggerId, it)) }
                    entity.triggerId
                }
                is TriggerEvent.TempoUpdateEvent, is TriggerEvent.TempoStopEvent -> continue
                else -> {
                    val entity = LifecycleEventEntity(event.eventType, id, event.eventTime,
                        event.localEventTime, newKey())
                    insertLifecycleEvent(entity)
                    entity.triggerId
                }
            }
            insertAppState(AppStateEntity(triggerId, event.applicationState))
        }
    }

    private fun newKey() = UUID.randomUUID().leastSignificantBits and Long.MAX_VALUE

    suspend fun store(notification: EventNotification) = saveNotificationInTransaction(notification)

    override suspend fun dispatch(notification: EventNotification) = store(notification)

    override suspend fun retry(notification: EventNotification) {
        when (notification) {
            is TriggerEventNotification -> getNotificationByTriggerChainAndType(
                notification.triggerChainId, notification.notificationType
            )?.let { updateNotification(it.also { it.retryCount++ }) }
            is LifecycleNotification -> getLifecycleNotificationByLifecycleId(notification.notificationId)
                ?.let { updateLifecycleNotification(it.also { it.retryCount++ }) }
        }
    }

    /**
     * Deletes the stored copy of a notification with all its parts.
     */
    override suspend fun markSent(notification: EventNotification) {
        when (notification) {
            is TriggerEventNotification -> getNotificationWithDetailsByTriggerChainAndType(
                notification.triggerChainId, notification.notificationType
            )?.let {
                it.zone?.let { zone -> deleteZone(zone) }
                deleteInfo(it.appInfo, it.deviceInfo)
                deleteFenceEntered(it.fenceEnteredEvents)
                deleteLocations(it.fenceExitedEvents.flatMap { exited -> exited.locations })
                deleteAppStates(it.fenceExitedEvents.mapNotNull { exited -> exited.appState })
                deleteFenceExitedEvents(it.fenceExitedEvents.map { exited -> exited.fenceExited })
                deleteNotification(it.notification)
            }
            is LifecycleNotification -> getLifecycleNotificationWithDetailsByLifecycleId(
                notification.notificationId
            )?.let {
                deleteInfo(it.appInfo, it.deviceInfo)
                it.lifecycleEvent?.let { event ->
                    event.appState?.let { state -> deleteAppState(state) }
                    deleteLifecycleEvent(event.lifecycleEvent)
                }
                deleteLifecycleNotification(it.notification)
            }
        }
    }

    private suspend fun deleteInfo(appInfo: AppInfoEntity?, deviceInfo: DeviceInfoEntity?) {
        appInfo?.let { deleteAppInfo(it) }
        deviceInfo?.let { deleteDeviceInfo(it) }
    }

    private suspend fun deleteFenceEntered(events: List<FenceEnteredWithRelationships>) {
        deleteLocations(events.flatMap { it.locations })
        deleteCrossedFences(events.flatMap { it.crossedFences })
        deleteAppStates(events.mapNotNull { it.appStateEntity })
        deleteFenceEnteredEvents(events.map { it.fenceEnteredEntity })
    }

    override suspend fun getAllPendingEvents(): List<PendingEvent.PendingFenceEvent> =
        getAllPendingFences().map { it.toPendingEvent() }

    override suspend fun deletePendingEvent(event: PendingEvent) {
        when (event) {
            is PendingEvent.PendingFenceEvent ->
                getPendingFenceByTriggerChainId(event.triggerChainId.toString())?.let {
                    it.zone?.let { zone -> deleteZone(zone) }
                    deleteFenceEntered(it.fenceEnteredEvents)
                    deletePendingFence(it.pendingFence)
                }
        }
    }
}
