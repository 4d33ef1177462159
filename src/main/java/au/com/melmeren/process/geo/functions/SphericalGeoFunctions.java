package au.com.melmeren.process.geo.functions;

import au.com.melmeren.model.geo.Point;

/**
 * Assuming coordinates lie 'close' enough to each other, we just use a simple identify function for Cartesian coordinates
 * to transform our lat/lng co-ordinates. This then allows us to use faster X/Y arithmetic to deal with absolute position
 * calculations - but additionally with conversions we can get meters when we need distances.
 */
public class SphericalGeoFunctions extends GeoFunctions {

	public static class Line {
		/**
		 * A line expressed in the form Ax + By + C = 0, where x is the longitude and y the latitude.
		 */
		double a, b, c;

		public Line(final Point start, final Point end) {
			final double dx = end.getLongitude() - start.getLongitude();
			final double dy = end.getLatitude() - start.getLatitude();

			// Equal longitudes would divide by zero, so those lines use the x = x0 form. This
			// includes a start equal to the end.
			if (dx != 0) {
				/*
				 * Line Equation is y = mx + k where m := dy/dx, stored as A = -m, B = 1 and C = m * x0 - y0.
				 */
				a = -dy / dx;
				// Example: start (lng 1, lat 2) and end (lng 3, lat 6) give a = -2, b = 1, c = 0.
				// The line -2x + y = 0 passes through both points.
				b = 1;
				c = start.getLongitude() * dy / dx - start.getLatitude();
			} else {
				/*
				 * Line equation is x = x0.
				 */
				a = 1;
				b = 0;
				c = -start.getLongitude();
			}
		}
	}

	/**
	 * Example: 1000 m gives 1000 * 360 / 4.0075E7 ≈ 0.00898 degrees. The same factor is used for
	 * latitude and longitude.
	 */
	public static double metersToDegrees(final double meters) {
		return meters * 360 / 4.0075E7;
	}

