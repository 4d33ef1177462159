/*
 * Sends event notifications through EventApi, choosing the endpoint by notification subtype, and
 * turns failures into a SubmitResult instead of throwing them. dispatchNotification wraps
 * postNotification with EventDispatcher bookkeeping. It calls dispatch before the post, then
 * either markSent plus a scheduler tick, or retry, depending on BackgroundResult.shouldTick. Tempo
 * notifications that carry a TEMPO_UPDATE trigger use a separate endpoint, and their response body
 * goes to ServiceManagerWorker.
 */
package au.com.melmeren.point.data

import au.com.melmeren.point.Procedure
import au.com.melmeren.point.api.EventApi
import au.com.melmeren.point.background.BackgroundResult
import au.com.melmeren.point.background.TickListener
import au.com.melmeren.point.net.engine.SdkLogger
import au.com.melmeren.point.net.engine.ServiceManagerWorker
import au.com.melmeren.point.net.engine.event.EventNotification
import au.com.melmeren.point.net.engine.event.LifecycleNotification
import au.com.melmeren.point.net.engine.event.TempoEventNotification
import au.com.melmeren.point.net.engine.event.TempoTrackingUpdate
import au.com.melmeren.point.net.engine.event.TriggerEvent
import au.com.melmeren.point.net.engine.event.TriggerEventNotification
import retrofit2.Response

/**
 * Holds no state, because every collaborator is passed in on each call.
 */
internal object NotificationSubmitter {

/**
 * Posts a notification to the backend. When it may be retried, the notification is first handed
 * to [EventDispatcher]; after a successful post it is marked sent and the background ticker runs,
 * otherwise it is handed back to [EventDispatcher] for retry.
 */
suspend fun dispatchNotification(
    notification: EventNotification,
    dao: EventDispatcher,
    eventApi: EventApi,
    workScheduler: TickListener,
    logger: SdkLogger,
    procedure: Procedure? = null,
    shouldRetry: Boolean = true
) {

    if (shouldRetry) {
        // On this path each notification gets dispatch first and then exactly one of markSent or
        // retry.
        dao.dispatch(notification)
        val result = postNotification(notification, eventApi, logger)

        when {
            BackgroundResult.shouldTick(result) -> {
                dao.markSent(notification)
                workScheduler.onTick()
            }
            else -> dao.retry(notification)
        }
    } else {
        // Without retry the result is discarded, so there is no retry and no tick.
        postNotification(notification, eventApi, logger)
    }
    // Runs after either branch, whether or not the post succeeded.
    procedure?.invoke()
}

// Posts a notification to the backend API
suspend fun postNotification(
    notification: EventNotification,
    eventApi: EventApi,
    engineLogger: SdkLogger
): SubmitResult {
    var isTempoTrackingUpdate = false
    val response = try {
        engineLogger.log("Sending notification: $notification")
        if (notification is TempoEventNotification) {
            // One TEMPO_UPDATE among the trigger events is enough. Events [other, TEMPO_UPDATE]
            // give true, and an empty list gives false.
            isTempoTrackingUpdate = notification.triggerEvents.filter {
                it.eventType == TriggerEvent.Type.TEMPO_UPDATE
            }.isNotEmpty()
        }

        // The value of the when becomes the response. The else throw lands in the catch below, so
        // an unsupported type returns NetworkError.
        when (notification) {
            is LifecycleNotification -> {
                eventApi.postLifecycleNotification(notification)
            }
            is TriggerEventNotification -> {
                eventApi.postTriggerEvent(notification)
            }
            is TempoEventNotification -> {
                if (isTempoTrackingUpdate) {
                    eventApi.postTempoTrackingUpdate(notification)
                } else {
                    eventApi.postTempoEvent(notification)
                }
            }
            else -> throw IllegalArgumentException("Notification type is Invalid for POST "
                    + notification.notificationType)
        }
    } catch (e: Exception) {
        engineLogger.log("Notification network error: $e")
        return SubmitResult.NetworkError
    }

    return try {
        // The code is kept as text for logging and for Error, so a 503 reply yields Error("503").
        val responseCode = response.code().toString()
        engineLogger.log("Notification Response: $responseCode SubmissionTime: ${notification.submissionTime}")
        // Retrofit counts codes 200–299 as successful, so a 204 reply also returns Success.
        if (response.isSuccessful) {
            if (isTempoTrackingUpdate) {
                (response as Response<TempoTrackingUpdate>).body()?.let {
                        tempoTrackingUpdate -> ServiceManagerWorker.getInstance(null)
                    .handleTempoTrackingUpdate(tempoTrackingUpdate)
                }
            }
            SubmitResult.Success
        } else {
            SubmitResult.Error(responseCode)
        }
    } catch (e: Exception) {
        // Failures while logging or while handling the tracking update also become NetworkError,
        // even after a 2xx reply.
        engineLogger.log("Notification network error: $e")
        SubmitResult.NetworkError
    }
}
}
