/*
 * Converts BoundingBox to and from a JSON object that holds only its northEast and southWest
 * points, both handled by one shared Point adapter. The edge accessors are never read or written
 * here, so JSON carries just the two corners.
 */
package au.com.melmeren.model.geo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class BoundingBoxJsonAdapter(moshi: Moshi) : JsonAdapter<BoundingBox>() {
    private val options: JsonReader.Options = JsonReader.Options.of("northEast", "southWest")
    private val pointAdapter: JsonAdapter<Point> =
        moshi.adapter(Point::class.java, emptySet(), "northEast")

    /**
     * A missing key leaves that corner null with no default, so the resulting box can throw on its
     * edge accessors; unknown names are skipped.
     */
    override fun fromJson(reader: JsonReader): BoundingBox {
        var northEast: Point? = null
        var southWest: Point? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> northEast = pointAdapter.fromJson(reader)
                1 -> southWest = pointAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return BoundingBox(
            northEast,
            southWest
        )
    }

    /**
     * Both names are written on every call, whatever the corner values are.
     */
    override fun toJson(writer: JsonWriter, value_: BoundingBox?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("northEast")
        pointAdapter.toJson(writer, value_.northEast)
        writer.name("southWest")
        pointAdapter.toJson(writer, value_.southWest)
        writer.endObject()
    }

    override fun toString(): String {
        return buildString(33) {
            append("GeneratedJsonAdapter(").append("BoundingBox")
            append(')')
        }
    }
}
