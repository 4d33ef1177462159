package au.com.melmeren.point.data

import au.com.melmeren.point.model.PendingEvent
import au.com.melmeren.point.net.engine.event.EventNotification

/**
 * Where notifications are kept until the server has them, and where check-out keeps its pending
 * fence events.
 */
internal interface EventDispatcher {
    /** Keeps the notification until [markSent] is called for it. */
    suspend fun dispatch(notification: EventNotification)

    /** Counts one more failed post of a kept notification, which stays for the retry worker. */
    suspend fun retry(notification: EventNotification)

    /** Drops a kept notification once the server has it. */
    suspend fun markSent(notification: EventNotification)

    suspend fun getAllPendingEvents(): List<PendingEvent.PendingFenceEvent>

    suspend fun deletePendingEvent(event: PendingEvent)
}
