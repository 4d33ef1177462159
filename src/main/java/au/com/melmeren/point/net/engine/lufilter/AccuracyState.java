package au.com.melmeren.point.net.engine.lufilter;

/**
 * The label a location filter gives a fix.
 */
public enum AccuracyState {
    Unknown,
    LowAccuracy,
    HighAccuracyReliable,
    HighAccuracyBounce
}
