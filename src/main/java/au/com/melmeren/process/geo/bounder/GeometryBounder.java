/*
 * Builds a bounding box for a geometry, choosing how by its runtime type. Points and polygonals go
 * to their own bounder classes, which are created fresh with the shared GeoFunctions. A box is
 * returned as it is.
 */
package au.com.melmeren.process.geo.bounder;

import au.com.melmeren.model.geo.BoundingBox;
import au.com.melmeren.model.geo.Circle;
import au.com.melmeren.model.geo.Geometry;
import au.com.melmeren.model.geo.Point;
import au.com.melmeren.model.geo.Polygonal;
import au.com.melmeren.process.geo.functions.GeoFunctions;

/**
 * Convenience class for obtaining a bounding box around a geometry.
 */
public final class GeometryBounder {

	private GeoFunctions functions;

	public static GeometryBounder create(final GeoFunctions functions) {
		return new GeometryBounder(functions);
	}

	public GeometryBounder(final GeoFunctions functions) {
		this.functions = functions;
	}

	/**
	 * The checks run in order and a later match overwrites an earlier result. A geometry that
	 * matches several types gets the last match, and any other type (or null) gives null.
	 */
	public BoundingBox boxOf(final Geometry geometry) {
		BoundingBox result = null;
		if (geometry instanceof Point) {
			result = new PointBounder(functions).boxOfPoint((Point) geometry);
		}

		if (geometry instanceof Circle) {
			result = new CircleBounder(functions).boxOfCircle((Circle) geometry);
		}

		if (geometry instanceof Polygonal) {
			result = new PolygonalBounder(functions)
					.boxOfPolygonal((Polygonal) geometry);
		}

		if (geometry instanceof BoundingBox) {
			result = (BoundingBox) geometry;
		}

		return result;
	}
}
