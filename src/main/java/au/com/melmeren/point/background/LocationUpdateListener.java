/*
 * Single-method listener through which a Location object is handed to its receiver.
 */
package au.com.melmeren.point.background;

import android.location.Location;

public interface LocationUpdateListener {
    void onLocationReceived(Location location);
}
