package au.com.melmeren.process.geo.collection

import au.com.melmeren.model.geo.Geometry
import au.com.melmeren.point.net.engine.SdkLogger
import au.com.melmeren.process.geo.metrics.SpatialMetrics
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.abs

/**
 * Holds geometries in a copy-on-write list and answers spatial queries over them, combining the
 * injected SpatialMetrics with an optional GeometryFilter that every query applies to each
 * candidate. Adds and clears may run while a query iterates, because each loop walks a snapshot of
 * the list.
 */
open class GeometryCollection(private val metrics: SpatialMetrics) : Iterable<Geometry> {


    private val geometries = CopyOnWriteArrayList<Geometry>()
    private var filter: GeometryFilter? = null


    open fun add(geometry: Geometry) {
        geometries.add(geometry)
    }


    open fun addAll(collection: Collection<Geometry>) {
        geometries.addAll(collection)
    }


    /**
     * Returns null, not an empty collection, when no accepted geometry intersects; the list is
     * created on the first match, and each match is logged when a logger is given.
     */
    open fun intersecting(geometry: Geometry, logger: SdkLogger?): Collection<Geometry>? {
        var intersected: MutableCollection<Geometry>? = null
        for (g in geometries) {
            if (metrics.intersects(g, geometry) && accepts(g)) {
                if (intersected == null) {
                    intersected = ArrayList()
                }

                logger?.log("Intersected geometry: $g", true, true)

                intersected.add(g)
            }
        }
        return intersected
    }


    open fun setFilter(filter: GeometryFilter?) {
        this.filter = filter
    }


    /**
     * The first accepted geometry sets the baseline and later ones replace it only if strictly
     * closer, so ties keep the earlier one; distances compare by absolute value, and null means
     * nothing was accepted.
     */
    open fun nearest(geometry: Geometry): Geometry? {
        var firstResult = true
        var distance = 0.0
        var nearest: Geometry? = null
        for (g in geometries) {
            val nextDist = abs(metrics.distance(g, geometry))
            if ((firstResult || nextDist < distance) && accepts(g)) {
                firstResult = false
                distance = nextDist
                nearest = g
            }
        }
        return nearest
    }


    open fun within(geometry: Geometry): Collection<Geometry> {
        // The HashSet drops duplicates by equals, unlike intersecting, which keeps every matching
        // entry.
        val encompassed = HashSet<Geometry>()
        for (g in geometries) {
            if (metrics.covers(g, geometry) && accepts(g)) encompassed.add(g)
        }
        return encompassed
    }


    open fun clear() {
        geometries.clear()
    }


    /**
     * The iterator walks a snapshot taken at this call and does not support remove.
     */
    override fun iterator(): Iterator<Geometry> {
        return geometries.iterator()
    }


    open fun size(): Int {
        return geometries.size
    }


    private fun accepts(geometry: Geometry): Boolean {
        // With no filter set, every geometry is accepted.
        return if (filter == null) true else filter!!.accept(geometry)
    }


}
