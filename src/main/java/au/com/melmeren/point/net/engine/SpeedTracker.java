package au.com.melmeren.point.net.engine;

import android.location.Location;

public final class SpeedTracker {
    public static final SpeedTracker INSTANCE = new SpeedTracker();
    private static Location previousLocation;
    private static Location lastLocation;

    public static final void recordLocation(Location location) {
        previousLocation = lastLocation;
        lastLocation = location;
    }

    /**
     * Returns NaN for speed and accuracy until two fixes at different times are recorded. Time is in milliseconds, so
     * 50 m over 5000 ms gives 10 m/s. Accuracy is -1 unless both fixes report one.
     */
    public static final Speed computeSpeed() {
        if(previousLocation == null || lastLocation == null) {
            return new Speed(Float.NaN, Float.NaN);
        }

        long timeInterval = lastLocation.getTime() - previousLocation.getTime();
        // Two fixes at the same time give no speed (not an infinite one).
        if (timeInterval <= 0) {
            return new Speed(Float.NaN, Float.NaN);
        }
        float distanceMeters = previousLocation.distanceTo(lastLocation);
        float speedMetersPerSecond = distanceMeters * (float)1000 / timeInterval;

        float accuracy = -1.0F;
        if(previousLocation.hasAccuracy() && lastLocation.hasAccuracy()) {
            accuracy = (float)2 * (previousLocation.getAccuracy() + lastLocation.getAccuracy());
        }

        return new Speed(speedMetersPerSecond, accuracy);
    }

    private SpeedTracker() {
    }
}
