/*
 * Sends a reset result or a received location to a stored callback object, which is cast to the
 * class each path needs.
 */
package au.com.melmeren.point.net.engine;

import android.location.Location;

import au.com.melmeren.point.background.LocationUpdateListener;

public final class ServiceCallbackAdapter implements LocationUpdateListener, ResetResultReceiver {
    public final int kind;
    public final Object callback;

    public ServiceCallbackAdapter(Object callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void onResetFinished(BDError error) {
        // Kind 1 sends the error through ControlEngine; every other kind, 0 included, reports it
        // to ServiceManagerWorker.
        switch (kind) {
            case 1:
                ControlEngine.sendError((ControlEngine) callback, error);
                break;
            default:
                ServiceManagerWorker.reportResetError((ServiceManagerWorker) callback, error);
        }
    }

    @Override
    public void onLocationReceived(Location location) {
        // Ignores kind; the callback must be a LocationEngine here, or the cast throws
        // ClassCastException.
        LocationEngine.broadcastUpdate((LocationEngine) callback, location);
    }
}
