/*
 * Maps each geometry kind to the name string that geometryType properties return.
 */
package au.com.melmeren.model.geo

/**
 * Known types of geometry
 */
enum class GeometryType constructor(val typeName: String) {
    CIRCLE("circle"),
    LINE_STRING("lineString"),
    POINT("Point"),
    POLYGON("polygon"),
    BOUNDING_BOX("boundingBox")
}
