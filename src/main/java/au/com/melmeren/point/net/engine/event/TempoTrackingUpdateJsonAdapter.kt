/*
 * Converts TempoTrackingUpdate to and from a JSON object with four nullable keys. fromJson walks
 * the object's names, matching each against the options table by index and passing the value to
 * the adapter for that field type. Keys that are absent leave their field null, and unknown keys
 * are skipped. toJson always names all four keys in a fixed order.
 */
package au.com.melmeren.point.net.engine.event

import au.com.melmeren.ruleEngine.model.rule.Destination
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class TempoTrackingUpdateJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TempoTrackingUpdate>() {

    /**
     * The position of each name here is the index tested in fromJson, so reordering this list
     * would send values to the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("triggerChainId", "eta",
            "etaDirection", "destination")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "triggerChainId")

    /**
     * javaObjectType asks for the boxed Integer, so a JSON null can be read as a null eta.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
            moshi.adapter(Int::class.javaObjectType, emptySet(), "eta")

    private val nullableDestinationAdapter: JsonAdapter<Destination?> =
            moshi.adapter(Destination::class.java, emptySet(), "destination")

    override fun fromJson(reader: JsonReader): TempoTrackingUpdate {
        var triggerChainId: String? = null
        var eta: Int? = null
        var etaDirection: String? = null
        var destination: Destination? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> triggerChainId = nullableStringAdapter.fromJson(reader)
                1 -> eta = nullableIntAdapter.fromJson(reader)
                2 -> etaDirection = nullableStringAdapter.fromJson(reader)
                3 -> destination = nullableDestinationAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If a key appears twice, the later value overwrites the earlier one.
        return TempoTrackingUpdate(
                triggerChainId = triggerChainId,
                eta = eta,
                etaDirection = etaDirection,
                destination = destination
        )
    }

    override fun toJson(writer: JsonWriter, value_: TempoTrackingUpdate?) {
        // A null update is rejected rather than written as JSON null; the message names nullSafe()
        // as the way to allow null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("triggerChainId")
        nullableStringAdapter.toJson(writer, value_.triggerChainId)
        writer.name("eta")
        nullableIntAdapter.toJson(writer, value_.eta)
        writer.name("etaDirection")
        nullableStringAdapter.toJson(writer, value_.etaDirection)
        writer.name("destination")
        nullableDestinationAdapter.toJson(writer, value_.destination)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(TempoTrackingUpdate)"
}
