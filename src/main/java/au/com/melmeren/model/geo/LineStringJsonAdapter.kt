package au.com.melmeren.model.geo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Reads and writes a LineString as {"vertices": [Point...]}; other names are skipped.
 */
class LineStringJsonAdapter(moshi: Moshi) : JsonAdapter<LineString>() {
    private val options: JsonReader.Options = JsonReader.Options.of("vertices")

    private val pointsAdapter: JsonAdapter<MutableList<Point>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Point::class.java), emptySet(), "vertices")

    override fun fromJson(reader: JsonReader): LineString {
        var vertices: MutableList<Point>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> vertices = pointsAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("vertices", "vertices", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return LineString(vertices ?: throw Util.missingProperty("vertices", "vertices", reader))
    }

    override fun toJson(writer: JsonWriter, value_: LineString?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("vertices")
        pointsAdapter.toJson(writer, value_.vertices)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(LineString)"
}
