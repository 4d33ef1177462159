/*
 * Holds an event_fence_exited row together with the location and app_state rows whose
 * correspondingTriggerId equals its triggerId, and turns them into a
 * TriggerEvent.FenceExitedEvent.
 */
package au.com.melmeren.point.data.dbmodel

import androidx.room.Embedded
import androidx.room.Relation
import au.com.melmeren.point.net.engine.event.TriggerEvent

/**
 * A stored fence exited event with its locations and app state.
 */
internal data class FenceExitedWithDetails(
    @Embedded val fenceExited: FenceExitedEntity,
    @Relation(parentColumn = "triggerId", entityColumn = "correspondingTriggerId")
    val locations: List<LocationEntity>,
    @Relation(parentColumn = "triggerId", entityColumn = "correspondingTriggerId")
    val appState: AppStateEntity?
) {
    /**
     * Locations keep the order the relation query returned them in and are not sorted. appState!!
     * throws NullPointerException when no app_state row refers to this triggerId.
     */
    fun toFenceExitedEvent() = TriggerEvent.FenceExitedEvent(
        fenceId = fenceExited.fenceId,
        fenceName = fenceExited.fenceName,
        distance = fenceExited.distance,
        distanceRequired = fenceExited.distanceRequired,
        dwellTime = fenceExited.dwellTime,
        locations = locations.map { it.toLocationDetails() },
        applicationState = appState!!.toAppState(),
        eventTime = fenceExited.eventTime,
        localEventTime = fenceExited.localEventTime
    )
}
