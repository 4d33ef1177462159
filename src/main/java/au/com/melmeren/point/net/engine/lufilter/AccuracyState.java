package au.com.melmeren.point.net.engine.lufilter;

/**
 * How far a fix's accuracy can be trusted, as the bounce filter judges it.
 */
public enum AccuracyState {
    Unknown,
    LowAccuracy,
    HighAccuracyReliable,
    HighAccuracyBounce
}
