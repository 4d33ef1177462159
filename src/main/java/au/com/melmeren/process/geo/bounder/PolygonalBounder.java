/*
 * Finds a polygonal's bounding box from the extreme latitudes and longitudes of its vertices. It
 * stores the box back on the polygonal, so later calls return the stored box without scanning
 * again.
 */
package au.com.melmeren.process.geo.bounder;

import au.com.melmeren.model.geo.BoundingBox;
import au.com.melmeren.model.geo.Point;
import au.com.melmeren.model.geo.Polygonal;
import au.com.melmeren.process.geo.functions.GeoFunctions;

/**
 * Bounds a polyline (including polygons).
 */
public final class PolygonalBounder extends AbstractBounder {

	public PolygonalBounder(final GeoFunctions functions) {
		super(functions);
	}

	public BoundingBox boxOfPolygonal(final Polygonal polygonal) {
		BoundingBox cachedBoundingBox = polygonal.getBoundingBox();
		if (cachedBoundingBox == null) {
			double east = 0;
			double west = 0;
			double north = 0;
			double south = 0;
			// The first vertex sets all four edges, so the zero starting values remain only when
			// there are no vertices.
			boolean first = true;
			for (final Point point : polygonal.getVertices()) {
				final double latitude = point.getLatitude();
				final double longitude = point.getLongitude();
				if (first) {
					first = false;
					north = south = latitude;
					east = west = longitude;
				} else {

					// Since south <= north always holds, a value below south cannot also be above
					// north, so else-if is enough. Example: latitudes 3, -1, 5 give south -1 and
					// north 5.
					if (latitude < south) {
						south = latitude;
					} else if (latitude > north) {
						north = latitude;
					}
					if (longitude < west) {
						west = longitude;
					} else if (longitude > east) {
						east = longitude;
					}
				}
			}
			final BoundingBox result = new BoundingBox(north, east, south, west);
			polygonal.setCachedBoundingBox(result);
			return result;
		}
		return cachedBoundingBox;
	}
}
