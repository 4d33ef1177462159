/*
 * Base class for the bounders that keeps the GeoFunctions passed in, in a field subclasses can
 * read.
 */
package au.com.melmeren.process.geo.bounder;

import au.com.melmeren.process.geo.functions.GeoFunctions;

/**
 * Base class for bounder classes.
 */
public abstract class AbstractBounder {

	protected final GeoFunctions functions;

	public AbstractBounder(final GeoFunctions functions) {
		this.functions = functions;
	}
}
