package au.com.melmeren.model.geo

import au.com.melmeren.lang.ObjectHolder

/**
 * Interface defining API for accessing all vertices on
 * simple polygons without holes.
 */
interface IPolygonal {

    /**
     * Interface for closures that receive all vertices on
     * a polygon during enumeration
     */
    fun interface IVertexHandler {
        /**
         * This method is called for every vertex while enumerating vertices.
         * @param point referencing the vertex
         * @param stop pointer to the STOP flag.
         */
        fun handleVertex(point: au.com.melmeren.model.geo.Point?, stop: ObjectHolder?)
    }

    /**
     * Total number of vertices of all rings of the polygon.
     */
    var verticesSize: Int

    /**
     * List of all vertices
     */
    val vertices: List<Point>

    /**
     * Enumerates over the vertices on this polygon
     * @param handler use this block to receive the found vertices.
     */
    fun enumerateVertices(handler: IVertexHandler?)
}
