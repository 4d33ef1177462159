/*
 * Models a pending event. The sealed base holds zone info, a trigger chain id and a spatial
 * object, and the subtype shown here adds the fence-entry events collected for them.
 */
package au.com.melmeren.point.model

import au.com.melmeren.model.geo.ISpatialObject
import au.com.melmeren.point.net.engine.event.NotificationZoneInfo
import au.com.melmeren.point.net.engine.event.TriggerEvent
import com.squareup.moshi.JsonClass
import java.util.UUID

sealed class PendingEvent(
    private val zoneInfo: NotificationZoneInfo,
    private val triggerChainId: UUID,
    private val spatialObject: ISpatialObject
) {
    /**
     * The public vals shadow the base's private ones, and they are what the JSON adapter reads and
     * writes; equals, hashCode and copy use all four.
     */
    @JsonClass(generateAdapter = true)
    data class PendingFenceEvent(
        val zoneInfo: NotificationZoneInfo,
        val triggerChainId: UUID,
        val spatialObject: ISpatialObject,
        val fenceEntryEvents: List<TriggerEvent.FenceEnteredEvent>
    ) : PendingEvent(zoneInfo, triggerChainId, spatialObject)
}
