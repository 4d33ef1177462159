/*
 * Converts a PendingFenceEvent to and from a JSON object with four keys, passing each field to an
 * adapter fetched from Moshi at construction. Reading fills nullable locals as keys arrive, in any
 * order. The event is built only after the object closes, so an explicit null or an absent key
 * throws. Writing emits the keys in a fixed order and rejects a null event.
 */
package au.com.melmeren.point.model

import au.com.melmeren.model.geo.ISpatialObject
import au.com.melmeren.point.net.engine.event.NotificationZoneInfo
import au.com.melmeren.point.net.engine.event.TriggerEvent.FenceEnteredEvent
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.util.UUID

class PendingEvent_PendingFenceEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PendingEvent.PendingFenceEvent>() {
    /**
     * The order of these strings sets the indices that selectName returns, so 0 is zoneInfo and 3
     * is fenceEntryEvents; reordering them breaks the when branches below.
     */
    private val options = JsonReader.Options.of(
        "zoneInfo",
        "triggerChainId",
        "spatialObject",
        "fenceEntryEvents"
    )

    private val notificationZoneInfoAdapter =
        moshi.adapter<NotificationZoneInfo>(NotificationZoneInfo::class.java, emptySet(), "zoneInfo")

    private val uUIDAdapter = moshi.adapter<UUID>(UUID::class.java, emptySet(), "triggerChainId")

    private val iSpatialObjectAdapter =
        moshi.adapter<ISpatialObject>(ISpatialObject::class.java, emptySet(), "spatialObject")

    /**
     * The list needs a parameterized Type because List<FenceEnteredEvent> loses its type argument
     * at runtime.
     */
    private val listOfFenceEnteredEventAdapter = moshi.adapter<List<FenceEnteredEvent>>(
        Types.newParameterizedType(List::class.java, FenceEnteredEvent::class.java),
        emptySet(),
        "fenceEntryEvents"
    )

    override fun fromJson(reader: JsonReader): PendingEvent.PendingFenceEvent {
        // Each local stays null until its key is read, so null after the loop means the key never
        // appeared.
        var zoneInfo: NotificationZoneInfo? = null
        var triggerChainId: UUID? = null
        var spatialObject: ISpatialObject? = null
        var fenceEntryEvents: List<FenceEnteredEvent>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the option index for a known key and -1 for any other key; for
            // example, an extra key "foo" takes the skip branch.
            when (reader.selectName(options)) {
                // A key that is present but holds JSON null fails here, before the
                // missing-property checks run.
                0 -> zoneInfo = notificationZoneInfoAdapter.fromJson(reader)
                    ?: throw unexpectedNull("zoneInfo", "zoneInfo", reader)
                // A repeated key overwrites the earlier value, so the last occurrence wins.
                1 -> triggerChainId = uUIDAdapter.fromJson(reader)
                    ?: throw unexpectedNull("triggerChainId", "triggerChainId", reader)
                2 -> spatialObject = iSpatialObjectAdapter.fromJson(reader)
                    ?: throw unexpectedNull("spatialObject", "spatialObject", reader)
                3 -> fenceEntryEvents = listOfFenceEnteredEventAdapter.fromJson(reader)
                    ?: throw unexpectedNull("fenceEntryEvents", "fenceEntryEvents", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All four properties are required; named arguments are checked in written order, so the
        // first one still null raises missingProperty.
        return PendingEvent.PendingFenceEvent(
            zoneInfo = zoneInfo ?: throw missingProperty("zoneInfo", "zoneInfo", reader),
            triggerChainId = triggerChainId
                ?: throw missingProperty("triggerChainId", "triggerChainId", reader),
            spatialObject = spatialObject
                ?: throw missingProperty("spatialObject", "spatialObject", reader),
            fenceEntryEvents = fenceEntryEvents
                ?: throw missingProperty("fenceEntryEvents", "fenceEntryEvents", reader)
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: PendingEvent.PendingFenceEvent?
    ) {
        // Callers that need to write null must wrap this adapter with nullSafe.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("zoneInfo")
        notificationZoneInfoAdapter.toJson(writer, value.zoneInfo)
        writer.name("triggerChainId")
        uUIDAdapter.toJson(writer, value.triggerChainId)
        writer.name("spatialObject")
        iSpatialObjectAdapter.toJson(writer, value.spatialObject)
        writer.name("fenceEntryEvents")
        listOfFenceEnteredEventAdapter.toJson(writer, value.fenceEntryEvents)
        writer.endObject()
    }

    override fun toString(): String =
        "GeneratedJsonAdapter(PendingEvent.PendingFenceEvent)"
}
