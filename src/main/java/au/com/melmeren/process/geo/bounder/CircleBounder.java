/*
 * Asks the shared GeoFunctions for four points at the circle's radius from its centre and keeps
 * one coordinate of each as an edge of the box. The radius goes to offset unchanged, in whatever
 * unit offset uses.
 */
package au.com.melmeren.process.geo.bounder;

import au.com.melmeren.model.geo.BoundingBox;
import au.com.melmeren.model.geo.Circle;
import au.com.melmeren.model.geo.Point;
import au.com.melmeren.process.geo.functions.GeoFunctions;

/**
 * Bounds a circle: the box through the points a radius north, east, south and west of its centre.
 */
public final class CircleBounder extends AbstractBounder {

	public CircleBounder(final GeoFunctions functions) {
		super(functions);
	}

	public BoundingBox boxOfCircle(final Circle circle) {
		final Point center = circle.getCenter();
		final double radius = circle.getRadius();
		// Only the latitudes of the north and south points and the longitudes of the east and west
		// points are used.
		final double north = functions.offset(center, 0, radius).getLatitude();
		final double east = functions.offset(center, Math.PI / 2, radius).getLongitude();
		final double south = functions.offset(center, Math.PI, radius).getLatitude();
		final double west = functions.offset(center, 3 * Math.PI / 2, radius).getLongitude();
		return new BoundingBox(north, east, south, west);
	}
}
