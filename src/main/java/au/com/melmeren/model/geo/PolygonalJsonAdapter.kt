package au.com.melmeren.model.geo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Reads and writes a polygonal geometry as {"vertices": [Point...]}; other names are skipped.
 * [LineStringJsonAdapter] and [PolygonJsonAdapter] are its two kinds.
 */
abstract class PolygonalJsonAdapter<T : Polygonal>(
    moshi: Moshi,
    private val typeName: String,
    private val create: (MutableList<Point>) -> T
) : JsonAdapter<T>() {
    private val options: JsonReader.Options = JsonReader.Options.of("vertices")

    private val pointsAdapter: JsonAdapter<MutableList<Point>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Point::class.java), emptySet(), "vertices")

    override fun fromJson(reader: JsonReader): T {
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
        return create(vertices ?: throw Util.missingProperty("vertices", "vertices", reader))
    }

    override fun toJson(writer: JsonWriter, value_: T?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("vertices")
        pointsAdapter.toJson(writer, value_.vertices)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter($typeName)"
}
