/*
 * Gathers a pending_fence row with the zone_info and event_fence_entered rows whose
 * correspondingNotificationId equals its eventId, and rebuilds a PendingFenceEvent from them.
 */
package au.com.melmeren.point.data.dbmodel

import androidx.room.Embedded
import androidx.room.Relation
import au.com.melmeren.point.model.PendingEvent

/**
 * A pending fence event with its zone and the entry events that refer to its eventId.
 */
internal data class PendingFenceWithDetails(
    @Embedded val pendingFence: PendingFenceEntity,
    @Relation(parentColumn = "eventId", entityColumn = "correspondingNotificationId")
    val zone: ZoneInfoEntity?,
    @Relation(entity = FenceEnteredEntity::class, parentColumn = "eventId", entityColumn = "correspondingNotificationId")
    val fenceEnteredEvents: List<FenceEnteredWithRelationships>
) {
    /**
     * zone!! throws NullPointerException when there is no zone row. Entry events are sorted oldest
     * first, so times 10:05 and 10:01 come out as 10:01, 10:05.
     */
    fun toPendingEvent() = PendingEvent.PendingFenceEvent(
        zoneInfo = zone!!.toZoneInfo(),
        triggerChainId = pendingFence.triggerChainId,
        spatialObject = pendingFence.spatialObject,
        fenceEntryEvents = fenceEnteredEvents.map { it.toFenceEnteredEvent() }.sortedBy { it.eventTime }
    )
}
