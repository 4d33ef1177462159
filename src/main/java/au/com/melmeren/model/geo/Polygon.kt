package au.com.melmeren.model.geo

import au.com.melmeren.process.geo.json.GeoJsonType
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

/**
 * A simple closed polygon: the last vertex joins the first. Equality is by vertices, as for every
 * [Polygonal].
 */
@Parcelize
@JsonClass(generateAdapter = true)
class Polygon(override var vertices: MutableList<Point> = mutableListOf()) : Polygonal(vertices) {

    override val geometryType: String
        get() = GeometryType.POLYGON.typeName

    override fun getGeoJSONType(): GeoJsonType = GeoJsonType.Polygon

    override fun toString(): String = "Polygon{vertices=$vertices}"
}
