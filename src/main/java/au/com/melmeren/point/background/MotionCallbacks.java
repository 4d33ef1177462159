/*
 * Callback contract that pairs resume and pause notifications with a request to resume location
 * updates.
 */
package au.com.melmeren.point.background;

public interface MotionCallbacks {
    void onResume();

    void onPause();

    void resumeLocationUpdates();
}
