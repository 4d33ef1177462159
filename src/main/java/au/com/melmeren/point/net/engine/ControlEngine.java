/*
 * Starts and stops the location tracking engines and reports problems to the app. start checks for
 * a location manager and fine-location permission, broadcasts non-fatal warnings when WiFi
 * scanning or a location provider is off, then starts PagingEngine with the motion engine as its
 * listener and launches the services named in saved preferences. Shutdown runs as a chain of
 * callbacks: the motion engine halts, then the rule engine, then the services stop, geo triggering
 * is cleared and the singleton is dropped before the caller's callback runs. Errors go out as
 * local broadcast intents that carry the error as an extra, and fatal errors also reset the
 * service manager.
 */
package au.com.melmeren.point.net.engine;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import au.com.melmeren.model.CategoryType;
import au.com.melmeren.model.RemoteConfig;
import au.com.melmeren.point.BDNetworkError;
import au.com.melmeren.point.LocationPermissionNotGrantedError;
import au.com.melmeren.point.LocationServiceNotEnabledError;
import au.com.melmeren.point.Procedure;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;

final class ControlEngine {
    private GeoRuleEngine ruleEngine;
    private LocationEngine motionEngine;
    private Context context;

    /**
     * Copy-on-write storage lets the list be iterated while listeners are added or removed, at the
     * cost of copying on each change.
     */
    private final CopyOnWriteArrayList listeners;
    /**
     * Set true at construction and cleared by startEngines. While it is still true, start launches
     * the engines and stop skips the engine-stop chain.
     */
    private boolean running;

    /**
     * Kept across calls until shutdownControlEngine clears it, so the next getInstance builds a
     * fresh engine with running set to true again.
     */
    @SuppressLint("StaticFieldLeak")
    private static ControlEngine instance;

    /**
     * Static bridge that lets other classes reach the private broadcastError.
     */
    public static void sendError(ControlEngine engine, BDError bdError) {
        engine.broadcastError(bdError);
    }

    /**
     * With a context, the config is loaded and a default RemoteConfig replaces a null result, so
     * callers never get null. Without a context, the cached copy is returned with no such
     * fallback.
     */
    public RemoteConfig getRemoteConfig() {
        RemoteConfig config = null;

        if (context == null) {
            config = RemoteConfigStore.getCachedConfig();
        } else {
            config = RemoteConfigStore.loadConfig(context);
            if (config == null) {
                config = new RemoteConfig();
            }
        }

        return config;
    }

