/*
 * Represents a path through one or more points, stored in the Polygonal base and exchanged as a
 * GeoJSON LineString. Construction rejects an empty list, sets verticesSize, and only then
 * captures start and end, which are left out of the parcel and fixed from that point on.
 * setGeoJSONCoordinates replaces the vertex list from raw two-item coordinate lists; equality and
 * hashing rely on the vertex list alone.
 */
package au.com.melmeren.model.geo

import android.os.Parcelable
import au.com.melmeren.process.geo.json.GeoJsonType
import au.com.melmeren.process.geo.json.GeoJsonTypes
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class LineString (override var vertices: MutableList<Point>) : Polygonal(vertices), Parcelable {

    /**
     * This init block precedes the start and end initializers, so an empty list fails here with a
     * clear message rather than as an index error on vertices[0].
     */
    init {
        if (vertices.isEmpty()) {
            throw IllegalArgumentException("Linestring can't have 0 vertices")
        }
        verticesSize = vertices.size
    }

    @IgnoredOnParcel
    val start: Point = vertices[0]

    @IgnoredOnParcel
    val end: Point = vertices[verticesSize - 1]

    override fun describeContents(): Int {
        return 0
    }

    override val geometryType: String
        get() = GeometryType.LINE_STRING.typeName

    override fun getGeoJSONCoordinates(geoJSONAdapter: GeoJsonTypes): List<Any> {
        val list = vertices
        // Builds a new list, so changes to the returned list do not alter vertices.
        val data = ArrayList<Any>()

        for (pnt in list) {
            data.add(pnt)
        }

        return data
    }

    override fun setGeoJSONCoordinates(geoJSONGeometryObject: List<Any>) {
        val vertices = ArrayList<Point>()
        for (coordinate in geoJSONGeometryObject) {

            @Suppress("UNCHECKED_CAST") val coordinatesList = coordinate as List<Any>
            // Exactly two values per coordinate: a third value, such as altitude, is rejected, and
            // a non-list element has already failed the cast above.
            if (coordinatesList.size != 2) {
                throw IllegalArgumentException("coordinates must contain exactly 2 items")
            }

            val vertex = GeoJsonTypes.parser.parsePoint(coordinatesList)
            vertices.add(vertex)
        }
        this.vertices = vertices
    }

    override fun getGeoJSONType(): GeoJsonType = GeoJsonType.LineString

    override fun toString(): String {
        return "LineString{vertices=$vertices}"
    }

    override fun equals(obj: Any?): Boolean {
        if (this === obj) return true

        if (obj !is LineString) return false

        return if (vertices != obj.vertices) {
            false
        } else true

    }

    override fun hashCode(): Int {
        return vertices.hashCode()
    }
}
