/*
 * Reads and writes CrossedFenceDetails as a JSON object with "location" and "crossTime" keys,
 * handing each value to an adapter obtained from the Moshi instance passed in. Reading accepts the
 * two keys in any order, skips unknown keys, and builds the object only after the closing brace.
 * Writing emits both keys in a fixed order.
 */
package au.com.melmeren.point.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import org.threeten.bp.Instant

internal class CrossedFenceDetailsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CrossedFenceDetails>() {
    /**
     * selectName returns the position of a key in this list, so the when branches 0 and 1 must
     * keep this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("location", "crossTime")

    private val locationDetailsAdapter: JsonAdapter<LocationDetails> =
        moshi.adapter<LocationDetails>(LocationDetails::class.java, emptySet(), "location")

    private val instantAdapter: JsonAdapter<Instant> = moshi.adapter<Instant>(Instant::class.java,
            emptySet(), "crossTime")

    override fun toString(): String = "GeneratedJsonAdapter(CrossedFenceDetails)"

    override fun fromJson(reader: JsonReader): CrossedFenceDetails {
        var location: LocationDetails? = null
        var crossTime: Instant? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null here fails at once, and a repeated key overwrites the earlier value.
                0 -> location = locationDetailsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("location", "location", reader)
                1 -> crossTime = instantAdapter.fromJson(reader) ?: throw Util.unexpectedNull("crossTime", "crossTime", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An absent key is detected only here, after the whole object has been consumed.
        return CrossedFenceDetails(
            location = location ?: throw Util.missingProperty("location", "location", reader),
            crossTime = crossTime ?: throw Util.missingProperty("crossTime", "crossTime", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: CrossedFenceDetails?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("location")
        locationDetailsAdapter.toJson(writer, value_.location)
        writer.name("crossTime")
        instantAdapter.toJson(writer, value_.crossTime)
        writer.endObject()
    }
}
