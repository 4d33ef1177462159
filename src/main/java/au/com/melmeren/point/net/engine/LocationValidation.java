/*
 * Four plain constants with no fields or behavior of their own.
 */
package au.com.melmeren.point.net.engine;

public enum LocationValidation {
    TEMPO_TRACKING_EXPIRED,
    INACCURATE_LOCATION,
    LOCATION_WITHIN_INTERVAL,
    VALID_LOCATION,
}