	public static Point identity(final Point point) {
		/*
		 * Coordinates are used unchanged as Cartesian coordinates.
		 */
		return point;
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
	public double distanceToSegment(final Point point, final Point segmentStartPoint, final Point segmentEndPoint) {

		/*
		 * What we will do is generate the perpendicular line through 'point' and then work out at which point on the line
		 * segment (if any) the perpendicular intercepts and then measure the shortest distance using that point. If the
		 * perpendicular does not intercept the line segment then we will find the shortest distance to the nearest end
		 * point of the segment.
		 */

		final Point a = identity(point);
		final Point b = identity(segmentStartPoint);
		final Point c = identity(segmentEndPoint);

		// A is the point we are looking at
		// segment is B to C.

		// Generate the line segment BC
		final Line bc = new Line(b, c);

		// Direction of this line is the normal of BC, so it is perpendicular to BC
		final Line perpendicularLine = new Line(new Point(0, 0), new Point(bc.b, bc.a));

		// Move the perpendicular so that it passes through our given point
		perpendicularLine.c = -perpendicularLine.a * a.getLongitude() - perpendicularLine.b * a.getLatitude();

		// Now where does the perpendicular intercept BC?
		Point intercept = lineIntersection(bc, perpendicularLine);
		// Decides whether the foot of the perpendicular lies within BC or beyond one of its ends.
		final SegmentPosition result = segmentPosition(b, c, intercept);

		/*
		 * If the perpendicular does not intercept the line segment then use the nearest end point of the segment as an
		 * intercept to measure from.
		 */
		switch (result) {
			case Perpendicular : {
				break;
			}

			// The foot lies beyond the start, so the start point is nearest.
			case BeforeSegment : {
				intercept = b;
				break;
			}

			case AfterSegment : {
				intercept = c;
				break;
			}

			// Not reached while the enum has exactly three values.
			default : {
				throw new RuntimeException();
			}

		}

		// The intercept is found in flat degree space, but the distance is measured with haversine
		// in meters.
		return distance(intercept, a);
	}

	/**
	 * Returns the crossing only if it lies within the extent of both segments. Parallel lines, or
	 * a crossing outside either segment, give null.
	 */
	public Point intersection(final Point a, final Point b, final Point c, final Point d) {
		final Point p1 = identity(a);
		final Point p2 = identity(b);
		final Point p3 = identity(c);
		final Point p4 = identity(d);

		final Point intersection = lineIntersection(new Line(p1, p2), new Line(p3, p4));
		if (intersection != null) {
			final GeoFunctions.SegmentPosition segmentPosition1 = segmentPosition(p1, p2, intersection);
			final GeoFunctions.SegmentPosition segmentPosition2 = segmentPosition(p3, p4, intersection);
			if (segmentPosition1 == GeoFunctions.SegmentPosition.Perpendicular && segmentPosition2 == GeoFunctions.SegmentPosition.Perpendicular) {

				return intersection;
			}
		}
		return null;
	}

	/**
	 * Return a point on the line at this precise orientation of at the given angle and given meter distance from the
	 * start point.
	 * 
	 */
	public Point offset(final Point point, final double bearingInRadians, final double distance) {
		final Point in = identity(point);
		// This has to be done in meters.
		final double distanceInDegrees = metersToDegrees(distance);
		double d = in.getLongitude();
		// Bearing 0 moves north through cos, and pi/2 moves east through sin. The longitude step
		// is not scaled by latitude. Example: 1000 m at bearing 0 adds about 0.00898 to latitude.
		final double x = d + Math.sin(bearingInRadians) * distanceInDegrees;
		d = in.getLatitude();
		final double y = d + Math.cos(bearingInRadians) * distanceInDegrees;
		return new Point(y, x);
	}

	/**
	 * Compares along longitude, or along latitude when the segment is vertical. valueToMeasure
	 * holds the segment start, startDimension the segment end, and endDimension the point.
	 */
	private SegmentPosition segmentPosition(final Point segmentStart, final Point segmentEnd, final Point interestPoint) {
		final double valueToMeasure;
		final double startDimension;
		final double endDimension;

		// If the longitude is the same for both the start and end of line segment, then we need to use latitudes
		// to measure if line segment intersects.
		if (segmentStart.getLongitude() != segmentEnd.getLongitude()) {
			valueToMeasure = segmentStart.getLongitude();
			startDimension = segmentEnd.getLongitude();
			endDimension = interestPoint.getLongitude();
		} else {
			valueToMeasure = segmentStart.getLatitude();
			startDimension = segmentEnd.getLatitude();
			endDimension = interestPoint.getLatitude();
		}

		// Determine if the perpendicular intersects the line segment or if it's 'before' or 'after' this segment.
		SegmentPosition result;
		// Within the closed range between both ends counts as Perpendicular, endpoints included.
		// Otherwise the nearer end decides, and a tie gives AfterSegment. Example: ends 1 and 3
		// with the point at 5 give 4 against 2, so AfterSegment. With the point at 0, 1 against 3
		// gives BeforeSegment.
		if (valueToMeasure <= endDimension && endDimension <= startDimension || startDimension <= endDimension
				&& endDimension <= valueToMeasure) {
			result = SegmentPosition.Perpendicular;
		} else {
			final double startMeasure = Math.abs(valueToMeasure - endDimension);
			final double endMeasure = Math.abs(startDimension - endDimension);
			if (startMeasure < endMeasure) {
				result = SegmentPosition.BeforeSegment;
			} else {
				result = SegmentPosition.AfterSegment;
			}
		}
		return result;
	}

	/**
	 * Find the intersection between two lines (if any).
	 * 
	 * @param l1
	 *            the first line.
	 * @param l2
	 *            the second line.
	 * @return the intersection of the two lines, or null if the lines are parallel.
	 */
	public Point lineIntersection(final Line l1, final Line l2) {
		/*
		 * Solve both line equations for their common point with Cramer's rule.
		 */
		final double denominator = l2.a * l1.b - l1.a * l2.b;
		// A zero denominator means the lines are parallel or identical.
		if (denominator != 0) {
			final double x = (l1.a * l2.c - l2.a * l1.c) / denominator;

			// y is solved from a line whose a coefficient is nonzero, to avoid dividing by zero.
			if (l1.a != 0) {
				return new Point(x, -(l1.b * x + l1.c) / l1.a);
			}
			if (l2.a != 0) {
				return new Point(x, -(l2.b * x + l2.c) / l2.a);
			}
		}
		return null;
	}

	public double distance(final Point a, final Point b) {

		/*
		 * This function takes in two co-ordinates and calculates distance according to the haversine formula.
		 */
		final double R = 6371000;
		final double lat1 = a.getLatitude();
		final double lat2 = b.getLatitude();
		final double lon1 = a.getLongitude();
		final double lon2 = b.getLongitude();
		final double rlat1 = Math.toRadians(lat1);
		final double rlat2 = Math.toRadians(lat2);
		final double dLat = Math.toRadians(lat2 - lat1);
		final double dLon = Math.toRadians(lon2 - lon1);

		// x is the haversine of the central angle, between 0 and 1. y is that angle in radians,
		// and R in meters scales it to a distance. Example: one degree of latitude gives about
		// 111195 m.
		final double x = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(rlat1) * Math.cos(rlat2) * Math.sin(dLon / 2)
				* Math.sin(dLon / 2);
		final double y = 2 * Math.atan2(Math.sqrt(x), Math.sqrt(1 - x));
		return R * y;
	}
}
