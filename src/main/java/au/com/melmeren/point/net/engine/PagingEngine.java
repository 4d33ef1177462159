/*
 * Tracks the device's position against the current page, a circular valid area that comes with
 * each rule set, and tells listeners which accuracy level to use. start asks the fused client for
 * the last known location; requestLocation, reached through handleLastLocation, uses it if it is
 * under 30 minutes old, otherwise requests a current fix, then registers with ControlEngine and
 * starts the paging scheduler. Each rule set updates the page, hands its rules to GeoRuleEngine
 * and then starts that engine. Each location updates the last fix, may switch the scheduler to the
 * PAGING phase, gets a distance from the rule engine and picks HIGH or LOW accuracy. After stop,
 * the stopped flag turns later callbacks into no-ops.
 */
package au.com.melmeren.point.net.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.WorkManager;

import au.com.melmeren.application.model.point.RulesResponse;
import au.com.melmeren.model.geo.Circle;
import au.com.melmeren.model.geo.Geometry;
import au.com.melmeren.point.BDAuthenticationError;
import au.com.melmeren.point.BDNetworkError;
import au.com.melmeren.point.InvalidProjectIdError;
import au.com.melmeren.point.LocationPermissionNotGrantedError;
import au.com.melmeren.point.PointUtils;
import au.com.melmeren.point.RuleDownloadError;
import au.com.melmeren.point.background.BackgroundListener;
import au.com.melmeren.point.background.BackgroundTracker;
import au.com.melmeren.point.background.PagingFactory;
import au.com.melmeren.point.background.TrackingPhase;
import au.com.melmeren.point.background.WorkScheduler;
import au.com.melmeren.point.data.MoshiProvider;
import au.com.melmeren.point.net.engine.lufilter.FilteredLocation;
import au.com.melmeren.ruleEngine.model.rule.RuleSet;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.threeten.bp.Instant;

final class PagingEngine implements EngineListener,BackgroundListener {
    private Context context;
    private FusedLocationProviderClient fusedLocationClient;
    private FilteredLocation lastLocation = null;
    /**
     * -1.0 means no distance has been computed yet, and selectSdkMode maps it to LOW.
     */
    private double currentDistance = -1.0;
    private Circle currentCircle = null;

    private BackgroundTracker pagingScheduler;
    private boolean startBroadcastPending;
    private boolean stopped = false;

    private Instant rulesUpdatedAt;

    /**
     * stop clears this, so the next getInstance builds an engine that sends the start broadcast
     * again.
     */
    private static PagingEngine instance = null;
    /**
     * Receives the accuracy level chosen for every location processed while the engine is not
     * stopped. ControlEngine adds the motion engine here.
     */
    private final CopyOnWriteArrayList<LocationResultListener> listeners = new CopyOnWriteArrayList<>();
    private final FencesSetChangeTracker timeTracker;

    /**
     * Static entry points that forward to the private location handlers.
     */
    public static void handleLocation(PagingEngine engine, SdkPreferences settings, Location location) {
        engine.notifyLocation(settings, location);
    }

    public static void handleLastLocation(PagingEngine engine, SdkPreferences settings, Location location) {
        engine.requestLocation(settings, location);
    }

    public double getCurrentDistance() {
        return currentDistance;
    }

    public static RulesResponse parseRules(Context context, String rulesJsonString){
        return parseRulesJson(context, rulesJsonString);
    }

    private static RulesResponse parseRulesJson(Context context, String rulesJsonStringReceived) {
        Moshi moshi = MoshiProvider.INSTANCE.getMoshi();
        JsonAdapter<RulesResponse> jsonAdapter = moshi.adapter(RulesResponse.class);

        try {
            RulesResponse rulesResponse = jsonAdapter.fromJson(rulesJsonStringReceived);
            return rulesResponse;
        } catch(Exception e) {
            e.printStackTrace();
            DebugLog.log ("Error parsing rules response JSON: " + e.getMessage(), context, true, true) ;
            return null;
        }
    }

    @Override
    public void onRuleSetUpdated(RuleSet ruleSet) {
        DebugLog.log("SDK_Ruleset_Begin, PE onRuleUpdatedSuccess()", context, true, true);
        rulesUpdatedAt = Instant .now() ;
        onGeometryChanged(ruleSet.getValidArea()) ;
        Set ruleSetObj = new HashSet(ruleSet.getRules());
        handleRuleSet(ruleSetObj);
    }

    /**
     * The cause string is compared with the codes 3 and 16, which give an invalid-project error
     * and a fatal authentication error. Any other cause is reported as a rule download error
     * carrying the cause text.
     */
    public void onRuleDownloadFailed(String cause) {
        DebugLog.log ("PE onRuleUpdatedFailure()", context, true, true);

        // Report invalid project id / forbidden
        if (cause.equals (String.valueOf (3)) ) {
            PointUtils.broadcastError(new InvalidProjectIdError (), context) ;
        } else if (cause.equals (String.valueOf (16)) ) {
            PointUtils.broadcastError(new BDAuthenticationError ("Access forbidden for this projectId", true), context) ;
        } else {
            PointUtils.broadcastError (new RuleDownloadError (cause), context) ;
        }
    }

