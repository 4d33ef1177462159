package au.com.melmeren.process.geo.functions;

import au.com.melmeren.lang.ObjectHolder;
import au.com.melmeren.model.geo.Point;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Geometry calculation functions for latitude/longitude coordinates.
 */
public abstract class GeoFunctions {

	private static final Map cache = new HashMap();

	/**
	 * Kind of position of a point relative to a line segment - this is used to see if a perpendicular to the line segment
	 * lies on a point on the line segment (hence 'Perpendicular') or somewhere outside of it (before or after). This allows
	 * you to test if a perpendicular intercepts the line segment.
	 */
	public enum SegmentPosition {
		BeforeSegment, Perpendicular, AfterSegment
	};

	/**
	 * Visitor for processing line segments.
	 */
	public interface SegmentVisitor {

		/**
		 * Visit a line segment. The point <code>a</code> is followed by the point <code>b</code>. If the last segment
		 * includes the start of the line then the second point of the segment is the start of the line.
		 * 
		 * @param a
		 *            first point of the line segment.
		 * @param b
		 *            second point of the line segment.
		 * @param continueHolder
		 *            set this value true to stop processing any further segments.
		 */
		void visit(Point a, Point b, ObjectHolder continueHolder);
	}

	/**
	 * Compute the shortest distance, in meters, from a point to a line segment.
	 * 
	 * @param point
	 *            the point to measure distance from.
	 * @param segmentStartPoint
	 *            the start point of the line segment.
	 * @param segmentEndPoint
	 *            the end point of the line segment.
	 * @return the distance, in meters, from the point to the line segment.
	 */
	public abstract double distanceToSegment(Point point, Point segmentStartPoint, Point segmentEndPoint);

	/**
	 * Compute the distance, in meters, between two points.
	 * 
	 * @param a
	 *            first point.
	 * @param b
	 *            second point.
	 * @return the distance, in meters, between the two points.
	 */
	public abstract double distance(Point a, Point b);

	/**
	 * Calculate the intersection of two line segments AB and CD.
	 * 
	 * @param a
	 *            point A.
	 * @param b
	 *            point B in segment AB.
	 * @param c
	 *            point C.
	 * @param d
	 *            point D in segment CD.
	 * @return the intersection of the line segments or null if there isn't one.
	 */
	public abstract Point intersection(Point a, Point b, Point c, Point d);

	/**
	 * Calculate a projected or offset point from a source point.
	 * 
	 * @param point
	 *            source point.
	 * @param bearingInRadians
	 *            the bearing in radians from the source point. This cannot be given in degrees / milli degrees.
	 * @param meters
	 *            how far to move the point from the source.
	 * @return new projected point.
	 */
	public abstract Point offset(Point point, double bearingInRadians, double meters);

	/**
	 * Iterate over the line segments of a poly-line (including polygons).
	 * 
	 * @param points
	 *            list of vertices.
	 * @param visitor
	 *            visitor interface.
	 * @param isPolygon
	 *            whether the point's should be treated as a closed polygon or a poly line.
	 */
	public void forEachSegment(final List points, final SegmentVisitor visitor, final boolean isPolygon) {
		// Starts FALSE. A visitor sets it TRUE to stop iterating, and that also skips the closing
		// segment.
		final ObjectHolder continueHolder = new ObjectHolder(Boolean.FALSE);
		Point lastPoint = null;
		Point firstPoint = null;
		Iterator i;
		Point point;
		// lastPoint trails point by one, so each visit gets two consecutive vertices. n vertices
		// give n-1 open segments.
		for (i = points.iterator(); i.hasNext(); lastPoint = point) {
			point = (Point) i.next();
			// The first vertex only seeds firstPoint, because there is no segment yet.
			if (firstPoint == null) {
				firstPoint = point;
			} else {
				visitor.visit(lastPoint, point, continueHolder);
			}
			if (((Boolean) continueHolder.getValue()).booleanValue()) {
				// Break skips the loop update, so lastPoint is set here by hand.
				lastPoint = point;
				break;
			}
		}

		// The closing segment from last back to first is visited only for polygons that have at
		// least one vertex and were not stopped. A single vertex gives one visit from the point to
		// itself, and an empty list gives none.
		if (isPolygon && null != firstPoint && null != lastPoint && !((Boolean) continueHolder.getValue()).booleanValue()) {
			visitor.visit(lastPoint, firstPoint, continueHolder);
		}
	}

}
