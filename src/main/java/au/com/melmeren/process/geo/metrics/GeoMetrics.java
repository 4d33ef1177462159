package au.com.melmeren.process.geo.metrics;

import au.com.melmeren.model.geo.BoundingBox;
import au.com.melmeren.model.geo.LineString;
import au.com.melmeren.model.geo.Point;
import au.com.melmeren.model.geo.Polygon;
import au.com.melmeren.model.geo.Polygonal;
import au.com.melmeren.process.geo.bounder.GeometryBounder;
import au.com.melmeren.process.geo.functions.SphericalGeoFunctions;

import java.util.List;

/**
 * Metrics function class for geographic point sets (latitude/longitude co-ordinates pairs) - the latitude/longitude
 * co-ordinates are resolved in a Cartesian manner. Measurements give results in meters.
 */
public final class GeoMetrics extends SpatialMetrics {

	/**
	 * Create function instance.
	 */
	public GeoMetrics() {
		// Distances come out in meters through haversine, while containment compares raw degree
		// coordinates.
		super(new SphericalGeoFunctions());
	}

	@Override
	public boolean pointInPolygonal(final Point point, final Polygonal polygonal) {

		boolean result = false;

		if (polygonal instanceof LineString) {
			/*
			 * A point is never inside a line string.
			 */
			return false;
		}

		if (polygonal instanceof Polygon) {
			final Polygon polygon = (Polygon) polygonal;

			// Before we perform the real point-in-polygon test, we first check to see if the point
			// lies within the bounding box of the polygon. If it does not, then we can safely return false without
			// having to do more calculations
			final BoundingBox boundingBox = GeometryBounder.create(functions).boxOf(polygon);
			// Points outside the box return false without walking the edges. The bounder stores
			// the box on the polygon after the first call.
			if (boxContainsPoint(boundingBox, point)) {

				final List<Point> points = polygon.getVertices();

				/*
				 * Ray casting algorithm.
				 */
				final int polySides = points.size();

				final double x = point.getLongitude();
				final double y = point.getLatitude();

				// j trails i and starts at the last vertex, so the closing edge from last to first
				// is included without repeating the first vertex.
				for (int i = 0, j = polySides - 1; i < polySides; j = i++) {
					Point start = SphericalGeoFunctions.identity(points.get(i));
					Point end = SphericalGeoFunctions.identity(points.get(j));

					/*
					 * Only edges that cross the horizontal line through the point can intersect the ray.
					 */

					boolean xsLower = start.getLatitude() >= y;
					boolean xsHigher = end.getLatitude() >= y;

					// The edge straddles the point's latitude. This also guarantees the divisor
					// below is nonzero.
					if (xsLower != xsHigher) {
						final double edgeLength = end.getLongitude() - start.getLongitude();
						final double lengthOfProjection = (y - start.getLatitude()) * edgeLength
								/ (end.getLatitude() - start.getLatitude());
						// A crossing at or east of the point toggles the result, and an odd number
						// of crossings means inside.
						if (x <= lengthOfProjection + start.getLongitude()) {
							result = !result;
						}
					}
				}
			}
		}

		// Also false for a null polygonal or any other polygonal type.
		return result;
	}

	@Override
	public double distancePointToBox(final Point point, final BoundingBox boundingBox) {
		// Special case - if the point is in the box then then it's zero.
		if (boxContainsPoint(boundingBox, point)) {
			return 0;
		}
		// Compute shortest distance from each side of the bounding-box. The shortest one of these is the overall result.
		final Point topLeft = boundingBox.getNorthWest();
		final Point topRight = boundingBox.getNorthEast();
		final Point bottomLeft = boundingBox.getSouthWest();
		final Point bottomRight = boundingBox.getSouthEast();
		// The cast relies on this class's constructor passing SphericalGeoFunctions.
		final double topEdge = ((SphericalGeoFunctions) functions).distanceToSegment(point, topLeft, topRight);
		final double rightEdge = ((SphericalGeoFunctions) functions).distanceToSegment(point, topRight, bottomRight);

		double min = topEdge;
		if (rightEdge < min) {
			min = rightEdge;
		}

		final double bottomEdge = ((SphericalGeoFunctions) functions).distanceToSegment(point, bottomRight, bottomLeft);
		if (bottomEdge < min) {
			min = bottomEdge;
		}
		final double leftEdge = ((SphericalGeoFunctions) functions).distanceToSegment(point, bottomLeft, topLeft);
		if (leftEdge < min) {
			min = leftEdge;
		}
		return min;
	}

	@Override
	public double distanceBoxToPoint(final BoundingBox boundingBox, final Point point) {
		return distancePointToBox(point, boundingBox);
	}

	@Override
	public double distanceBetweenBoxes(final BoundingBox boundingBox1, final BoundingBox boundingBox2) {

		// Overlapping boxes are at zero, even when no corner of one lies inside the other.
		if (boxesIntersect(boundingBox1, boundingBox2)) {
			return 0;
		}
		// NaN remains only if the boxes have no vertices. The assertion rejects that when
		// assertions are enabled.
		double min = Double.NaN;
		boolean first = true;
		// Apart, the nearest pair of points always includes a corner of one box, so the corners
		// of each box are measured against the other.
		for (final Point vertex : boundingBox2.getVertices()) {
			final double distance = distanceBoxToPoint(boundingBox1, vertex);
			if (first || distance < min) {
				first = false;
				min = distance;
			}
		}
		for (final Point vertex : boundingBox1.getVertices()) {
			final double distance = distanceBoxToPoint(boundingBox2, vertex);
			if (distance < min) {
				min = distance;
			}
		}
		assert !Double.isNaN(min);
		return min;
	}
}
