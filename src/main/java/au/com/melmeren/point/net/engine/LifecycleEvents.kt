/*
 * Builds lifecycle trigger events from the current app state and sends one as a lifecycle
 * notification. reportLifecycleEvent wraps a single event with app and device info, the project
 * UUID and the install reference. It then hands the notification, together with a database DAO,
 * event API and work scheduler, to NotificationSubmitter. Only the SDK init, SDK reset and
 * geo-trigger start and stop types are accepted.
 */
package au.com.melmeren.point.net.engine

import android.content.Context
import au.com.melmeren.point.Procedure
import au.com.melmeren.point.api.ApiClientFactory
import au.com.melmeren.point.background.BackgroundWorkScheduler
import au.com.melmeren.point.data.NotificationSubmitter
import au.com.melmeren.point.data.RainbowNotificationsDb
import au.com.melmeren.point.net.engine.event.LifecycleNotification
import au.com.melmeren.point.net.engine.event.TriggerEvent
import java.util.UUID

internal suspend fun buildTriggerEvent(
    context: Context,
    eventType: TriggerEvent.Type
): TriggerEvent {
    // Lets callers build the same event as reportLifecycleEvent without sending it.
    return createTriggerEvent(context, eventType)
}

internal suspend fun reportLifecycleEvent(
        context: Context,
        eventType: TriggerEvent.Type,
        projectId: String,
        installRef: UUID,
        endpoint: String,
        procedure: Procedure?
) {
    val provider = AppDataProvider(context)
    val triggerEvent = createTriggerEvent(context, eventType)
    val appInfo = provider.getAppInfo()
    val events = listOf(triggerEvent)
    // UUID.fromString throws IllegalArgumentException when projectId is not a UUID, before
    // anything is sent.
    val projectUuid = UUID.fromString(projectId)
    val deviceInfo = provider.getDeviceInfo()
    val lifecycleNotification = LifecycleNotification(
            appInfo = appInfo, triggerEvents = events, projectId = projectUuid,
            deviceInfo = deviceInfo, installRef = installRef, retryCount = 0
    )
    val eventApi = ApiClientFactory.createEventApi(endpoint)
    val contextLogger = ContextLogger(context)
    val notificationDao = RainbowNotificationsDb.getDatabase(context).dao()
    val workScheduler = BackgroundWorkScheduler(context)
    // Reset events are sent with shouldRetry false; every other accepted type may be retried.
    val shouldRetry = eventType != TriggerEvent.Type.SDK_RESET

    NotificationSubmitter.dispatchNotification(
            notification = lifecycleNotification,
            dao = notificationDao,
            eventApi = eventApi,
            workScheduler = workScheduler,
            logger = contextLogger,
            procedure = procedure,
            shouldRetry = shouldRetry
    )
}

private suspend fun createTriggerEvent(
        context: Context,
        eventType: TriggerEvent.Type
): TriggerEvent {
    val appState = AppDataProvider(context).getAppState()
    // Any other TriggerEvent.Type, such as TEMPO_UPDATE, throws IllegalStateException, so callers
    // must pass one of the four lifecycle types.
    return when (eventType) {
        TriggerEvent.Type.SDK_INIT -> TriggerEvent.SdkInitEvent(appState)
        TriggerEvent.Type.SDK_RESET -> TriggerEvent.SdkResetEvent(appState)
        TriggerEvent.Type.GEO_TRIGGER_START -> TriggerEvent.GeoTriggerStartEvent(appState)
        TriggerEvent.Type.GEO_TRIGGER_STOP -> TriggerEvent.GeoTriggerStopEvent(appState)
        else -> throw IllegalStateException("Invalid Lifecycle Event type")
    }
}
