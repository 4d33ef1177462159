/*
 * For each polygonal edge it receives, walks the box's vertices as a closed ring of segments
 * through a BoxVertexVisitor, then asks the outer walk to stop once the shared hit holder is
 * non-null.
 */
package au.com.melmeren.process.geo.metrics;

import au.com.melmeren.lang.ObjectHolder;
import au.com.melmeren.model.geo.BoundingBox;
import au.com.melmeren.model.geo.Point;
import au.com.melmeren.process.geo.functions.GeoFunctions;

class BoxEdgeVisitor implements GeoFunctions.SegmentVisitor {

    final SpatialMetrics metrics;
    final BoundingBox box;
    final ObjectHolder hit;

    public BoxEdgeVisitor(SpatialMetrics metrics, BoundingBox box, ObjectHolder hit) {
        this.metrics = metrics;
        this.box = box;
        this.hit = hit;
    }

    @Override
    public void visit(Point start, Point end, ObjectHolder stop) {
        metrics.functions.forEachSegment(this.box.getVertices(), new BoxVertexVisitor(this, start, end), true);
        stop.setValue(this.hit.getValue() != null);
    }
}