    public void addListener(EngineListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(EngineListener listener) {
        this.listeners.remove(listener);
    }

    public CopyOnWriteArrayList getListeners() {
        return listeners;
    }

    private ControlEngine(Context context) {
        this.context = context;
        running = true;
        this.listeners = new CopyOnWriteArrayList();
    }

    /**
     * Not synchronized. Only the first call's context is stored; later calls ignore their argument
     * until start replaces the context.
     */
    public static ControlEngine getInstance(Context context) {
        if (instance == null) {
            instance = new ControlEngine(context);
        }
        return instance;
    }

    public void start(Context context) {
        this.context = context;
        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Sent through onError as a fatal error, so the service manager is also reset.
        if (locationManager == null) {
            onError(new BDNetworkError("Unable to start location engine Error#9912", true));
            return;
        }

        // Without the permission no engine is started, and the service manager is reset directly.
        if (!(ContextCompat.checkSelfPermission(context, Manifest.permission
                .ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            broadcastError(new LocationPermissionNotGrantedError());
            resetServiceManager();
            return;
        }

        // Both checks only broadcast non-fatal warnings, and start carries on regardless.
        checkWifi();

        // GPS or network Location may not be enabled
        checkLocationProviders(locationManager);

        // The rule engine is only fetched here. PagingEngine starts it after a rule set has been
        // applied.
        ruleEngine = GeoRuleEngine.Companion.getInstance(context);
        motionEngine = LocationEngine.getInstance(context);

        startEngines();
    }

    /**
     * The guard stops a second start call from adding motionEngine to PagingEngine's listeners
     * again and from restarting paging.
     */
    private void startEngines() {
        if (running) {
            running = false;

            // Both branches register and start PagingEngine the same way. Only the motion
            // engine's accuracy mode differs.
            if (getRemoteConfig().getUseCaseType() == CategoryType.AUTOMOTIVE) {

                PagingEngine.getInstance(context).addListener(motionEngine);
                PagingEngine.getInstance(context).start();

                motionEngine.startFineAccuracy();
            } else {
                PagingEngine.getInstance(context).addListener(motionEngine);
                PagingEngine.getInstance(context).start();
                motionEngine.startHighAccuracy();
            }

            // Shares the running flag with ServiceSession, which otherwise sets it itself.
            ServiceSession.running = true;

            startServices();

        }
    }

    /**
     * Stops tracking on attached engines and shuts down the control engine.
     */
    public void stop(final Procedure callback) {
        // If the engines were never started, there is nothing to wait for, so the control engine
        // shuts down at once.
        if (running) {
            shutdownControlEngine(callback);
            return;
        }
        DebugLog.log("Shutting down PointService", context, true, true);

        // Order of the chain: motion engine stopped, then the rule engine is stopped, then
        // shutdownControlEngine runs.
        motionEngine.runWhenStopped(
                () -> shutdownEvalEngine(callback));

    }

    /**
     * Runs in this order: stopped broadcast, services stopped, geo triggering cleared, singleton
     * dropped, and the callback last.
     */
    private void shutdownControlEngine(Procedure callback) {
        DebugLog.log("Shutting down ControlEngine", context, true, true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("bluedot_point_service_stopped"));

        stopServices();
        ServiceManagerWorker.getInstance(context).clearGeoTriggering();

        instance = null;
        callback.invoke();
    }

    /**
     * Each saved entry is a fully qualified class name. A name that doesn't resolve is printed and
     * skipped, and the remaining services still start.
     */
    private void startServices() {
        SdkPreferences params = SdkPreferences.Factory.getInstance(context);
        Set<String> services = params.getServices();

        if (services != null) {
            for (String serviceClass : services) {
                try {
                    Class myClass = Class.forName(serviceClass);
                    Intent intent = new Intent(context, myClass);
                    context.startService(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Mirrors startServices with the same saved names, so a service started there is stopped here.
     */
    private void stopServices() {
        SdkPreferences params = SdkPreferences.Factory.getInstance(context);
        Set<String> services = params.getServices();

        if (services != null) {
            for (String serviceClass : services) {
                try {
                    Class myClass = Class.forName(serviceClass);
                    Intent intent = new Intent(context, myClass);
                    context.stopService(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void shutdownEvalEngine(Procedure callback) {
        DebugLog.log("Shutting down EvalEngine", context, true, true);
        ruleEngine.stop(() -> shutdownInternal(callback));
    }

    /**
     * Returns Unit so it can be passed as the Kotlin lambda that ruleEngine.stop expects.
     */
    private kotlin.Unit shutdownInternal(Procedure callback) {
        shutdownControlEngine(callback);
        return Unit.INSTANCE;
    }

    /**
     * Every error is broadcast; only errors whose isFatal is true also reset the service manager.
     */
    public void onError(BDError bdError) {
        broadcastError(bdError);

        if (bdError.isFatal()) {
            resetServiceManager();
        }
    }

    /**
     * Any exception from the reset is ignored, so error reporting never throws.
     */
    private void resetServiceManager() {
        try {
            ServiceManager.getInstance(context).reset(new ServiceCallbackAdapter(this, 1));
        } catch (Exception couldNotAccessServiceManager) {
        }
    }

    private void broadcastError(BDError bdError) {
        Intent errorIntent = new Intent("bluedot_point_service_error");
        errorIntent.putExtra("bluedot_error", bdError);

        LocalBroadcastManager.getInstance(context).sendBroadcast(errorIntent);
    }

    /**
     * A null message means no warning. For example, WiFi off but scan-always available leaves it
     * null and nothing is broadcast.
     */
    private void checkWifi() {
        String isEn;

        try {
            Context appContext = context.getApplicationContext();
            WifiManager wifiMgr = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);

            if (wifiMgr != null) {
                if (wifiMgr.isWifiEnabled() || wifiMgr.isScanAlwaysAvailable()) {
                    isEn = null;
                } else {
                    isEn = "Both WiFi and ScanAlwaysAvailable are disabled.";
                }
            } else isEn = "Unable to assess WiFi state.";
        } catch (Exception ex) {
            isEn = "Unable to assess WiFi state.";
        }

        if (isEn != null) {
            LocationServiceNotEnabledError error =
                    new LocationServiceNotEnabledError(isEn + " It is recommended to enable WiFi or ScanAlwaysAvailable to improve location accuracy.", false);
            broadcastError(error);
        }
    }

    private void checkLocationProviders(LocationManager locationManager) {
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // Warns if either provider is off. For example, GPS on and network off still sends the
        // warning.
        if (!isNetworkEnabled || !isGpsEnabled) {
            String message = "Location services must be enabled to provide full functionality. Please enable both GPS and network location.";
            LocationServiceNotEnabledError error = new LocationServiceNotEnabledError(message, false);
            broadcastError(error);
        }
    }
}
