/*
 * Converts nullable epoch-millisecond Long values to ThreeTen backport Instants and back, and
 * passes null through unchanged in both directions.
 */
package au.com.melmeren.point.data;

import org.threeten.bp.Instant;

public final class InstantConverter {
    public final Instant toInstant(Long millis) {
        Instant result;
        // Null maps to null rather than being unboxed, which would throw; for example, 1500 gives
        // an Instant 1.5 seconds after the epoch.
        if (millis != null) {
            result = Instant.ofEpochMilli(millis);
        } else {
            result = null;
        }

        return result;
    }

    public final Long toMillis(Instant instant) {
        Long result;
        // toEpochMilli drops sub-millisecond precision.
        if (instant != null) {
            result = instant.toEpochMilli();
        } else {
            result = null;
        }

        return result;
    }
}
