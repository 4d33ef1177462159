/*
 * Computes distances and intersection, containment and coverage tests between points, bounding
 * boxes, circles and polygonals. The Geometry-typed distance, intersects and covers methods
 * dispatch on the runtime types of both arguments to pair-specific methods, many of which only
 * swap arguments and delegate. Edge work goes through GeoFunctions.forEachSegment with visitors
 * that write results into ObjectHolder instances shared across the walk and set a stop flag to end
 * it early. Point-in-polygonal and some box distances are abstract and come from subclasses, while
 * the bounder built from the same GeoFunctions supplies bounds for quick rejection.
 */
package au.com.melmeren.process.geo.metrics;

import au.com.melmeren.lang.ObjectHolder;
import au.com.melmeren.model.geo.BoundingBox;
import au.com.melmeren.model.geo.Circle;
import au.com.melmeren.model.geo.Geometry;
import au.com.melmeren.model.geo.IPolygonal;
import au.com.melmeren.model.geo.Point;
import au.com.melmeren.model.geo.Polygon;
import au.com.melmeren.model.geo.Polygonal;
import au.com.melmeren.lang.exception.NotSupportedException;
import au.com.melmeren.process.geo.bounder.GeometryBounder;
import au.com.melmeren.process.geo.functions.GeoFunctions;

import java.util.HashMap;
import java.util.Map;

/**
 * Spatial metrics on simple geometric shapes like points, boxes, circles and polygonals.
 */
public abstract class SpatialMetrics {

    public static Map cache = new HashMap();

    /**
     * Supplies point distance, point-to-segment distance, segment intersection and segment
     * walking; the package's visitor classes reach it through this field.
     */
    protected final GeoFunctions functions;
    /**
     * Built from functions in the constructor; its boxOf gives the bounds that polygonalsIntersect
     * and boxIntersectsPolygonal use to reject shapes before any edge test.
     */
    protected final GeometryBounder bounder;

    /**
     * Subclass-defined; polygonalsIntersect, boxIntersectsPolygonal, polygonContainsCircle and
     * circleIntersectsPolygonal all depend on it for their shape-inside-shape cases.
     */
    public abstract boolean pointInPolygonal(Point point, Polygonal polygonal);

    /**
     * Subclass-defined; distanceBoxToCircle subtracts the radius from it, and distance(Geometry,
     * Geometry) uses it for the box-then-point order.
     */
    public abstract double distanceBoxToPoint(BoundingBox box, Point point);

    public abstract double distanceBetweenBoxes(BoundingBox box, BoundingBox box2);

    /**
     * The visitors in this package read functions through the instance passed to them, so they
     * always use the same GeoFunctions as this object.
     */
    public SpatialMetrics(final GeoFunctions functions) {
        this.functions = functions;
        this.bounder = GeometryBounder.create(functions);
    }

    public double distance(Point a, Point b) {
        return this.functions.distance(a, b);
    }

    public boolean pointInBox(Point point, BoundingBox box) {
        return this.boxContainsPoint(box, point);
    }

    /**
     * Half-open test: with south 0 and north 10, a point at latitude 0 is inside and one at
     * latitude 10 is outside. pointInBox and boxHoldsPoint both defer here.
     */
    public boolean boxContainsPoint(BoundingBox box, Point point) {
        // south/west edges inclusive, north/east edges exclusive
        return point.getLatitude() >= box.getSouth() && point.getLatitude() < box.getNorth() &&
                point.getLongitude() >= box.getWest() && point.getLongitude() < box.getEast();
    }

    /**
     * Distance from the centre less the radius, floored at zero so points inside report 0; a
     * centre 5 away with radius 2 gives 3.
     */
    public double distanceToCircle(Point a, Circle b) {
        final double dist = this.distance(b.getCenter(), a);
        return Math.max(dist - b.getRadius(), 0);
    }

    /**
     * Relies on Point.equals, so intersects treats two points as meeting only when they are equal.
     */
    public boolean pointsEqual(Point a, Point b) {
        return a.equals(b);
    }

