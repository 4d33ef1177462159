/*
 * Inner step of the box crossing test: it keeps one polygonal edge and, for each box edge visited,
 * stores their intersection in the edge visitor's hit holder; a non-null result asks the walk to
 * stop, so the first crossing stays recorded.
 */
package au.com.melmeren.process.geo.metrics;

import au.com.melmeren.lang.ObjectHolder;
import au.com.melmeren.model.geo.Point;
import au.com.melmeren.process.geo.functions.GeoFunctions;

class BoxVertexVisitor implements GeoFunctions.SegmentVisitor {

    final BoxEdgeVisitor edgeVisitor;
    final Point start;
    final Point end;

    public BoxVertexVisitor(BoxEdgeVisitor edgeVisitor, Point start, Point end) {
        this.edgeVisitor = edgeVisitor;
        this.start = start;
        this.end = end;
    }

    @Override
    public void visit(Point start, Point end, ObjectHolder stop) {

        edgeVisitor.hit.setValue(edgeVisitor.metrics.functions.intersection(this.start, this.end, start, end));
        stop.setValue(edgeVisitor.hit.getValue() != null);
    }
}
