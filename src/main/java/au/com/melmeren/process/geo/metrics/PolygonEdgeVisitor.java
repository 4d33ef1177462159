/*
 * Outer step of the polygonal crossing test, fed edges of the first shape: for each one it walks
 * the second shape's vertices through a PolygonVertexVisitor, as a closed ring only when that
 * shape is a Polygon, and asks to stop once the shared hit is non-null.
 */
package au.com.melmeren.process.geo.metrics;

import au.com.melmeren.lang.ObjectHolder;
import au.com.melmeren.model.geo.Point;
import au.com.melmeren.model.geo.Polygon;
import au.com.melmeren.model.geo.Polygonal;
import au.com.melmeren.process.geo.functions.GeoFunctions;

class PolygonEdgeVisitor implements GeoFunctions.SegmentVisitor {

    final SpatialMetrics metrics;
    final Polygonal polygonal;
    final ObjectHolder hit;

    public PolygonEdgeVisitor(SpatialMetrics metrics, Polygonal polygonal, ObjectHolder hit) {
        this.metrics = metrics;
        this.polygonal = polygonal;
        this.hit = hit;
    }

    @Override
    public void visit(Point start, Point end, ObjectHolder stop) {
        metrics.functions.forEachSegment(this.polygonal.getVertices(), new PolygonVertexVisitor(this, start, end), this.polygonal instanceof Polygon);
        stop.setValue(this.hit.getValue() != null);
    }
}