    /**
     * Smallest point-to-segment distance over the polygonal's edges, with forEachSegment's closed
     * flag set only for a Polygon. min starts as NaN so the first segment always replaces it; if
     * the visitor never runs, NaN is returned.
     */
    public double distanceToPolygonal(final Point a, final Polygonal b) {
        final ObjectHolder dist = new ObjectHolder();
        final ObjectHolder min = new ObjectHolder(Double.NaN);

        this.functions.forEachSegment(b.getVertices(), new GeoFunctions.SegmentVisitor() {
            @Override
            public void visit(Point segmentStart, Point segmentEnd, ObjectHolder stop) {
                dist.setValue(functions.distanceToSegment(a, segmentStart, segmentEnd));
                // The casts hold because min always holds a Double, starting with NaN.
                Double d = (Double) dist.getValue();
                Double m = (Double) min.getValue();
                if (Double.isNaN(m) || d < m) {
                    min.setValue(d);
                }
                // A distance of 1e-13 or less is snapped to exactly 0 and ends the walk, since no
                // later edge can be nearer.
                if ((Double) min.getValue() <= 1e-13) {
                    min.setValue(0.0);
                    stop.setValue(Boolean.TRUE);
                }
            }
        }, b instanceof Polygon);

        return (Double) min.getValue();
    }

    public boolean pointInCircle(Point point, Circle circle) {
        return this.circleContainsPoint(circle, point);
    }

    public boolean polygonalContainsPoint(Polygonal polygonal, Point point) {
        return this.pointInPolygonal(point, polygonal);
    }

    public boolean polygonalIntersectsBox(Polygonal polygonal, BoundingBox box) {
        return this.boxIntersectsPolygonal(box, polygonal);
    }

    /**
     * Strict comparisons: boxes that only share an edge, such as a.east 5 and b.west 5, do not
     * intersect.
     */
    public boolean boxesIntersect(BoundingBox a, BoundingBox b) {
        return a.getWest() < b.getEast() && a.getEast() > b.getWest() &&
                a.getSouth() < b.getNorth() && a.getNorth() > b.getSouth();
    }

    public boolean polygonalIntersectsCircle(Polygonal polygonal, Circle circle) {
        return this.circleIntersectsPolygonal(circle, polygonal);
    }

    /**
     * Uses the subclass distanceBoxToPoint to the centre, less the radius, floored at zero.
     */
    public double distanceBoxToCircle(BoundingBox a, Circle b) {
        return Math.max(0, this.distanceBoxToPoint(a, b.getCenter()) - b.getRadius());
    }

    /**
     * Three stages in order: bounds rejection, an edge-crossing walk through PolygonEdgeVisitor
     * sharing hit, then vertex containment checks, which catch a shape lying wholly inside the
     * other with no crossing edges.
     */
    public boolean polygonalsIntersect(final Polygonal polygonal, final Polygonal polygonal2) {
        // the bounds must overlap before any edge can
        if (!this.boxesIntersect(this.bounder.boxOf(polygonal), this.bounder.boxOf(polygonal2))) {
            return false;
        }

        final ObjectHolder hit = new ObjectHolder();
        // Whether the first shape is a Polygon; it sets the closing edge in the crossing walk and
        // decides whether the first shape can be tested as a container.
        final boolean closed = polygonal instanceof Polygon;

        // look for crossing edges
        this.functions.forEachSegment(polygonal.getVertices(), new PolygonEdgeVisitor(this, polygonal2, hit), closed);
        // The visitors leave the last intersection result in hit, so non-null here means a
        // crossing was found and the walk was asked to stop on it.
        boolean intersects = hit.getValue() != null;

        // no crossing edges, one shape may still lie inside the other
        if (!intersects && closed) {
            for (Point p : polygonal2.getVertices()) {
                if (this.pointInPolygonal(p, polygonal)) {
                    intersects = true;
                    break;
                }
            }
        }

        // The reverse check, the first shape lying inside polygonal2, applies only when polygonal2
        // is a Polygon; it returns directly instead of setting intersects.
        if (!intersects && polygonal2 instanceof Polygon) {
            for (Point p : polygonal.getVertices()) {
                if (this.pointInPolygonal(p, polygonal2)) {
                    return true;
                }
            }
        }

        return intersects;
    }

