// Stand-in for Google Play services (which can't run here): a Robolectric shadow of LocationServices.
package stubs.location;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Google Play services, which can't run here: a Robolectric shadow of
 * {@link LocationServices} whose fused provider client is {@link SimulatedFusedLocationClient},
 * fed by Robolectric's simulated LocationManager. Registered in robolectric.properties.
 */
@Implements(LocationServices.class)
public class ShadowLocationServices {

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new SimulatedFusedLocationClient(context);
    }

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new SimulatedFusedLocationClient(activity);
    }
}
