package au.com.melmeren.model.geo

import au.com.melmeren.lang.ObjectHolder
import au.com.melmeren.lang.collectionEquals
import au.com.melmeren.model.geo.json.IGeoJSONGeometry
import au.com.melmeren.process.geo.json.GeoJsonType
import au.com.melmeren.process.geo.json.GeoJsonTypes

import com.squareup.moshi.Json

/**
 * Base class for Polygonal geometry implementations.
 *
 * Internal storage is via a [List]<[Point]> normally inherited from [IPolygonal].
 *
 * This object also holds a fallback for the vertex count that is returned when there are no
 * vertices.
 *
 * Basic equality implementation is for two geometries to have the same vertices.
 *
 * @param vert is an optional list of [Point]s used as the vertices.
 * @param latLongPairs is an optional set of latitude, longitude pairs, specified as alternating
 * double values.
 */
abstract class Polygonal(vert: MutableList<Point>?, vararg latLongPairs: Double) : Geometry, IPolygonal, IGeoJSONGeometry {
    /**
     * The vertices for this [Polygonal].
     */
    override var vertices: MutableList<Point> = mutableListOf()

    /**
     * A fallback vertex count.
     *
     * If the [vertices] property is empty then this value is used.
     */
    private var fallbackVerticesSize: Int = 0

    /**
     * Quick cache of an encompassing [BoundingBox].
     */
    @Json(ignore = true) var boundingBox: BoundingBox? = null

    /**
     * The caller's list itself becomes vertices only when it is non-empty; pair points are then
     * appended after its points.
     */
    init {
        // Set in order optional constructor parameters
        if (vert != null && vert.isNotEmpty()) {
            vertices = vert
        }

        if (latLongPairs.isNotEmpty()) {
            // Odd counts are rejected before any vertex is added, e.g. five doubles throw and
            // leave vertices empty.
            if (latLongPairs.size and 0x01 != 0) {
                throw RuntimeException("Must be an even number of double values")
            }

            // Steps over indices 0, 2, 4, ..., so (lat1, lon1, lat2, lon2) yields two Points in
            // that order.
            for (pair in latLongPairs.indices step 2) {
                addVertex(Point(latLongPairs[pair], latLongPairs[pair+1]))
            }
            // Counts only the pairs, e.g. six doubles give 3, even when vert also supplied points.
            fallbackVerticesSize = latLongPairs.size / 2
        }
    }

    /**
     * A private helper to add Points.
     */
    private fun addVertex(point: Point) {
        if (vertices == null) {
            vertices = ArrayList()
        }
        vertices.add(point)
    }

    /**
     * A descendents implementation should indicate the geometry type involved.
     */
    abstract override val geometryType: String

    /**
     * Equality comparison function.  Basic implementation is that all vertices match, in order.
     */
    override fun equals(other: Any?): Boolean {
        // Any two Polygonal subclasses with the same vertices compare equal, whatever their
        // concrete type.
        if (this === other) return true
        return when (other) {
            !is Polygonal -> false
            else -> vertices.collectionEquals(other.vertices)
        }
    }

    /**
     * A non-empty vertex list always wins; the setter only changes the fallback, which shows only
     * while vertices is empty.
     */
    @Json(ignore = true)
    final override var verticesSize: Int
        get() = if (vertices.isNotEmpty()) vertices.size else fallbackVerticesSize
        set(value) { fallbackVerticesSize = value }

    /**
     * Indicate the [GeoJsonType] of [Polygonal] geometries.
     */
    abstract override fun getGeoJSONType(): GeoJsonType

    /**
     * Indicate that [Polygonal] subclasses has properties which can be stored as metadata
     * subclasses should override this method and return a HashMap containing the properties and
     * their values.
     */
    override fun getGeoJSONMetadata(geoJSONAdapter: GeoJsonTypes): Map<String, String> {
        //return metadata
        return mapOf()
    }

    /**
     * Method to set metadata properties for Polygonal subclasses.
     */
    override fun setGeoJSONMetadata(metaData: Map<String, Any>) {
    }

    /**
     * Coordinates are not produced for [Polygonal] geometries: this always throws a
     * [NullPointerException].
     * @param geoJSONAdapter [GeoJsonTypes] object from which the adapter can be retrieved
     * to be used to parse each segment.
     */
    override fun getGeoJSONCoordinates(geoJSONAdapter: GeoJsonTypes): List<Any> {

        //    Coordinates of a polygon are an array of LinearRing coordinate
        //    arrays. The first element in the array represents the exterior ring.
        val pointList = ArrayList(this.vertices)
        //ensure the last vertex equals the first vertex
        pointList.add(this.vertices[0])

        throw NullPointerException()
    }

    /**
     * Method to set coordinates properties for [Polygonal] subclasses.
     * @param geoJSONGeometryObject List that will be used to build Points in the [Polygonal]
     */
    override fun setGeoJSONCoordinates(geoJSONGeometryObject: List<Any>) {
        //    Coordinates of a polygon are an array of LinearRing coordinate
        //    arrays. The first element in the array represents the exterior ring.
        vertices = GeoJsonTypes.parser.parsePositions(geoJSONGeometryObject[0] as List<Any>) as MutableList<Point>
    }

    /**
     * Assumed valid by default.
     */
    open fun isValid(reason: ObjectHolder): Boolean = true

    /**
     * Uses vertices alone, like equals; the bounding box and fallback count play no part.
     */
    override fun hashCode(): Int {
        // Rubbish, but does at least consider the content
        return vertices.hashCode()
    }

    /**
     * Helper to set the cached bounding box.
     */
    fun setCachedBoundingBox(cachedBoundingBox: BoundingBox?) {
        // Only stores the value; nothing here recomputes it when vertices change.
        boundingBox = cachedBoundingBox
    }

    /**
     * Invokes the handler for each vertex, stopping once the handler sets the flag.
     */
    override fun enumerateVertices(handler: IPolygonal.IVertexHandler?) {
        // Starts false; the handler sets it true to stop early. A null handler fails on the first
        // vertex, and an empty list calls nothing.
        val continueFlag: ObjectHolder = ObjectHolder(false)
        // invokes the handler for Points directly:
        vertices.forEach {
            handler!!.handleVertex(it, continueFlag)
            if (continueFlag.value as Boolean)
                return
        }
    }
}