    /**
     * Minimum over two passes that share min: each box corner against each polygonal edge, then
     * each polygonal vertex against each box edge. Because min is shared, the second pass starts
     * from the first pass's best value.
     */
    public double distanceBoxToPolygonal(final BoundingBox box, final Polygonal polygonal) {
        final ObjectHolder min = new ObjectHolder(Double.NaN);

        // box vertices against polygonal edges
        this.functions.forEachSegment(polygonal.getVertices(), new GeoFunctions.SegmentVisitor() {
            @Override
            public void visit(final Point segmentStart, final Point segmentEnd, ObjectHolder stop) {
                // For each polygonal edge every box corner is measured; a minimum at or below
                // 1e-13 stops the corner loop and then the edge walk.
                box.enumerateVertices(new IPolygonal.IVertexHandler() {
                    @Override
                    public void handleVertex(Point vertex, ObjectHolder vertexStop) {
                        double d = functions.distanceToSegment(vertex, segmentStart, segmentEnd);
                        if (Double.isNaN((Double) min.getValue()) || d < (Double) min.getValue()) {
                            min.setValue(d);
                        }
                        // Unlike distanceToPolygonal, a value at or below 1e-13 is returned as it
                        // is, not snapped to 0.
                        vertexStop.setValue((Double) min.getValue() <= 1e-13);
                    }
                });
                stop.setValue((Double) min.getValue() <= 1e-13);
            }
        }, polygonal instanceof Polygon);

        // polygonal vertices against box edges
        this.functions.forEachSegment(box.getVertices(), new GeoFunctions.SegmentVisitor() {
            @Override
            public void visit(final Point segmentStart, final Point segmentEnd, ObjectHolder stop) {
                polygonal.enumerateVertices(new IPolygonal.IVertexHandler() {
                    @Override
                    public void handleVertex(Point vertex, ObjectHolder vertexStop) {
                        double d = functions.distanceToSegment(vertex, segmentStart, segmentEnd);
                        if (Double.isNaN((Double) min.getValue()) || d < (Double) min.getValue()) {
                            min.setValue(d);
                        }
                        vertexStop.setValue((Double) min.getValue() <= 1e-13);
                    }
                });
                stop.setValue((Double) min.getValue() <= 1e-13);
            }
        }, true);

        // NaN if neither pass visited any segment.
        return (Double) min.getValue();
    }

    public double distanceCircleToPoint(Circle circle, Point point) {
        return this.distanceToCircle(point, circle);
    }

