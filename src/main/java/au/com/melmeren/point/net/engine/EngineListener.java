package au.com.melmeren.point.net.engine;

import android.location.Location;

/**
 * Registered with the ControlEngine; gets each location fix that the location engine accepts.
 */
interface EngineListener {
    void onLocationChanged(Location location);
}
