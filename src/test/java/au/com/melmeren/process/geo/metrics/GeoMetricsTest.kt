/*
 * Checks GeoMetrics' point-in-fence test and its distances in metres for circle and polygon
 * fences, and that the distance between bounding boxes is the same in either argument order.
 */
package au.com.melmeren.process.geo.metrics

import au.com.melmeren.application.model.geo.Fence
import au.com.melmeren.model.geo.BoundingBox
import au.com.melmeren.model.geo.Circle
import au.com.melmeren.model.geo.Point
import au.com.melmeren.model.geo.Polygon
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class GeoMetricsTest {
    private val metrics = GeoMetrics()
    /**
     * The length in metres of one degree of arc on a sphere of radius 6 371 km, used to place test
     * points a given distance away.
     */
    private val metresPerDegree = 111194.93

    @Test
    fun positionInsideAndOutsideACircleFence() {
        val fence = Fence(name = "cafe", geometry = Circle(Point(-37.8136, 144.9631), 100.0))
        val inside = Point(-37.8136 + 50 / metresPerDegree, 144.9631)
        // A point 50 m north of the centre lies inside the 100 m radius, and one 300 m north is
        // 200 m beyond the edge.
        val outside = Point(-37.8136 + 300 / metresPerDegree, 144.9631)

        assertTrue(metrics.intersects(inside, fence.geometry))
        assertEquals(0.0, metrics.distance(inside, fence.geometry), 1e-9)
        assertFalse(metrics.intersects(outside, fence.geometry))
        assertEquals(200.0, metrics.distance(outside, fence.geometry), 0.5)
    }

    @Test
    fun positionInsideAndOutsideAPolygonFence() {
        val square = Polygon(mutableListOf(Point(0.0, 0.0), Point(0.0, 0.01), Point(0.01, 0.01), Point(0.01, 0.0)))
        val fence = Fence(name = "square", geometry = square)

        assertTrue(metrics.intersects(Point(0.005, 0.005), fence.geometry))
        assertFalse(metrics.intersects(Point(0.005, 0.02), fence.geometry))
        // 0.01 degree east of the east edge, on the equator
        assertEquals(0.01 * metresPerDegree, metrics.distance(Point(0.005, 0.02), fence.geometry), 0.5)
    }

    @Test
    fun boxesThatCrossAreAtZeroEitherWayRound() {
        val wide = BoundingBox(1.0, 3.0, 0.0, 0.0)
        val tall = BoundingBox(2.0, 2.0, -1.0, 1.0)
        assertEquals(0.0, metrics.distance(wide, tall), 0.0)
        assertEquals(0.0, metrics.distance(tall, wide), 0.0)
        val apart = BoundingBox(1.0, 6.0, 0.0, 5.0)
        // Compared in both orders, so a distance that depended on argument order would fail.
        assertEquals(metrics.distance(wide, apart), metrics.distance(apart, wide), 1e-6)
    }
}
