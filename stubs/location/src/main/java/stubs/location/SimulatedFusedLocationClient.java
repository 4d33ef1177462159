// Stand-in for Google Play services' fused location client, fed by Robolectric's simulated LocationManager.
package stubs.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.location.CurrentLocationRequest;
import com.google.android.gms.location.DeviceOrientationListener;
import com.google.android.gms.location.DeviceOrientationRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LastLocationRequest;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Stand-in for the fused location provider of Google Play services. Every fix that the
 * LocationManager's GPS or network provider reports (under Robolectric: each
 * ShadowLocationManager.simulateLocation) reaches each registered callback and PendingIntent,
 * whatever the request's priority and interval. The last and the current location
 * come from the same providers. The members the SDK doesn't call throw.
 */
@SuppressLint("MissingPermission")
public class SimulatedFusedLocationClient implements FusedLocationProviderClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private static final String EXTRA_LOCATION_RESULT = "com.google.android.gms.location.EXTRA_LOCATION_RESULT";

    /** The LocationManager listener of each registration, by the callback or intent. */
    private static final Map<Object, android.location.LocationListener> registrations = new HashMap<>();

    private final Context context;
    private final LocationManager locationManager;

    public SimulatedFusedLocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private Location lastKnown() {
        Location best = null;
        for (String provider : PROVIDERS) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    private Task<Void> register(Object key, android.location.LocationListener listener, Looper looper) {
        unregister(key);
        synchronized (registrations) {
            registrations.put(key, listener);
        }
        for (String provider : PROVIDERS) {
            locationManager.requestLocationUpdates(provider, 0L, 0f, listener, looper);
        }
        return Tasks.forResult(null);
    }

    private Task<Void> unregister(Object key) {
        android.location.LocationListener listener;
        synchronized (registrations) {
            listener = registrations.remove(key);
        }
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }

    private static Looper looperOrMain(Looper looper) {
        return looper != null ? looper : Looper.getMainLooper();
    }

    @Override
    public Task<Location> getLastLocation() {
        return Tasks.forResult(lastKnown());
    }

    @Override
    public Task<Location> getLastLocation(LastLocationRequest request) {
        throw new UnsupportedOperationException("not in the fused location stand-in");
    }

    /** The next fix that a provider reports; cancelling the token gives no result. */
    @Override
    public Task<Location> getCurrentLocation(int priority, CancellationToken cancellationToken) {
        // The priority is ignored and no timeout applies, so the task stays pending until the GPS
        // or network provider reports a fix. Play services, by contrast, can complete its
        // current-location task with null when no fix can be had.
        final TaskCompletionSource<Location> source = new TaskCompletionSource<>(cancellationToken);
        final Object key = new Object();
        register(key, location -> {
            unregister(key);
            source.trySetResult(location);
        }, Looper.getMainLooper());
        if (cancellationToken != null) {
            cancellationToken.onCanceledRequested(() -> unregister(key));
        }
        return source.getTask();
    }

    @Override
    public Task<Location> getCurrentLocation(CurrentLocationRequest request, CancellationToken cancellationToken) {
        throw new UnsupportedOperationException("not in the fused location stand-in");
    }

    @Override
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        // Updates go on until removeLocationUpdates whatever the request's maximum number of
        // updates or its duration, and onLocationAvailability is never called. Play services, by
        // contrast, ends a request after its update limit or duration and reports availability
        // changes to the callback.
        return register(callback, location ->
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location))),
                looperOrMain(looper));
    }

    @Override
    public Task<Void> requestLocationUpdates(LocationRequest request, Executor executor, LocationCallback callback) {
        throw new UnsupportedOperationException("not in the fused location stand-in");
    }

    @Override
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationListener listener, Looper looper) {
        throw new UnsupportedOperationException("not in the fused location stand-in");
    }

    @Override
    public Task<Void> requestLocationUpdates(LocationRequest request, Executor executor, LocationListener listener) {
        throw new UnsupportedOperationException("not in the fused location stand-in");
    }

    /** Each fix is sent through the PendingIntent as a LocationResult extra. */
    @Override
    public Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent pendingIntent) {
        // The request's update limit and duration are ignored here too, so fixes keep reaching the
        // PendingIntent until it is removed or cancelled.
        return register(pendingIntent, location -> {
            Intent fillIn = new Intent();
            fillIn.putExtra(EXTRA_LOCATION_RESULT, LocationResult.create(Collections.singletonList(location)));
            try {
                pendingIntent.send(context, 0, fillIn);
            } catch (PendingIntent.CanceledException e) {
                unregister(pendingIntent);
            }
        }, Looper.getMainLooper());
    }

    @Override
    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        return unregister(callback);
    }

    @Override
    public Task<Void> removeLocationUpdates(LocationListener listener) {
        throw new UnsupportedOperationException("not in the fused location stand-in");
    }

    @Override
    public Task<Void> removeLocationUpdates(PendingIntent pendingIntent) {
        return unregister(pendingIntent);
    }

    @Override
    public Task<LocationAvailability> getLocationAvailability() {
        throw new UnsupportedOperationException("not in the fused location stand-in");
    }

    @Override
    public Task<Void> flushLocations() {
        throw new UnsupportedOperationException("not in the fused location stand-in");
    }

    @Override
    public Task<Void> setMockMode(boolean mockMode) {
        throw new UnsupportedOperationException("not in the fused location stand-in");
    }

    @Override
    public Task<Void> setMockLocation(Location location) {
        throw new UnsupportedOperationException("not in the fused location stand-in");
    }

    @Override
    public Task<Void> requestDeviceOrientationUpdates(DeviceOrientationRequest request, Executor executor, DeviceOrientationListener listener) {
        throw new UnsupportedOperationException("not in the fused location stand-in");
    }

    @Override
    public Task<Void> requestDeviceOrientationUpdates(DeviceOrientationRequest request, DeviceOrientationListener listener, Looper looper) {
        throw new UnsupportedOperationException("not in the fused location stand-in");
    }

    @Override
    public Task<Void> removeDeviceOrientationUpdates(DeviceOrientationListener listener) {
        throw new UnsupportedOperationException("not in the fused location stand-in");
    }

    @Override
    public ApiKey<Api.ApiOptions.NoOptions> getApiKey() {
        throw new UnsupportedOperationException("not in the fused location stand-in");
    }
}
