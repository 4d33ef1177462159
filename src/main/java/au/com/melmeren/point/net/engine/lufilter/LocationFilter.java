package au.com.melmeren.point.net.engine.lufilter;

/**
 * Labels a fix and tells whether it may be used.
 */
public interface LocationFilter {
    boolean accept(FilteredLocation location);
}