    /**
     * Does nothing when the engine was built without a context, since no scheduler exists then.
     */
    private void setPagingState(TrackingPhase trackingPhase) {

        if(context==null) {
            return;
        }

        pagingScheduler.setPhase(trackingPhase);
    }

    public BackgroundTracker getPagingScheduler() {
        return pagingScheduler;
    }

    public Instant getRulesTimestamp() {
        return this.rulesUpdatedAt;
    }

    /**
     * The rules reach the rule engine even after stop. stopped is checked again after the distance
     * recompute, so a stop that lands in between still keeps the rule engine from starting.
     */
    private void handleRuleSet(Set rules) {

        GeoRuleEngine ruleEngine = GeoRuleEngine.getInstance(context);
        ruleEngine.updateRules(rules);

        if (stopped) return;

        // create an intent and broadcast a consistent message
        if(startBroadcastPending) {
            startBroadcastPending = false;
            Intent intent = new Intent("bluedot_point_service_started_successful");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        // Recompute the distance for the last known location
        if(lastLocation!=null) {
            currentDistance = calculateDistance(lastLocation);
        }

        if (stopped) return;

        ruleEngine.start();
    }

    /**
     * A geometry that is not a Circle clears the page, after which isWithinPageRadius is always
     * false.
     */
    public void onGeometryChanged(Geometry geometry) {

        Circle circle = geometry instanceof Circle ? (Circle) geometry : null;

        String circleInfo;
        if(circle == null) {
            circleInfo = "null";
            this.currentCircle = null;
        } else {
            this.currentCircle = circle;
            circleInfo = String.format("%.6f,%.6f,%.1f,%.1f", currentCircle.getCenter().getLatitude(), currentCircle.getCenter().getLongitude(), currentCircle.getRadius(), DIST_MULTIPLIER);
        }

        DebugLog.log("SDK_Current_Page, page=" + circleInfo, context, true, true);

    }

    /**
     * True once the fix is at least 70% of the page radius from the centre. For example, with a
     * 1000 m radius it is true at 700 m or more. With no page it is false.
     */
    public boolean isWithinPageRadius(FilteredLocation loc) {
        if (currentCircle == null) return false;

        FilteredLocation pageLocation = new FilteredLocation(0L, currentCircle.getCenter().getLatitude(), currentCircle.getCenter().getLongitude(), 0.0F, null);

        double distance = pageLocation.distanceTo(loc);
        return distance >= (this.currentCircle.getRadius() * DIST_MULTIPLIER);
    }

    public void onFilteredLocation(@NonNull FilteredLocation loc) {
        // Only the stopped check, the fix update and the page check run under the lock; the
        // distance and accuracy work below runs outside it.
        synchronized (this) {
            if(stopped) return;
            lastLocation = loc;

            if (isWithinPageRadius(loc)) {
                DebugLog.log("PE oLC(): reloadPage()=true", context, true, true);
                setPagingState(TrackingPhase.PAGING);

                if(context!=null) {
                    SdkPreferences settings = SdkPreferences.Factory.getInstance(context);
                    settings.saveLastLocation(loc);
                }
            }
        }
        String logMessage = "";

        // A due checkout forces HIGH accuracy whatever the distance is.
        boolean isGoingForgCheckoutFence = CheckoutManager.Companion.initialize(context).isCheckoutDue(loc);

        timeTracker.isFencesSetChangeTimestampExpired(System.currentTimeMillis());

        currentDistance = calculateDistance(loc);

        if(!stopped) {

            logMessage =  "PE oLC(): d=" + String.format("%.2f",currentDistance)+" ";
            logMessage += "iGRFCF="+isGoingForgCheckoutFence;

            // SDK Mode Selection
            AccuracyLevel accuracyLevel = isGoingForgCheckoutFence ? AccuracyLevel.HIGH : selectSdkMode(currentDistance, loc);
            DebugLog.log(logMessage, context, true, true) ;

            for(LocationResultListener listener: listeners) {
                listener.onLocationResult(accuracyLevel);
            }
        }
    }

    @Override
    public void onLocationChanged(@NonNull Location loc) {
        DebugLog.log ("PE onLocationChanged " + loc.getLatitude() + ", "+ loc.getLongitude() + " Time: " + loc.getTime(), context, true, true);
        onFilteredLocation(new FilteredLocation(loc));
    }

    /**
     * Fraction of the page radius at which a new page is requested, also printed in the page log
     * line.
     */
    private static final double DIST_MULTIPLIER = 0.7;


    /**
     * The tracker is created and the start broadcast is marked pending even with a null context;
     * the scheduler and the stored application context are not.
     */
    private PagingEngine(Context context) {
        //stores the timestamp for Fences Set change
        timeTracker = FencesSetChangeTracker.getInstance(context);

        startBroadcastPending = true;

        if(context == null) { return; }

        this.context = context.getApplicationContext();

        WorkManager workManager = WorkManager.getInstance(context);
        WorkScheduler workScheduler = new WorkScheduler(workManager, RuleDownloadWorker.class);
        ContextLogger contextLogger = new ContextLogger(context);
        StringFunctionAdapter stringFunctionAdapter = new StringFunctionAdapter(context, 0);
        pagingScheduler = new PagingFactory(this, SdkPreferences.getInstance(context), workScheduler,contextLogger , stringFunctionAdapter);


    }

    public static PagingEngine getInstance(Context context) {
        if (instance == null) {
            instance = new PagingEngine(context);
        }

        return instance;
    }

    private double getLowDistanceThreshold() {
        return ControlEngine.getInstance(context).getRemoteConfig().getTrackingOnGpsAccuracyThreshold();
    }

    private AccuracyLevel selectSdkMode(double distance, FilteredLocation loc) {
        // An unknown distance gives LOW accuracy.
        if (distance == -1.0) {
            return AccuracyLevel.LOW;
        } else {
            double distanceToSafelyGoLow = getLowDistanceThreshold();

            // -1 marks an unknown speed, which leaves the threshold unchanged. For example, a 50 m
            // threshold at 10 m/s becomes 50 + 300 = 350 m, so 400 m gives LOW and 300 m gives
            // HIGH.
            if (loc.getSpeed() != -1.0f) {
                // Widen the threshold by the distance covered in 30 seconds at the current speed
                distanceToSafelyGoLow += 30.0 * loc.getSpeed();
            }

            DebugLog.log("PE getSDKMode(): distanceToSafelyGoLow=" + String.format("%.2f", distanceToSafelyGoLow), context, true, true);

            if (distance > distanceToSafelyGoLow) {
                return AccuracyLevel.LOW;
            } else
                return AccuracyLevel.HIGH;
        }

    }

    /**
     * The distance is whatever the rule engine's attachCriterionProviders returns for this fix.
     */
    private double calculateDistance(FilteredLocation loc) {
        return GeoRuleEngine.Companion.getInstance(context).attachCriterionProviders(loc);
    }

    public void addListener(LocationResultListener locationResultListener) {
        listeners.add(locationResultListener);
    }

    /**
     * A null location is ignored. Otherwise the fix is saved before going through the normal
     * location path.
     */
    private void notifyLocation(SdkPreferences params,@Nullable Location loc) {
        if(loc!=null) {
            params.saveLastLocation(new FilteredLocation(loc));
            onLocationChanged(loc);
        }
    }

    private void requestLocation(SdkPreferences params,@Nullable Location last) {

        // 1000 * 60 * 30 ms is 30 minutes, so only a last fix at most that old is used directly.
        if(last!=null && last.getTime()>= System.currentTimeMillis() - 1000 * 60 * 30) {
            params.saveLastLocation(new FilteredLocation(last));
            DebugLog.log("PE getLastKnownLocation " + last.getLatitude() + "," + last.getLongitude() + " Time: " + last.getTime() + " Accuracy " + last.getAccuracy(), context, true, true);
            onLocationChanged(last);
        } else {
            CancellationTokenSource cancellationTokenSource = new CancellationTokenSource();

            fusedLocationClient.getCurrentLocation(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY, cancellationTokenSource.getToken())
                    .addOnSuccessListener(new LocationSuccessListener(1, PagingEngine.this, params));
        }

        // Registers with the control engine
        ControlEngine.getInstance(context).addListener(this);
        // Starts paging
        pagingScheduler.start();
    }

    @SuppressLint("MissingPermission")
    public void start() {
        final SdkPreferences params = SdkPreferences.Factory.getInstance(context);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);

        // Without fine-location permission the client is created, but no location is requested and
        // nothing is registered.
        if(!PointUtils.hasFineLocationPermission(context)) {
            PointUtils.broadcastError(new LocationPermissionNotGrantedError(), context);
            return;
        }

        try {
            fusedLocationClient.getLastLocation().addOnSuccessListener(new LocationSuccessListener(0, PagingEngine.this, params));
        } catch (SecurityException e) {
            DebugLog.log("PE Exception occurred while accessing location " + e.getMessage(), context, true, true);
        } catch (Exception couldNotConnect) {
            ControlEngine.getInstance(context).onError(new BDNetworkError("Unable to start location engine Error", true));
        }
    }

    /**
     * Marks the engine stopped before detaching, so callbacks already in flight return early.
     */
    public void stop() {
        stopped = true;
        if (context != null) {
            pagingScheduler.stopTracking();
            ControlEngine.getInstance(context).removeListener(this);
        }
        instance = null;
    }

}