    /**
     * Dispatches on both runtime types. The checks are not exclusive, so if an argument matches
     * more than one type the last matching branch sets the result; pairs with no branch return -1.
     */
    public double distance(final Geometry a, Geometry b) {
        double result = -1;

        // point to point, bound, circle and polygon
        if (a instanceof Point && b instanceof Point)
            result = this.distance((Point) a, (Point) b);

        // Point-then-box uses the abstract distancePointToBox, separate from distanceBoxToPoint
        // used for the box-then-point order.
        if (a instanceof Point && b instanceof BoundingBox)
            result = this.distancePointToBox((Point) a, (BoundingBox) b);

        if (a instanceof Point && b instanceof Circle)
            result = this.distanceToCircle((Point) a, (Circle) b);

        if (a instanceof Point && b instanceof Polygonal)
            result = this.distanceToPolygonal((Point) a, (Polygonal) b);

        // bound with point, bound, circle and polygon
        if (a instanceof BoundingBox && b instanceof Point)
            result = this.distanceBoxToPoint((BoundingBox) a, (Point) b);
        if (a instanceof BoundingBox && b instanceof BoundingBox)
            result = this.distanceBetweenBoxes((BoundingBox) a, (BoundingBox) b);
        if (a instanceof BoundingBox && b instanceof Circle)
            result = this.distanceBoxToCircle((BoundingBox) a, (Circle) b);
        if (a instanceof BoundingBox && b instanceof Polygonal)
            result = this.distanceBoxToPolygonal((BoundingBox) a, (Polygonal) b);

        //circle to point, box, circle and polygon
        if (a instanceof Circle && b instanceof Point)
            result = this.distanceCircleToPoint((Circle) a, (Point) b);
        if (a instanceof Circle && b instanceof BoundingBox)
            result = this.distanceCircleToBox((Circle) a, (BoundingBox) b);
        if (a instanceof Circle && b instanceof Circle)
            result = this.distanceBetweenCircles((Circle) a, (Circle) b);
        if (a instanceof Circle && b instanceof Polygonal)
            result = this.distanceCircleToPolygonal((Circle) a, (Polygonal) b);

        //polygon to point, bound, circle and polygon
        if (a instanceof Polygonal && b instanceof Point)
            result = this.distancePolygonalToPoint((Polygonal) a, (Point) b);
        if (a instanceof Polygonal && b instanceof BoundingBox)
            result = this.distancePolygonalToBox((Polygonal) a, (BoundingBox) b);
        if (a instanceof Polygonal && b instanceof Circle)
            result = this.distancePolygonalToCircle((Polygonal) a, (Circle) b);
        if (a instanceof Polygonal && b instanceof Polygonal)
            result = this.distanceBetweenPolygonals((Polygonal) a, (Polygonal) b);

        return result;
    }

    public double distanceCircleToBox(Circle a, BoundingBox b) {
        return this.distanceBoxToCircle(b, a);
    }

    /**
     * Gap between the circles' rims, floored at 0: centres 10 apart with radii 3 and 4 give 3, and
     * overlapping circles give 0.
     */
    public double distanceBetweenCircles(Circle a, Circle b) {
        final double m = this.distance(a.getCenter(), b.getCenter());
        return Math.max(0, m - (b.getRadius() + a.getRadius()));
    }

    public boolean boxHoldsPoint(BoundingBox box, Point point) {
        return this.boxContainsPoint(box, point);
    }

    public double distanceCircleToPolygonal(Circle circle, Polygonal polygonal) {
        return this.distancePolygonalToCircle(polygonal, circle);
    }

    /**
     * Inclusive on every side, so a box contains itself.
     */
    public boolean boxContainsBox(BoundingBox a, BoundingBox b) {
        return a.getSouth() <= b.getSouth() && a.getNorth() >= b.getNorth()
                && a.getEast() >= b.getEast() && a.getWest() <= b.getWest();
    }

    public double distancePolygonalToPoint(Polygonal polygonal, Point point) {
        return this.distanceToPolygonal(point, polygonal);
    }

    /**
     * Tests in order: empty gives false, a single vertex uses the point test, any vertex in the
     * box gives true, disjoint bounds give false, then crossing edges through BoxEdgeVisitor, and
     * last a box corner inside a Polygon. Each step covers a case the earlier ones miss.
     */
    public boolean boxIntersectsPolygonal(final BoundingBox box, final Polygonal polygonal) {
        final ObjectHolder hit = new ObjectHolder();

        // No vertices: returns false before any bounds or edge work.
        if (polygonal.getVerticesSize() == 0)
            return false;
        // A one-vertex polygonal is treated as a point under the half-open box test.
        if (polygonal.getVerticesSize() == 1) //shortcut for a point
            return this.boxContainsPoint(box, polygonal.getVertices().get(0));

        //check if any vertices inside box
        boolean vertexInside = false;
        for (Point p : polygonal.getVertices()) {
            if (this.boxContainsPoint(box, p)) {
                vertexInside = true;
                break;
            }
        }

        if (false == vertexInside) {
            // check intersection of polygonal with bound, easier
            if (!this.boxesIntersect(box, this.bounder.boxOf(polygonal))) {
                return false;
            }

            // do the harder check for crossing edges
            this.functions.forEachSegment(polygonal.getVertices(), new BoxEdgeVisitor(this, box, hit), polygonal instanceof Polygon);
        } else {
            // Any vertex inside the box is enough; hit only needs a non-null value to count.
            hit.setValue(true);
        }

        //if still no collision, check if box completely inside polygon
        if (hit.getValue() == null && polygonal instanceof Polygon) {
            // With no vertex inside and no crossing edge, the box can still lie wholly inside a
            // Polygon, which any box corner lying in it shows.
            for (Point p : box.getVertices()) {
                if (this.pointInPolygonal(p, (Polygon) polygonal)) {
                    return true;
                }
            }
        }

        // hit is non-null after a crossing edge or after a vertex was found inside the box.
        return (hit.getValue() != null);
    }

