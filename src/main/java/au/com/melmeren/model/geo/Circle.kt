/*
 * Models a circular area as a center point plus a radius in metres, and lets it travel as a
 * Parcelable, a Java Serializable or Moshi JSON. For GeoJSON output the circle is approximated by
 * a closed ring: getGeoJSONCoordinates projects 16 points at evenly spaced bearings around the
 * center through destinationPoint, then repeats the first point, which is why the type is reported
 * as Polygon. Reading metadata replaces center and radius in place, and equality and hashing
 * depend only on those two fields.
 */
package au.com.melmeren.model.geo

import android.os.Parcelable
import au.com.melmeren.model.geo.json.IGeoJSONGeometry
import au.com.melmeren.process.geo.json.GeoJsonType
import au.com.melmeren.process.geo.json.GeoJsonTypes
import com.squareup.moshi.JsonClass
import java.io.Serializable
import kotlin.math.PI
import kotlinx.parcelize.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class Circle @JvmOverloads constructor(var center: Point = Point(0.0, 0.0),
              var radius: Double = 0.0): Geometry, IGeoJSONGeometry, Serializable, Parcelable {

    constructor( latitude: Double, longitude: Double, radius: Double): this(Point(latitude, longitude), radius)

    override val geometryType: String
        get() = GeometryType.CIRCLE.typeName

    override fun describeContents(): Int {
        return 0
    }

    companion object

    /**
     * Get a point that is a certain distance and have a certain bearing from another point
     *
     * @param startPoint starting point
     * @param bearingInRadians bearing to go, expressed in radians
     * @param distance distance to travel from start point expressed in metres
     * @return destination point
     */
    private fun destinationPoint(startPoint : Point, bearingInRadians: Double, distance: Double): Point {
        val r = 6371000.0 // earth's radius in m
        val lat1 = Math.toRadians(startPoint.latitude)
        val lng1 = Math.toRadians(startPoint.longitude)

        // Spherical destination formula in which distance / r is the angular distance travelled.
        // With radius 0 the sine terms vanish and the cosine is 1, so lat2 = asin(sin(lat1)) =
        // lat1 and the atan2 term is 0, meaning every ring point collapses onto the center.
        val lat2 = kotlin.math.asin(kotlin.math.sin(lat1) * Math.cos(distance / r) +
                kotlin.math.cos(lat1) * Math.sin(distance / r) * Math.cos(bearingInRadians))

        // Longitude is offset from the start longitude and not wrapped, so points near the
        // antimeridian can fall outside -180..180 degrees.
        val lng2 = lng1 + Math.atan2(
                Math.sin(bearingInRadians) * Math.sin(distance / r) * Math.cos(lat1),
                Math.cos(distance / r) - Math.sin(lat1) * Math.sin(lat2))

        return Point(Math.toDegrees(lat2), Math.toDegrees(lng2))
    }

    override fun hashCode(): Int {
        var result = center.hashCode()
        val temp = java.lang.Double.doubleToLongBits(radius)
        // Folds the 64 radius bits into an Int and adds them, times 31, to the center hash; a
        // radius of 0.0 adds nothing and leaves the center hash unchanged.
        result = result + (temp xor temp.ushr(32)).toInt() * 31
        return result
    }

    override fun equals(obj: Any?): Boolean {
        if (this === obj) return true

        if (obj !is Circle) return false

        if (center != obj.center) {
            return false
        }
        return if (obj.radius != radius) {
            false
        } else true

    }

    override fun toString(): String {
        return "Circle{radius=$radius, center=$center}"
    }

    override fun getGeoJSONCoordinates(geoJSONAdapter: GeoJsonTypes): List<Any> {
        val circle = ArrayList<Any>()
        var firstPoint: Point? = null
        val noOfSegments = 16
        for (i in 0 until noOfSegments) {
            // Bearing i * 2π/16 steps by π/8 (22.5°): i = 0 heads north, i = 4 east, i = 8 south
            // and i = 12 west.
            val p = destinationPoint(center, i*(2.0*PI/noOfSegments), radius)

            if (firstPoint == null)
                firstPoint = p

            circle.add(p)
        }

        //For a valid geojson coordinate object (A LinearRing), the starting and ending points
        //must be from the same location.
        if (firstPoint != null) {
            // Appending the first point again gives 17 entries, so the last segment returns to the
            // start and closes the ring.
            circle.add(firstPoint)
        }

        return circle
    }

    override fun getGeoJSONMetadata(geoJSONAdapter: GeoJsonTypes): Map<String, String> {
        TODO("Not yet implemented")
    }

    override fun setGeoJSONCoordinates(geoJSONGeometryObject: List<Any>) {

    }

    override fun setGeoJSONMetadata(metaData: Map<String,Any>) {

        // A missing "center" key passes an origin Point to the parser instead of a coordinate
        // list.
        center = GeoJsonTypes.parser.parsePoint(listOf(metaData["center"] ?: Point(0.0, 0.0)))
        // radius must be present and numeric: a missing key fails the cast, while any Number, such
        // as an Int or a Double, is accepted and widened to Double.
        radius = (metaData["radius"] as Number).toDouble()
    }

    override fun getGeoJSONType(): GeoJsonType = GeoJsonType.Polygon

}
