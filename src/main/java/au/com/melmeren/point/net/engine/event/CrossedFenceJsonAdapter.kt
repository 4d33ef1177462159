/*
 * Converts between JSON objects and CrossedFence values with Moshi, delegating strings, Instant
 * and LocationDetails to adapters fetched from the supplied Moshi instance. fromJson reads the
 * four names in any order and ignores unknown ones. It requires every property, so either a JSON
 * null or a missing key throws. toJson writes the four properties in fixed order.
 */
package au.com.melmeren.point.net.engine.event

import au.com.melmeren.point.model.LocationDetails
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import org.threeten.bp.Instant

class CrossedFenceJsonAdapter(moshi: Moshi) : JsonAdapter<CrossedFence>() {
    /**
     * Indices 0 to 3 from selectName match the when branches in fromJson, so reordering one
     * requires reordering the other.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("fenceId", "fenceName",
            "crossTime", "location")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "fenceId")

    private val instantAdapter: JsonAdapter<Instant> = moshi.adapter(Instant::class.java,
            emptySet(), "crossTime")

    private val locationDetailsAdapter: JsonAdapter<LocationDetails> =
            moshi.adapter(LocationDetails::class.java, emptySet(), "location")

    /**
     * Capacity 34 equals the 21 + 12 + 1 characters of the result.
     */
    override fun toString(): String =
        buildString(34) {
            append("GeneratedJsonAdapter(").append("CrossedFence")
            append(')')
        }

    override fun fromJson(reader: JsonReader): CrossedFence {
        var fenceId: String? = null
        var fenceName: String? = null
        var crossTime: Instant? = null
        var location: LocationDetails? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown names give -1, and both the name and its value are skipped.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null fails here with unexpectedNull; an absent key fails below with
                // missingProperty.
                0 -> fenceId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("fenceId", "fenceId", reader)
                1 -> fenceName = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("fenceName", "fenceName", reader)
                2 -> crossTime = instantAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("crossTime", "crossTime", reader)
                3 -> location = locationDetailsAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("location", "location", reader)
            }
        }
        reader.endObject()
        // No defaults apply: any of the four still null after the loop throws. The checks run in
        // constructor argument order, so when several properties are absent, the error names
        // fenceId before fenceName.
        return CrossedFence(
                fenceId ?: throw Util.missingProperty("fenceId", "fenceId", reader),
                fenceName ?: throw Util.missingProperty("fenceName", "fenceName", reader),
                crossTime ?: throw Util.missingProperty("crossTime", "crossTime", reader),
                location ?: throw Util.missingProperty("location", "location", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: CrossedFence?) {
        // Null values throw instead of being written as JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("fenceId")
        stringAdapter.toJson(writer, value_.fenceId)
        writer.name("fenceName")
        stringAdapter.toJson(writer, value_.fenceName)
        writer.name("crossTime")
        instantAdapter.toJson(writer, value_.crossTime)
        writer.name("location")
        locationDetailsAdapter.toJson(writer, value_.location)
        writer.endObject()
    }
}
