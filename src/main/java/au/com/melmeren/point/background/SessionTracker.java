/*
 * Session contract: createSession returns a UUID for a phase and a long time value, and endSession
 * takes no arguments.
 */
package au.com.melmeren.point.background;

import java.util.UUID;

public interface SessionTracker {
    UUID createSession(TrackingPhase phase, long time);

    void endSession();
}
