/*
 * Adapter with two roles. As a Play services success listener, it passes a location to
 * PagingEngine. As a geo-triggering status listener, it completes a reset in ServiceManagerWorker.
 * Owner and dependency are cast to whatever types the chosen path expects.
 */
package au.com.melmeren.point.net.engine;

import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;

public final class LocationSuccessListener implements OnSuccessListener, GeoTriggeringStatusListener {
    public final int kind;
    public final Object owner;
    public final Object dependency;

    public LocationSuccessListener(int kind, Object owner, Object dependency) {
        this.kind = kind;
        this.owner = owner;
        this.dependency = dependency;
    }

    @Override
    public void onGeoTriggeringResult(BDError error) {
        // Ignores kind; the owner must be a ServiceManagerWorker and the dependency a
        // ResetResultReceiver, or the casts throw.
        ServiceManagerWorker.completeReset((ServiceManagerWorker) owner, (ResetResultReceiver) dependency, error);
    }

    @Override
    public void onSuccess(Object location) {
        // Kind 0 goes to handleLastLocation and any other value to handleLocation; both need a
        // PagingEngine owner and an SdkPreferences dependency.
        switch (kind) {
            case 0:
                PagingEngine.handleLastLocation((PagingEngine) owner, (SdkPreferences) dependency, (Location) location);
                break;
            default:
                PagingEngine.handleLocation((PagingEngine) owner, (SdkPreferences) dependency, (Location) location);
        }

    }
}
