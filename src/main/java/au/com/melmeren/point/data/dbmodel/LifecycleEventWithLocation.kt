/*
 * Pairs an event_lifecycle row with the app_state row whose correspondingTriggerId equals its
 * triggerId, and turns the pair into the TriggerEvent subclass that matches the stored type.
 */
package au.com.melmeren.point.data.dbmodel

import androidx.room.Embedded
import androidx.room.Relation
import au.com.melmeren.point.net.engine.event.TriggerEvent

/**
 * A stored lifecycle event with the app state taken when it happened.
 */
internal data class LifecycleEventWithLocation(
    @Embedded val lifecycleEvent: LifecycleEventEntity,
    @Relation(parentColumn = "triggerId", entityColumn = "correspondingTriggerId")
    val appState: AppStateEntity?
) {
    fun toTriggerEvent(): TriggerEvent {
        // Evaluated before the type is checked, so a missing app state throws NullPointerException
        // even for a type that would also be rejected below.
        val state = appState!!.toAppState()
        val time = lifecycleEvent.eventTime
        val local = lifecycleEvent.localEventTime
        // Any Type constant other than these four throws IllegalStateException.
        return when (lifecycleEvent.eventType) {
            TriggerEvent.Type.SDK_INIT -> TriggerEvent.SdkInitEvent(state, time, local)
            TriggerEvent.Type.SDK_RESET -> TriggerEvent.SdkResetEvent(state, time, local)
            TriggerEvent.Type.GEO_TRIGGER_START -> TriggerEvent.GeoTriggerStartEvent(state, time, local)
            TriggerEvent.Type.GEO_TRIGGER_STOP -> TriggerEvent.GeoTriggerStopEvent(state, time, local)
            else -> throw IllegalStateException("Invalid Lifecycle Event type")
        }
    }
}