    public double distancePolygonalToBox(Polygonal polygonal, BoundingBox box) {
        return this.distanceBoxToPolygonal(box, polygonal);
    }

    /**
     * Distance from the centre to the nearest edge, less the radius, floored at 0: a centre 7 from
     * the nearest edge with radius 2 gives 5.
     */
    public double distancePolygonalToCircle(Polygonal polygonal, Circle circle) {
        final double dist = this.distanceToPolygonal(circle.getCenter(), polygonal);
        return Math.max(0, dist - circle.getRadius());
    }

    /**
     * True when the circle lies inside the box: the centre must pass the half-open box test and
     * each of the four box edges must be at least radius from the centre. covers uses it for
     * box-then-circle pairs.
     */
    public boolean boxWithinCircle(BoundingBox a, Circle b) {
        // the circle's centre must lie inside the box
        if (this.boxHoldsPoint(a, b.getCenter())) {
            final BoundingBox area = a;
            // Corners for the edge ring north-west, north-east, south-east, south-west and back;
            // the other two corners come from the box's own getters.
            final Point nw = new Point(area.getNorth(), area.getWest());
            final Point se = new Point(area.getSouth(), area.getEast());

            final Circle circle = b;
            final Point center = circle.getCenter();
            final double radius = circle.getRadius();

            // no edge of the box may come closer to the centre than the radius
            if (this.functions.distanceToSegment(center, nw, area.getNorthEast()) >= radius &&
                    this.functions.distanceToSegment(center, area.getNorthEast(), se) >= radius &&
                    this.functions.distanceToSegment(center, se, area.getSouthWest()) >= radius &&
                    this.functions.distanceToSegment(center, area.getSouthWest(), nw) >= radius) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same two-pass scheme as distanceBoxToPolygonal: vertices of each shape against edges of the
     * other, sharing min, with each closing edge following that shape's Polygon type. A value at
     * or below 1e-13 ends each pass early but is not snapped to 0.
     */
    public double distanceBetweenPolygonals(final Polygonal polygonal, final Polygonal polygonal2) {
        final ObjectHolder min = new ObjectHolder(Double.NaN);

        // vertices of the second against edges of the first
        this.functions.forEachSegment(polygonal.getVertices(), new GeoFunctions.SegmentVisitor() {
            @Override
            public void visit(final Point segmentStart, final Point segmentEnd, ObjectHolder stop) {
                polygonal2.enumerateVertices(new IPolygonal.IVertexHandler() {
                    @Override
                    public void handleVertex(Point vertex, ObjectHolder vertexStop) {
                        double d = functions.distanceToSegment(vertex, segmentStart, segmentEnd);
                        if (Double.isNaN((Double) min.getValue()) || d < (Double) min.getValue()) {
                            min.setValue(d);
                        }
                        vertexStop.setValue((Double) min.getValue() <= 1e-13);
                    }
                });
                stop.setValue((Double) min.getValue() <= 1e-13);
            }
        }, polygonal instanceof Polygon);

        // vertices of the first against edges of the second
        this.functions.forEachSegment(polygonal2.getVertices(), new GeoFunctions.SegmentVisitor() {
            @Override
            public void visit(final Point segmentStart, final Point segmentEnd, ObjectHolder stop) {
                polygonal.enumerateVertices(new IPolygonal.IVertexHandler() {
                    @Override
                    public void handleVertex(Point vertex, ObjectHolder vertexStop) {
                        double d = functions.distanceToSegment(vertex, segmentStart, segmentEnd);
                        if (Double.isNaN((Double) min.getValue()) || d < (Double) min.getValue()) {
                            min.setValue(d);
                        }
                        vertexStop.setValue((Double) min.getValue() <= 1e-13);
                    }
                });
                stop.setValue((Double) min.getValue() <= 1e-13);
            }
        }, polygonal2 instanceof Polygon);

        return (Double) min.getValue();
    }

    public boolean polygonContainsPoint(Polygon polygon, Point point) {
        return this.pointInPolygonal(point, polygon);
    }

    public boolean polygonContainsBox(Polygon polygon, BoundingBox box) {
        throw new NotSupportedException();
    }

    /**
     * True only when the centre is inside the polygon and every edge stays strictly farther than
     * the radius; an edge at exactly radius distance counts as touching and gives false.
     */
    public boolean polygonContainsCircle(Polygon polygon, final Circle circle) {
        final ObjectHolder touches = new ObjectHolder(Boolean.FALSE);

        if (this.polygonContainsPoint(polygon, circle.getCenter())) {
            // the circle fits if no edge comes within its radius
            this.functions.forEachSegment(polygon.getVertices(), new GeoFunctions.SegmentVisitor() {
                @Override
                public void visit(Point segmentStart, Point segmentEnd, ObjectHolder stop) {
                    touches.setValue(functions.distanceToSegment(circle.getCenter(), segmentStart, segmentEnd) <= circle.getRadius());
                    // The walk is asked to stop at the first touching edge so that later edges do
                    // not overwrite touches with false.
                    stop.setValue((Boolean) touches.getValue());
                }
            }, true);

            // touches is still false when no edge came within the radius.
            if (!(Boolean) touches.getValue()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Inclusive: a point exactly radius away is contained. circleCoversPoint and pointInCircle
     * defer here.
     */
    public boolean circleContainsPoint(Circle circle, Point point) {
        return this.distance(circle.getCenter(), point) <= circle.getRadius();
    }

    public boolean boxContainsPolygonal(BoundingBox box, Polygonal polygonal) {
        throw new NotSupportedException();
    }

    public boolean circleIntersectsBox(Circle circle, BoundingBox box) {
        return this.boxIntersectsCircle(box, circle);
    }

    public boolean polygonContainsPolygonal(Polygon polygon, Polygonal polygonal) {
        throw new NotSupportedException();
    }

    public boolean circleCoversPoint(Circle circle, Point point) {
        return this.circleContainsPoint(circle, point);
    }

    /**
     * Strict: circles whose centres are exactly r0 + r1 apart, such as 10 apart with radii 4 and
     * 6, do not intersect, while boxIntersectsCircle counts an edge at exactly the radius as
     * touching.
     */
    public boolean circleIntersectsCircle(Circle circle1, Circle circle2) {
        final double dst = this.distance(circle1.getCenter(), circle2.getCenter());
        final double r0 = circle1.getRadius();
        final double r1 = circle2.getRadius();

        return (dst < r1 + r0);
    }

    /**
     * Covers when all four corners lie within the radius, inclusive; the corners are built from
     * the box's edge values.
     */
    public boolean circleCoversBox(Circle circle, BoundingBox box) {
        final BoundingBox area = box;
        final Point nw = new Point(area.getNorth(), area.getWest());
        final Point se = new Point(area.getSouth(), area.getEast());
        final Point ne = new Point(area.getNorth(), area.getEast());
        final Point sw = new Point(area.getSouth(), area.getWest());

        final Point center = circle.getCenter();
        final double radius = circle.getRadius();

        //every corner must be inside the circle
        return this.functions.distance(center, nw) <= radius &&
                this.functions.distance(center, se) <= radius &&
                this.functions.distance(center, ne) <= radius &&
                this.functions.distance(center, sw) <= radius;
    }

    /**
     * A Polygon holding the centre intersects outright. Otherwise, including for a polygonal that
     * is not a Polygon, some edge must come within the radius, inclusive, and the walk stops on
     * the first such edge so hit is not reset to false.
     */
    public boolean circleIntersectsPolygonal(final Circle circle, Polygonal polygonal) {
        final ObjectHolder hit = new ObjectHolder(Boolean.FALSE);

        if (polygonal instanceof Polygon && this.polygonalContainsPoint((Polygon) polygonal, circle.getCenter())) {
            hit.setValue(Boolean.TRUE);
        } else {
            // otherwise some edge must come within the radius
            this.functions.forEachSegment(polygonal.getVertices(), new GeoFunctions.SegmentVisitor() {
                @Override
                public void visit(Point segmentStart, Point segmentEnd, ObjectHolder stop) {
                    double d = functions.distanceToSegment(circle.getCenter(), segmentStart, segmentEnd);
                    hit.setValue(d <= circle.getRadius());
                    stop.setValue((Boolean) hit.getValue());
                }
            }, polygonal instanceof Polygon);
        }

        return (Boolean) hit.getValue();
    }

    /**
     * Same dispatch scheme as distance: the last matching branch wins and unmatched pairs give
     * false. Point-point uses equality, box-point the half-open test, circle-point the inclusive
     * radius test.
     */
    public boolean intersects(Geometry first, Geometry second) {
        boolean intersects = false;
        if (first instanceof Point && second instanceof Point)
            intersects = this.pointsEqual((Point) first, (Point) second);

        if (first instanceof Point && second instanceof BoundingBox)
            intersects = this.pointInBox((Point) first, (BoundingBox) second);

        if (first instanceof Point && second instanceof Circle)
            intersects = this.pointInCircle((Point) first, (Circle) second);

        if (first instanceof Point && second instanceof Polygonal)
            intersects = this.pointInPolygonal((Point) first, (Polygonal) second);

        if (first instanceof BoundingBox && second instanceof Point)
            intersects = this.boxContainsPoint((BoundingBox) first, (Point) second);

        if (first instanceof BoundingBox && second instanceof BoundingBox)
            intersects = this.boxesIntersect((BoundingBox) first, (BoundingBox) second);

        if (first instanceof BoundingBox && second instanceof Circle)
            intersects = this.boxIntersectsCircle((BoundingBox) first, (Circle) second);

        if (first instanceof BoundingBox && second instanceof Polygonal)
            intersects = this.boxIntersectsPolygonal((BoundingBox) first, (Polygonal) second);

        if (first instanceof Circle && second instanceof Point)
            intersects = this.circleContainsPoint((Circle) first, (Point) second);

        if (first instanceof Circle && second instanceof BoundingBox)
            intersects = this.circleIntersectsBox((Circle) first, (BoundingBox) second);

        if (first instanceof Circle && second instanceof Circle)
            intersects = this.circleIntersectsCircle((Circle) first, (Circle) second);

        if (first instanceof Circle && second instanceof Polygonal)
            intersects = this.circleIntersectsPolygonal((Circle) first, (Polygonal) second);

        if (first instanceof Polygonal && second instanceof Point)
            intersects = this.polygonalContainsPoint((Polygonal) first, (Point) second);

        if (first instanceof Polygonal && second instanceof BoundingBox)
            intersects = this.polygonalIntersectsBox((Polygonal) first, (BoundingBox) second);

        if (first instanceof Polygonal && second instanceof Circle)
            intersects = this.polygonalIntersectsCircle((Polygonal) first, (Circle) second);

        if (first instanceof Polygonal && second instanceof Polygonal)
            intersects = this.polygonalsIntersect((Polygonal) first, (Polygonal) second);

        return intersects;
    }

    /**
     * Inclusive: c2 fits when its far rim, distance plus its radius, does not pass the container's
     * radius; container radius 10, c2 radius 3 and centres 7 apart give 10 ≤ 10, so true.
     */
    public boolean circleCoversCircle(Circle container, Circle c2) {
        double distance = this.functions.distance(container.getCenter(), c2.getCenter());

        if ( c2.getRadius() + distance <= container.getRadius() ) {

            return true;
        }

        return false;
    }

    public boolean circleCoversPolygonal(Circle circle, Polygonal polygonal) {
        throw new NotSupportedException();
    }

    /**
     * Intersects when the centre lies in the box or any edge is within the radius, inclusive. The
     * edge test also catches a box lying wholly inside the circle, since its edges are then within
     * the radius.
     */
    public boolean boxIntersectsCircle(BoundingBox a, Circle b) {
        final Point nw = new Point(a.getNorth(), a.getWest());
        final Point se = new Point(a.getSouth(), a.getEast());
        final Point center = b.getCenter();
        final double radius = b.getRadius();

        // circle centre inside the box, escape early
        if (this.boxContainsPoint(a, center)) {
            return true;
        }

        if (this.functions.distanceToSegment(center, nw, a.getNorthEast()) <= radius ||
                this.functions.distanceToSegment(center, a.getNorthEast(), se) <= radius ||
                this.functions.distanceToSegment(center, se, a.getSouthWest()) <= radius ||
                this.functions.distanceToSegment(center, a.getSouthWest(), nw) <= radius) {
            return true;
        }
        return false;
    }

    /**
     * Dispatch for a covering b. Only a box, a circle or a Polygon can be the covering shape; a
     * point or a polygonal that is not a Polygon as a leaves false, as does any pair with no
     * branch, and the last matching branch wins.
     */
    public boolean covers(Geometry a, Geometry b) {
        boolean covers = false;

        if (a instanceof BoundingBox && b instanceof Point)
            covers = this.boxHoldsPoint((BoundingBox) a, (Point) b);

        if (a instanceof BoundingBox && b instanceof BoundingBox)
            covers = this.boxContainsBox((BoundingBox) a, (BoundingBox) b);

        if (a instanceof BoundingBox && b instanceof Circle)
            covers = this.boxWithinCircle((BoundingBox) a, (Circle) b);

        if (a instanceof BoundingBox && b instanceof Polygonal)
            covers = this.boxContainsPolygonal((BoundingBox) a, (Polygonal) b);

        if (a instanceof Circle && b instanceof Point)
            covers = this.circleCoversPoint((Circle) a, (Point) b);

        if (a instanceof Circle && b instanceof BoundingBox)
            covers = this.circleCoversBox((Circle) a, (BoundingBox) b);

        if (a instanceof Circle && b instanceof Circle)
            covers = this.circleCoversCircle((Circle) a, (Circle) b);

        if (a instanceof Circle && b instanceof Polygonal)
            covers = this.circleCoversPolygonal((Circle) a, (Polygonal) b);

        //point, bound, circle and polygon for polygon
        if (a instanceof Polygon && b instanceof Point)
            covers = this.polygonContainsPoint((Polygon) a, (Point) b);

        if (a instanceof Polygon && b instanceof BoundingBox)
            covers = this.polygonContainsBox((Polygon) a, (BoundingBox) b);

        if (a instanceof Polygon && b instanceof Circle)
            covers = this.polygonContainsCircle((Polygon) a, (Circle) b);

        if (a instanceof Polygon && b instanceof Polygonal)
            covers = this.polygonContainsPolygonal((Polygon) a, (Polygonal) b);

        return covers;
    }

    /**
     * Subclass-defined; used by distance(Geometry, Geometry) for point-then-box pairs, separate
     * from distanceBoxToPoint.
     */
    public abstract double distancePointToBox(Point a, BoundingBox b);
}
