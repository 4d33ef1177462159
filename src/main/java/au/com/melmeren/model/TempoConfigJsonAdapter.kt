/*
 * Reads and writes TempoConfig as a flat JSON object with four integer fields. fromJson walks the
 * object once and matches each name to a field by its index in options. If a name repeats, the
 * last value wins. It then builds the config, giving any field that never appeared the same
 * default the constructor uses. toJson writes all four fields in a fixed order, and one shared Int
 * adapter handles every field.
 */
package au.com.melmeren.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TempoConfigJsonAdapter(moshi: Moshi) : JsonAdapter<TempoConfig>() {
    /**
     * The order of these names sets the indexes that the when branches in fromJson match, so
     * reordering one means reordering the other.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "tempoTimeoutPeriod", "tempoUpdateInterval", "trackingDistanceInMeters", "assetThreshold"
        )
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "tempoTimeoutPeriod")

    /**
     * A missing key falls back to its default, but an explicit JSON null throws; for example
     * {"tempoUpdateInterval":30,"extra":true} gives timeout 1800, interval 30, distance 0 and
     * threshold 200, with "extra" skipped.
     */
    override fun fromJson(reader: JsonReader): TempoConfig {
        var tempoTimeoutPeriod: Int? = null
        var tempoUpdateInterval: Int? = null
        var trackingDistanceInMeters: Int? = null
        var assetThreshold: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> tempoTimeoutPeriod = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "tempoTimeoutPeriod", "tempoTimeoutPeriod", reader
                )
                1 -> tempoUpdateInterval = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("tempoUpdateInterval", "tempoUpdateInterval", reader)
                2 -> trackingDistanceInMeters = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "trackingDistanceInMeters", "trackingDistanceInMeters", reader
                )
                3 -> assetThreshold = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("assetThreshold", "assetThreshold", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return TempoConfig(
            tempoTimeoutPeriod ?: 1800,
            tempoUpdateInterval ?: 60,
            trackingDistanceInMeters ?: 0,
            assetThreshold ?: 200
        )
    }

    /**
     * A null config throws instead of writing JSON null, so callers that must write nulls need the
     * nullSafe wrapper.
     */
    override fun toJson(writer: JsonWriter, value_: TempoConfig?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("tempoTimeoutPeriod")
        intAdapter.toJson(writer, value_.tempoTimeoutPeriod)
        writer.name("tempoUpdateInterval")
        intAdapter.toJson(writer, value_.tempoUpdateInterval)
        writer.name("trackingDistanceInMeters")
        intAdapter.toJson(writer, value_.trackingDistanceInMeters)
        writer.name("assetThreshold")
        intAdapter.toJson(writer, value_.assetThreshold)
        writer.endObject()
    }

    override fun toString(): String {
        return buildString(33) {
            append("GeneratedJsonAdapter(").append("TempoConfig")
            append(')')
        }
    }
}
