/*
 * Bounds a single point with a box whose two corners are both that point, so the box has no width
 * or height.
 */
package au.com.melmeren.process.geo.bounder;

import au.com.melmeren.model.geo.BoundingBox;
import au.com.melmeren.model.geo.Point;
import au.com.melmeren.process.geo.functions.GeoFunctions;

/**
 * Bounds a point.
 */
public final class PointBounder extends AbstractBounder {

	public PointBounder(final GeoFunctions functions) {
		super(functions);
	}

	public BoundingBox boxOfPoint(final Point point) {
		return new BoundingBox(point, point);
	}
}
