/*
 * Tracking contract whose fetchData takes a Kotlin Continuation and returns Object, the form a
 * Kotlin suspending function has when called from Java.
 */
package au.com.melmeren.point.background;

import kotlin.coroutines.Continuation;

public interface BackgroundTracker {
    void start();

    void stopTracking();

    void setPhase(TrackingPhase phase);

    Object fetchData(String value, Continuation continuation);
}
