/*
 * Process-wide front for ServiceManagerWorker: getInstance builds one shared instance from the
 * first context it receives, and most methods hand their call straight to the worker. The
 * constructor gets SdkPreferences for the application context and a worker for the same context.
 * The test path passes a null context, which leaves the preferences unset. Both initialize
 * variants refuse with an error if the worker already reports being initialized. The variant that
 * takes a config URL stores that URL first and then runs the plain variant.
 */
package au.com.melmeren.point.net.engine;

import android.app.Notification;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import au.com.melmeren.point.BDAuthenticationError;

import java.util.ArrayList;
import java.util.Map;

public final class ServiceManager {
    /**
     * Created lazily by getInstance and never cleared; getTestInstance reads it but keeps no
     * context-less instance in it.
     */
    private static ServiceManager instance;
    private final ServiceManagerWorker serviceManagerWorker;
    /**
     * Stays null when the object is built with no context; only the three-argument initialize
     * reads it.
     */
    private SdkPreferences preferencesHelper;

    private ServiceManager(@Nullable Context context) {
        if (context != null) {
            // Takes the application context, which lives as long as the process, in line with this
            // object's process-wide lifetime.
            this.preferencesHelper = SdkPreferences.Factory.getInstance(context.getApplicationContext());
        }

        // Called even when the context is null, so the worker's own getInstance decides what a
        // null context means.
        this.serviceManagerWorker = ServiceManagerWorker.getInstance(context);
    }

    public static ServiceManager getInstance(@NonNull Context context) {
        // Only the first call's context is used; later calls return the same instance whatever
        // context they pass.
        if (instance == null) {
            instance = new ServiceManager(context);
        }

        return instance;
    }

    /**
     * Builds with no context, leaving preferencesHelper null; returns the existing instance if
     * getInstance ran first. A context-less instance is not kept, so a later getInstance still
     * gets a worker with a context.
     */
    public static ServiceManager getTestInstance() {
        return instance != null ? instance : new ServiceManager((Context) null);
    }

    public String getSdkVersion() {
        // Fixed literal, the same whether or not the SDK has been initialized.
        return "17.1.0";
    }

    @Nullable
    public BrainAI getBrainAI() {
        return serviceManagerWorker.getBrainAI();
    }

    public ArrayList<ZoneInfo> getZonesAndFences() {
        return serviceManagerWorker.getZones();
    }

    public String getInstallRef() {
        return serviceManagerWorker.getUniqueId();
    }

    public boolean isBluedotServiceInitialized() {
        return serviceManagerWorker.isInitialized();
    }

    public void setZoneInfos(ArrayList<ZoneInfo> zoneInfos) {
        serviceManagerWorker.setZones(zoneInfos);
    }

    public void setZoneDisableByApplication(String zoneId, boolean disable) {
        // isZoneDisabledByApplication queries the worker through hasStoredValue with the same zone
        // id.
        serviceManagerWorker.recordEvent(zoneId, disable);
    }

    public boolean isZoneDisabledByApplication(String zoneId) {
        return serviceManagerWorker.hasStoredValue(zoneId);
    }

    public void setForegroundServiceNotification(Notification notification, boolean targetAllAPIs) {
        serviceManagerWorker.setForegroundNotification(notification, targetAllAPIs);
    }

    public void setCustomEventMetaData(Map<String, String> metaData) {
        serviceManagerWorker.setCustomEventMetaData(metaData);
    }

    public Map<String, String> getCustomEventMetaData() {
        return serviceManagerWorker.getCustomEventMetaData();
    }

    public void reset(@NonNull ResetResultReceiver receiver) {
        serviceManagerWorker.reset(receiver);
    }

    public void initialize(@NonNull String projectId, @NonNull InitializationResultListener listener) {
        // When already initialized, the listener receives the error at once and the worker's
        // initialize is not called.
        if (isBluedotServiceInitialized()) {
            listener.onInitializationFinished(new BDAuthenticationError("Bluedot SDK already initialized", true));
        } else {
            serviceManagerWorker.initialize(projectId, listener);
        }

    }

    public void initialize(@NonNull String projectId, @NonNull String globalConfigUrl, @NonNull InitializationResultListener listener) {
        if (isBluedotServiceInitialized()) {
            listener.onInitializationFinished(new BDAuthenticationError("Bluedot SDK already initialized", true));
        } else {
            // Stores the URL, then calls the two-argument initialize, which repeats the
            // initialization check before reaching the worker.
            preferencesHelper.setGlobalConfigUrl(globalConfigUrl);
            this.initialize(projectId, listener);
        }

    }

    public void setNotificationIDResourceID(int resourceId) {
        serviceManagerWorker.setPendingStatus(resourceId);
    }
}
