/*
 * Callback contract with paired start and stop notifications that take no arguments and return
 * nothing.
 */
package au.com.melmeren.point.background;

public interface BackgroundCallbacks {
    void onStart();

    void onStop();
}
