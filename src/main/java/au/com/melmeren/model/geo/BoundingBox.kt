/*
 * Models a latitude/longitude rectangle stored as two corner points, northEast and southWest,
 * which are the only state that goes to JSON. The edge accessors and the northwest and southeast
 * corners are worked out from those two points on each call, so both must be set. getVertices
 * lists the four corners in a fixed order. enumerateVertices walks that order, and
 * setGeoJSONCoordinates relies on it when reading a ring back. Equality, hashing and cloning all
 * go by the two stored corners.
 */
package au.com.melmeren.model.geo

import android.os.Parcelable

import au.com.melmeren.lang.ObjectHolder
import au.com.melmeren.model.geo.json.IGeoJSONGeometry
import au.com.melmeren.process.geo.json.GeoJsonType
import au.com.melmeren.process.geo.json.GeoJsonTypes

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class BoundingBox(
    var northEast: Point?,
    var southWest: Point?
) : Geometry, Cloneable, IGeoJSONGeometry, Parcelable {

    /**
     * Builds northEast from north and east, and southWest from south and west. With no arguments,
     * both corners sit at 0.0, 0.0, and JvmOverloads lets Java callers leave out trailing
     * arguments.
     */
    @JvmOverloads
    constructor(
        north: Double = 0.0,
        east: Double = 0.0,
        south: Double = 0.0,
        west: Double = 0.0
    ) : this(Point(north, east), Point(south, west))

    /**
     * These four accessors read and write through the stored corners and throw
     * NullPointerException when the corner they use is null. They are left out of JSON.
     */
    @Json(ignore = true)
    var east : Double
        get() = this.northEast!!.longitude
        set(value) {
            this.northEast!!.longitude = value
        }
    @Json(ignore = true)
    var north : Double
        get() = this.northEast!!.latitude
        set(value) {
            this.northEast!!.latitude = value
        }
    @Json(ignore = true)
    var south : Double
        get() = this.southWest!!.latitude
        set(value) {
            this.southWest!!.latitude = value
        }
    @Json(ignore = true)
    var west : Double
        get() = this.southWest!!.longitude
        set(value) {
            this.southWest!!.longitude = value
        }


    fun getNorthWest(): Point {
        return Point(
            this.northEast!!.latitude,
            this.southWest!!.longitude
        )
    }

    fun getSouthEast(): Point {
        return Point(
            this.southWest!!.latitude,
            this.northEast!!.longitude
        )
    }

    /**
     * Visits corners in getVertices order; the handler ends the walk early by setting the holder's
     * value to true.
     */
    fun enumerateVertices(handler: IPolygonal.IVertexHandler) {
        val thisisdone = ObjectHolder(false)
        for (point in getVertices()) {
            handler.handleVertex(point, thisisdone)
            if(thisisdone.value as Boolean) {
                break
            }
        }
    }

    /**
     * The order is NW, NE, SE, SW, so index 1 is northEast and index 3 is southWest.
     */
    fun getVertices(): List<Point?> {
        val vertices: MutableList<Point?> = ArrayList<Point?>()
        vertices.add(this.getNorthWest())
        vertices.add(this.northEast)
        vertices.add(this.getSouthEast())
        vertices.add(this.southWest)
        return vertices
    }

    override fun clone(): Any {
        return BoundingBox(this.northEast!!.clone() as Point,
            this.southWest!!.clone() as Point)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BoundingBox) return false

        if (northEast != other.northEast) return false
        if (southWest != other.southWest) return false

        return true
    }

    override fun getGeoJSONCoordinates(geoJSONAdapter: GeoJsonTypes): List<Any> {
        throw NullPointerException()
    }

    override fun getGeoJSONMetadata(geoJSONAdapter: GeoJsonTypes): Map<String, String> {
        return emptyMap()
    }

    override fun getGeoJSONType(): GeoJsonType {
        return GeoJsonType.Polygon
    }

    override val geometryType: String
        get() = GeometryType.BOUNDING_BOX.typeName

    /**
     * A null corner hashes as 0, so a box with both corners null hashes to 0.
     */
    override fun hashCode(): Int {
        var result = northEast?.hashCode() ?: 0
        result = 31 * result + (southWest?.hashCode() ?: 0)
        return result
    }

    /**
     * Reads only the first ring and takes its positions 1 and 3 as northEast and southWest,
     * matching the getVertices order; other positions and rings are ignored.
     */
    override fun setGeoJSONCoordinates(geoJSONGeometryObject: List<Any>) {
        val arr = geoJSONGeometryObject[0] as List<Any?>
        val parser = GeoJsonTypes
        this.northEast = parser.parsePoint(arr.get(1) as List<Any?>)
        this.southWest = parser.parsePoint(arr.get(3) as List<Any?>)
    }

    override fun setGeoJSONMetadata(metaData: Map<String, Any>) {

    }

    override fun toString(): String {
        return "BoundingBox{" +
                "northEast=" + northEast +
                ", southWest=" + southWest +
                '}'
    }
}
