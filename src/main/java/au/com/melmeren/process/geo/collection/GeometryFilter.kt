package au.com.melmeren.process.geo.collection

import au.com.melmeren.model.geo.Geometry

/**
 * Chooses which geometries a [GeometryCollection] query may return.
 */
fun interface GeometryFilter {
    fun accept(geometry: Geometry): Boolean
}
