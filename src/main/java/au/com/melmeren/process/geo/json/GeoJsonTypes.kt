/*
 * Turns raw GeoJSON coordinate lists into Point values through the companion object, which also
 * maps GeoJsonType values to model classes. GeoJSON order is longitude then latitude, so
 * parsePoint reads index 1 as latitude and index 0 as longitude; each value is parsed from its
 * string form, and elements beyond the second are ignored.
 */
package au.com.melmeren.process.geo.json

import au.com.melmeren.model.geo.Point
import au.com.melmeren.model.geo.Polygon

abstract class GeoJsonTypes {

    companion object CoordinateParser {
        private val classByType = HashMap<GeoJsonType, Class<*>>()

        /**
         * The coordinate parser that the geometries call.
         */
        val parser: CoordinateParser get() = this

        init {
            classByType.put(GeoJsonType.Polygon, Polygon::class.java)
            classByType.put(GeoJsonType.Point, Point::class.java)
        }
        internal fun parsePoint(coordinates: List<*>): Point {
            require(coordinates.size > 1) { coordinates.toString() }
            return Point(
                latitude = coordinates[1].toString().toDouble(),
                longitude = coordinates[0].toString().toDouble()
            )
        }
        internal fun parsePositions(positions: List<*>): List<Point> {
            val result = ArrayList<Point>()

            positions.forEach({ it ->
                val position = it as List<*>
                require(position.size > 1) { it.toString() }
                result.add(parsePoint(position))
            })
            return result
        }
    }

}
