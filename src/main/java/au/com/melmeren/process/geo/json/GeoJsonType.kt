package au.com.melmeren.process.geo.json

/**
 * GeoJSON geometry types that the geometries are written as.
 */
enum class GeoJsonType {
    Point,
    LineString,
    Polygon
}
