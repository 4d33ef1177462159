/*
 * Runs one shared engine that requests fused location updates in one of several power modes,
 * filters each fix by accuracy for that mode, and publishes accepted fixes to the ControlEngine
 * listeners. Fixes arrive through broadcastUpdate into processLocation, which picks a handler by
 * powerMode before publishLocation. From smoothed speed and paging distance, publishLocation
 * decides when to drop to low power and schedule a resume. Every start* method checks permission
 * and mode, then calls resetState, then requests updates, then reschedules timers and motion
 * detection. That order matters because resetState cancels the timers and detection a mode relies
 * on. The timer, the motion detector and the provider call back into the engine, which shares
 * powerMode, the accuracy level, bounceActive, starvationTimeout and lastLocation across those
 * callbacks.
 */
package au.com.melmeren.point.net.engine;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import au.com.melmeren.model.CategoryType;
import au.com.melmeren.point.LocationPermissionNotGrantedError;
import au.com.melmeren.point.PointUtils;
import au.com.melmeren.point.Procedure;
import au.com.melmeren.point.background.CallbackLocationUpdates;
import au.com.melmeren.point.background.LocationTimer;
import au.com.melmeren.point.background.LocationUpdateListener;
import au.com.melmeren.point.background.LocationUpdater;
import au.com.melmeren.point.background.MotionCallbacks;
import au.com.melmeren.point.background.PendingIntentLocationUpdates;
import au.com.melmeren.point.net.engine.lufilter.AccuracyState;
import au.com.melmeren.point.net.engine.lufilter.FilteredLocation;
import au.com.melmeren.point.net.engine.lufilter.LocationFilter;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;

final class LocationEngine implements DistanceListener, LocationResultListener, MotionCallbacks {

    private final Context context;
    /**
     * Changed only by onForegroundStateChanged, which uses it to avoid swapping providers twice
     * for the same transition.
     */
    private ForegroundState appState = ForegroundState.FOREGROUND;
    /**
     * Each start* method returns early when this already equals its own mode. Starting at
     * LOW_POWER makes the first startLowPower call a no-op.
     */
    private PowerMode powerMode = PowerMode.LOW_POWER;

    /**
     * Built once with the engine from remote config, so later config changes take effect only in a
     * new instance. The cast truncates: a threshold of 50.7 gives 0 to 60.
     */
    private final AccuracyRange lowAccuracyRange = AccuracyRange.of(0, (long) (getMaxSpeedThreshold() + 10d));
    /**
     * Accuracy ceiling used in HIGH and FINE modes, truncated the same way.
     */
    private final AccuracyRange highAccuracyRange = AccuracyRange.of(0, (long) (getLowAccuracyThreshold()));
    /**
     * Maps an accuracy level to lastUpdateTime at the moment that level's mode began. Cleared by
     * resetState, so it holds at most the one current level.
     */
    private final Map sensorStartTimes = new HashMap();
    /**
     * Maps a level to the timestamp of the latest fix seen while at that level. The starvation
     * check reads it.
     */
    private final Map lastLocationTimes = new HashMap();
    /**
     * Timestamp of the last fix that got past the bounce filter.
     */
    private long lastUpdateTime;

    private final FusedLocationProviderClient fusedClient;
    private LocationUpdater locationProvider;
    /**
     * The same callback is passed to both provider kinds, so swapping providers keeps results
     * flowing to one place.
     */
    private final LocationUpdateListener locationCallback;

    /**
     * Stays -1 until the first accepted onDistanceChanged, then holds that callback's time.
     * onResume compares it against 5 minutes.
     */
    private long noMotionSince = -1;

    /**
     * True after a level-setting start method. resetState sets it false, and startLowPower leaves
     * it false, which lets a motion callback resume updates.
     */
    private boolean locationRequested = false;

    private int gpsUpdateCount = 0;
    private int fineUpdateCount = 0;
    private int highUpdateCount = 0;
    /**
     * While true, the engine sits in low power with a resume scheduled. Motion callbacks inside
     * the window from timerStart are ignored.
     */
    private boolean bounceActive = false;
    /**
     * In milliseconds. It sets both the bounce window and the starvation limit used by onResume,
     * and resumeLocationUpdates and onDistanceChanged put it back to 10000.
     */
    private long starvationTimeout = 10000;
    /**
     * Previous smoothed speed, which is averaged with each new raw speed.
     */
    private float previousSpeed;
    private float currentSpeed;
    private long timerStart = -1;
    /**
     * Set by stopTimers to the first stop time after it was -1. publishLocation compares it to 10
     * s before choosing fine accuracy.
     */
    private long gpsStopTime = -1;

    private final LocationTimer timer = new LocationTimer(this);
    private final AccuracyConfig stateTracker;
    private Location lastLocation;
    private static LocationEngine instance;

    private final MotionDetector motionDetector;
    private boolean motionDetecting;
    private final LocationFilter bounceFilter;

    public enum PowerMode {
        LOW_POWER, GPS, FINE, HIGH, LOW_ACCURACY
    }

    /**
     * Lazily creates the single engine. resetInstance sets it back to null so the next call builds
     * a new one.
     */
    public static LocationEngine getInstance(Context context) {

        if (instance == null) {
            instance = new LocationEngine(context);
        }

        return instance;
    }

    private LocationEngine(Context context) {

        this.context = context;

        this.fusedClient = LocationServices.getFusedLocationProviderClient(context);

        this.locationCallback = new ServiceCallbackAdapter(this, 0);

        // Prepare the location provider
        this.locationProvider = new CallbackLocationUpdates(fusedClient, locationCallback);
        // A foreground callback provider is the default until setBackgroundProvider swaps it.
        DebugLog.log("PS setting Foreground Location Provider by default", context, true, true);

        stateTracker = new AccuracyConfig();
        // NONE matches neither case in resumeLocationUpdates or the starvation check, so nothing
        // resumes until a level is set.
        stateTracker.setLevel(AccuracyLevel.NONE);

        //setup motiondetector
        motionDetector = MotionDetector.getInstance(context);

        //setup bouncefilter
        bounceFilter = new au.com.melmeren.point.net.engine.lufilter.BounceFilter();

    }

    public void onLocationResult(LocationResult locationResult) {
        // The active provider handles raw results. The provider changes when the foreground state
        // flips.
        locationProvider.handleResult(locationResult);
    }

    private void publishLocation(Location location) {


        // Drops fixes older than the last one kept. Equal timestamps pass on to the duplicate
        // check.
        if (lastLocation != null && lastLocation.getTime() > location.getTime()) {
            DebugLog.log("LU received out of order. Previous timestamp: " + lastLocation.getTime() +
                    " New timestamp: " + location.getTime(), context, true, true);
            return;
        }

        // A fix with the same time, position and accuracy as the last one is dropped as a repeat.
        if (lastLocation != null && lastLocation.getTime() == location.getTime() &&
                isSameLocation(location)) {
            DebugLog.log("Identical LU " + location.getLatitude() + ", "
                    + location.getLongitude() + " at " + location.getTime(), context, true, true);

            return;
        }

        CategoryType powerModel = getPowerModel();
        boolean isPowerRetail = (powerModel == CategoryType.RETAIL);
        boolean isPowerDefault = (powerModel == CategoryType.DEFAULT);

        // Stationary check, at HIGH level only and for RETAIL or DEFAULT use cases.
        if (lastLocation != null && stateTracker.hasLevel(AccuracyLevel.HIGH) &&
                (isPowerRetail || isPowerDefault)) {

            if (bounceActive) {
                // startLowPower returns at once if the mode is already LOW_POWER.
                startLowPower();
            }

            if (isSameLocation(location) && !bounceActive) {

                long timeSinceStart;

                // This is read before the put further down, so it is the previous HIGH fix's time.
                // A missing entry counts as 10000, which does not exceed the default 10000
                // timeout.
                Long start = (Long) lastLocationTimes.get(AccuracyLevel.HIGH);

                if (start != null) {
                    timeSinceStart = System.currentTimeMillis() - start;
                } else {
                    timeSinceStart = 10000;
                }

                // Counts repeated positions at HIGH. After more than 4, and more than
                // starvationTimeout since the last HIGH fix, the engine drops to low power.
                highUpdateCount++;

                // If last update was significant time ago and there were too many updates then switch to low power mode
                if ((timeSinceStart > starvationTimeout) && highUpdateCount > 4) {

                    startLowPower();

                    scheduleStarvationCheck();
                    startMotionDetection();

                    highUpdateCount = 0;

                }

            }

        }

        // Stores the time under the current level, NONE and LOW included, for onResume's
        // starvation test.
        lastLocationTimes.put(stateTracker.getLevel(), location.getTime());

        //add to filter.
        FilteredLocation filteredLocation = new FilteredLocation(location);

        // The bounce filter sees fixes only when remote config enables it and the level is HIGH.
        // It may mark the fix's state and label.
        if (isBounceEnabled() && stateTracker.hasLevel(AccuracyLevel.HIGH)) {
            bounceFilter.accept(filteredLocation);
        }

        String label = (filteredLocation.getLabel() == null ? "" : filteredLocation.getLabel());
        String speed = (location.hasSpeed() ? String.format("%.2f", location.getSpeed()) : "");
        String bearing = (location.hasBearing() ? String.format("%.2f", location.getBearing()) : "");

        DebugLog.log("SDK_Location_Update at " + location.getTime() +
                        String.format(",%.7f,%.7f,%.3f,",
                                location.getLatitude(), location.getLongitude(), location.getAccuracy()) +
                        location.getProvider() + "," + stateTracker.getLevel() +
                        ", " + label + "," +
                        speed + "," + bearing,
                context, true, true);


        // Bounce-marked fixes are only logged. They update neither lastUpdateTime, listeners nor
        // lastLocation.
        if (filteredLocation.getState() == AccuracyState.HighAccuracyBounce) {
            DebugLog.log("HighAccuracyBounce", context, true, true);
            return;
        }

        lastUpdateTime = location.getTime();

        // Give location to all registered listeners
        CopyOnWriteArrayList<EngineListener> listeners = ControlEngine.getInstance(context).getListeners();

        // Speed is recorded before listeners run.
        SpeedTracker.recordLocation(location);
        for (EngineListener listener : listeners) {
            listener.onLocationChanged(location);
        }

        // With the background provider, the adaptive switching below is skipped, and lastLocation
        // and previousSpeed stay as they were.
        if (locationProvider.isBackground()) {
            return;
        }

        // A distance of -1 is handled as its own case in every branch below.
        double currentDistance = PagingEngine.getInstance(context).getCurrentDistance();
        if (lastLocation != null) {

            if ((isPowerRetail || isPowerDefault) && !bounceActive) {

                // computeSpeed returns null only for a null argument, which gives a raw speed of
                // 0.
                Speed s = computeSpeed(lastLocation, location);
                if (s != null) {
                    currentSpeed = s.getMagnitude();
                } else {
                    currentSpeed = 0.0f;
                }

                // NaN, negative or over-50 m/s raw speeds count as 0 before averaging.
                if (Float.isNaN(currentSpeed)) {
                    currentSpeed = 0.0f;
                } else if (currentSpeed > 50 || currentSpeed < 0) {
                    currentSpeed = 0.0f;
                }

                // Two-sample average: previous 2 and raw 4 give 3. Previous 4 and raw 60 give (4 +
                // 0) / 2 = 2.
                currentSpeed = (previousSpeed + currentSpeed) / 2;

                location.setSpeed(currentSpeed);

                // The fix moved, yet the smoothed speed is at most 0.05 m/s. At HIGH this drops to
                // low power and waits on the starvation check and motion.
                if (!isSameLocation(location) && (location.getSpeed() <= 0.05 || Float.isNaN(location.getSpeed()))) {

                    if (stateTracker.hasLevel(AccuracyLevel.HIGH)) {
                        startLowPower();
                        scheduleStarvationCheck();
                        startMotionDetection();
                    }

                } else if (location.getSpeed() < 3) {

                    if (stateTracker.hasLevel(AccuracyLevel.HIGH)) {

                        // The bounce timeout is the seconds needed to cover currentDistance at 2
                        // m/s, plus 5 s, capped at 60 s. A distance of 40 gives 25000 ms, and a
                        // distance of 200 gives 105000, which is capped to 60000.
                        if (currentDistance == -1) {
                            startLowPower();
                            bounceActive = true;
                            starvationTimeout = 30000;
                            timerStart = System.currentTimeMillis();
                            scheduleLocationResume(starvationTimeout);
                        } else if (currentDistance < getMaxSpeedThreshold() && isPowerDefault) {

                            // A gpsStopTime of -1 makes this difference huge, so fine accuracy
                            // starts. Otherwise fine accuracy starts only if the GPS-stop timers
                            // were cancelled more than 10 s ago.
                            if (System.currentTimeMillis() - gpsStopTime > 10000) {
                                startFineAccuracy();
                                gpsStopTime = -1;
                            } else {
                                startLowPower();
                                bounceActive = true;
                                starvationTimeout = Math.min((long) (currentDistance / 2 * 1000) + 5000L, 60000L);
                                timerStart = System.currentTimeMillis();
                                scheduleLocationResume(starvationTimeout);
                            }

                        } else {
                            startLowPower();
                            bounceActive = true;
                            starvationTimeout = Math.min((long) (currentDistance / 2 * 1000) + 5000L, 60000L);
                            timerStart = System.currentTimeMillis();
                            scheduleLocationResume(starvationTimeout);
                        }

                    } else {

                        // Below HIGH, an unknown distance waits 120 s and a distance beyond the
                        // high threshold waits 100 s. Any other distance changes nothing.
                        if (currentDistance == -1) {
                            startLowPower();
                            bounceActive = true;
                            starvationTimeout = 120000;
                            timerStart = System.currentTimeMillis();
                            scheduleLocationResume(starvationTimeout);
                        } else if (currentDistance > getHighAccuracyThreshold()) {
                            startLowPower();
                            bounceActive = true;
                            starvationTimeout = 100000;
                            timerStart = System.currentTimeMillis();
                            scheduleLocationResume(starvationTimeout);
                        }

                    }

                } else {

                    // Speed is at least 3 here. Timeouts are the seconds needed to cover the
                    // distance at that speed, capped: at HIGH, distance 50 at 10 m/s gives 5000
                    // ms, and distance 200 gives 20000, capped to 10000.
                    if (stateTracker.hasLevel(AccuracyLevel.HIGH)) {

                        if (currentDistance == -1) {
                            startLowPower();
                            bounceActive = true;
                            starvationTimeout = 60000;
                            timerStart = System.currentTimeMillis();
                            scheduleLocationResume(starvationTimeout);
                        } else if (currentDistance < getHighAccuracyThreshold() && isPowerDefault) {

                            if (System.currentTimeMillis() - gpsStopTime > 10000) {
                                startFineAccuracy();
                                gpsStopTime = -1;

                            } else {
                                startLowPower();
                                bounceActive = true;
                                starvationTimeout = Math.min((long) (currentDistance / currentSpeed * 1000), 10000);
                                timerStart = System.currentTimeMillis();
                                scheduleLocationResume(starvationTimeout);
                            }

                        } else {
                            startLowPower();
                            bounceActive = true;
                            starvationTimeout = Math.min((long) (currentDistance / currentSpeed * 1000), 10000);
                            timerStart = System.currentTimeMillis();
                            scheduleLocationResume(starvationTimeout);
                        }

                    } else {

                        if (currentDistance == -1) {
                            startLowPower();
                            bounceActive = true;
                            starvationTimeout = 60000;
                            timerStart = System.currentTimeMillis();
                            scheduleLocationResume(starvationTimeout);
                        } else if (currentDistance > getHighAccuracyThreshold()) {
                            startLowPower();
                            bounceActive = true;
                            // Below HIGH the cap is 60 s: distance 300 at 4 m/s gives 75000,
                            // capped to 60000.
                            starvationTimeout = Math.min((long) (currentDistance / currentSpeed * 1000), 60000);
                            timerStart = System.currentTimeMillis();
                            scheduleLocationResume(starvationTimeout);
                        }

                    }

                }

            }

        }

        // Carried forward even when the branch above was skipped, which feeds the next average.
        previousSpeed = currentSpeed;

        lastLocation = location;

    }

    /**
     * Exact float and double equality on accuracy, longitude and latitude. It needs lastLocation
     * to be non-null, and each caller checks that first.
     */
    private boolean isSameLocation(Location location) {
        return (lastLocation.getAccuracy() == location.getAccuracy() &&
                lastLocation.getLongitude() == location.getLongitude() &&
                lastLocation.getLatitude() == location.getLatitude());
    }

    private void startGpsAccuracy() {

        // Without fine permission the mode stays unchanged, and an error is broadcast instead.
        if (!PointUtils.hasFineLocationPermission(context)) {
            PointUtils.broadcastError(new LocationPermissionNotGrantedError(), context);
            return;
        }

        if (powerMode == PowerMode.GPS)
            return;

        DebugLog.log("PS startLocationUpdateGPSAccuracy", context, true, true);
        powerMode = PowerMode.GPS;


        // resetState removes the old request and cancels timers, so it must precede the new
        // request and the scheduling below.
        resetState();

        bounceActive = false;

        try {

            // Request location updates
            LocationRequest.Builder locationRequestBuilder = new LocationRequest.Builder(LocationRequest.PRIORITY_HIGH_ACCURACY, 1000);
            locationProvider.requestUpdates(locationRequestBuilder);

        } catch (SecurityException e) {
            reportPermissionError();
        }

        stateTracker.setLevel(AccuracyLevel.HIGH);
        sensorStartTimes.clear();
        // Stores lastUpdateTime at mode start, so getTimeSinceLastUpdate measures from here.
        sensorStartTimes.put(AccuracyLevel.HIGH, lastUpdateTime);
        locationRequested = true;

        // The GPS-stop timer fires after 10 s. onPause, the GPS-stop callback, then drops to low
        // power.
        scheduleGpsStop();
        scheduleStarvationCheck();
        startMotionDetection();

    }

    private void scheduleGpsStop() {
        DebugLog.log("Scheduling GpsStop for 10000", context, true, true);
        timer.scheduleGpsStop(10000L);
    }

    private void startLowAccuracy() {

        if (!PointUtils.hasFineLocationPermission(context)) {
            PointUtils.broadcastError(new LocationPermissionNotGrantedError(), context);
            return;
        }

        if (powerMode == PowerMode.LOW_ACCURACY) {
            return;
        }

        DebugLog.log("SDK_Mode_Low", context, true, true);
        powerMode = PowerMode.LOW_ACCURACY;

        resetState();

        bounceActive = false;

        try {

            // Requests balanced power at a 10 s interval, with LOW as the level. No GPS stop is
            // scheduled.
            LocationRequest.Builder locationRequestBuilder = new LocationRequest.Builder(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY, 10000);
            locationProvider.requestUpdates(locationRequestBuilder);
        } catch (SecurityException e) {
            reportPermissionError();
        }

        stateTracker.setLevel(AccuracyLevel.LOW);
        sensorStartTimes.clear();
        sensorStartTimes.put(AccuracyLevel.LOW, lastUpdateTime);
        locationRequested = true;

        scheduleStarvationCheck();
        startMotionDetection();

    }

    private void startLowPower() {

        if (!PointUtils.hasFineLocationPermission(context)) {
            PointUtils.broadcastError(new LocationPermissionNotGrantedError(), context);
            return;
        }

        if (powerMode == PowerMode.LOW_POWER)
            return;

        DebugLog.log("PS startLocationUpdateLowPower", context, true, true);
        powerMode = PowerMode.LOW_POWER;

        // Unlike the other start methods, this leaves the accuracy level and bounceActive as they
        // are. resumeLocationUpdates can then return to the previous level, and callers set
        // bounceActive after this call.
        resetState();

        try {

            // Request location updates

            LocationRequest.Builder locationRequestBuilder = new LocationRequest.Builder(LocationRequest.PRIORITY_LOW_POWER, 60000).setMaxUpdateDelayMillis(3 * 60000);
            locationProvider.requestUpdates(locationRequestBuilder);
        } catch (SecurityException e) {
            reportPermissionError();
        }

    }

    public void startHighAccuracy() {

        if (!PointUtils.hasFineLocationPermission(context)) {
            PointUtils.broadcastError(new LocationPermissionNotGrantedError(), context);
            return;
        }

        if (powerMode == PowerMode.HIGH)
            return;

        DebugLog.log("PS startLocationUpdateHigh", context, true, true);
        powerMode = PowerMode.HIGH;

        resetState();

        bounceActive = false;

        try {

            // Requests high accuracy at a 3 s interval. No GPS stop is scheduled, so this mode
            // lasts until another switch.
            LocationRequest.Builder locationRequestBuilder = new LocationRequest.Builder(LocationRequest.PRIORITY_HIGH_ACCURACY, 3000);
            locationProvider.requestUpdates(locationRequestBuilder);

        } catch (SecurityException e) {
            reportPermissionError();
        }

        stateTracker.setLevel(AccuracyLevel.HIGH);
        sensorStartTimes.clear();
        sensorStartTimes.put(AccuracyLevel.HIGH, lastUpdateTime);
        locationRequested = true;

        scheduleStarvationCheck();
        startMotionDetection();
    }

    public void startFineAccuracy() {

        if (!PointUtils.hasFineLocationPermission(context)) {
            PointUtils.broadcastError(new LocationPermissionNotGrantedError(), context);
            return;
        }

        if (powerMode == PowerMode.FINE)
            return;

        DebugLog.log("PS startLocationUpdateFineAccuracy", context, true, true);
        powerMode = PowerMode.FINE;

        resetState();

        bounceActive = false;

        try {

            LocationRequest.Builder locationRequestBuilder = new LocationRequest.Builder(LocationRequest.PRIORITY_HIGH_ACCURACY, 1000);
            locationProvider.requestUpdates(locationRequestBuilder);

        } catch (SecurityException e) {
            reportPermissionError();
        }

        stateTracker.setLevel(AccuracyLevel.HIGH);
        sensorStartTimes.clear();
        sensorStartTimes.put(AccuracyLevel.HIGH, lastUpdateTime);
        locationRequested = true;

        // For AUTOMOTIVE the 1 s high-accuracy mode has no automatic 10 s stop.
        if (getPowerModel() != CategoryType.AUTOMOTIVE) {
            scheduleGpsStop();
        }
        scheduleStarvationCheck();
        startMotionDetection();

    }

    private void handleHighAccuracyLocation(Location location) {

        // The accuracy is truncated toward zero before the range test, so 30.9 m passes a 0 to 30
        // range.
        if (highAccuracyRange.contains((long) location.getAccuracy())) {

            publishLocation(location);
        }

        if (!highAccuracyRange.contains((long) location.getAccuracy())) {

            DebugLog.log("locationListenerFused fineUpdateCounter: " + fineUpdateCount, context, true, true);
            // Counts out-of-range fixes without resetting on in-range ones. The second such fix
            // since the last reset switches to fine: out, in, out switches on the third fix.
            if (++fineUpdateCount > 1) {
                startFineAccuracy();
                fineUpdateCount = 0;
            }

        }

    }

    private void handleFineLocation(Location location) {

        // AUTOMOTIVE publishes every fine fix, whatever its accuracy. The counter below still
        // runs.
        if (getPowerModel() == CategoryType.AUTOMOTIVE) {

            publishLocation(location);

        } else if (highAccuracyRange.contains((long) location.getAccuracy())) {
            publishLocation(location);
        }

        if (!highAccuracyRange.contains((long) location.getAccuracy())) {

            DebugLog.log("locationListenerFine gpsUpdateCounter: " + gpsUpdateCount, context, true, true);
            // The check runs before the increment, so the 7th out-of-range fix starts GPS.
            // Afterwards the count reads 1, because the increment follows the reset.
            if (gpsUpdateCount > 5) {
                startGpsAccuracy();
                gpsUpdateCount = 0;
            }
            gpsUpdateCount++;
        }

    }

    private void processLocation(Location location) {

        // Fixes arriving while no service session runs are dropped.
        if (!ServiceSession.running) {
            return;
        }

        switch (powerMode) {
            case HIGH:
                handleHighAccuracyLocation(location);

                break;
            case LOW_POWER:
                handleLowPowerLocation(location);
                break;
            case FINE:
                handleFineLocation(location);
                break;
            // GPS and LOW_ACCURACY modes publish without an accuracy check.
            default:
                publishLocation(location);
                break;
        }

    }

    private void handleLowPowerLocation(Location location) {
        // Low power accepts any accuracy up to the WiFi threshold plus 10.
        if (lowAccuracyRange.contains((long) location.getAccuracy())) {

            publishLocation(location);
        }
    }


    public long getLastUpdateTime(AccuracyLevel level) {

        // This is the lastUpdateTime stored when the level's mode began, not the time of its
        // latest fix. It returns -1 if the level is not the current one.
        Long timestamp = (Long) sensorStartTimes.get(level);

        if (timestamp == null) {
            return -1;
        } else {
            return timestamp.longValue();
        }

    }

    private void scheduleStarvationCheck() {
        DebugLog.log("Scheduling StarvationCheck for 30000", context, true, true);
        timer.scheduleStarvationCheck(30000L);
    }

    private void scheduleLocationResume(long delay) {
        DebugLog.log("Scheduling LocationResume for " + delay, context, true, true);
        timer.scheduleLocationResume(delay);
    }

    @Override
    public void onDistanceChanged(double aM) {
        DebugLog.log("PS onMotionDetected() aM=" + String.format("%.2f", aM), context, true, true);

        // Detection is one-shot: it is stopped on every callback, even one that is then ignored.
        stopMotionDetection();

        // Inside an active bounce window the callback is ignored. With timerStart at t and a
        // timeout of 30000, a call at t+20000 returns here.
        if (bounceActive && System.currentTimeMillis() - timerStart < starvationTimeout) {
            return;
        }

        noMotionSince = System.currentTimeMillis();

        // Only resumes when no level-setting request is active, as after startLowPower.
        if (!locationRequested) {

            if (bounceActive) {
                starvationTimeout = 10000;
                timerStart = -1;
                bounceActive = false;
            }

            resumeLocationUpdates();
        }

    }

    @Override
    public void onLocationResult(AccuracyLevel level) {

        // Switches only to a different level, and only when at least 5000 ms of fixes have passed
        // since the current mode began. A -1 result, with no start time, never switches.
        if (!level.equals(stateTracker.getLevel()) && getTimeSinceLastUpdate() >= 5000) {

            // NONE has no case and is ignored.
            switch (level) {
                case HIGH:
                    if (getPowerModel() == CategoryType.RETAIL) {
                        startHighAccuracy();
                    } else {
                        startFineAccuracy();
                    }
                    break;
                case LOW:

                    startLowAccuracy();
                    break;
            }
        }
    }

    public boolean hasAccuracyLevel(AccuracyLevel level) {
        return stateTracker.hasLevel(level);
    }

    /**
     * Whether the app holds the location grant that the level needs: fine location, which every
     * start* method here checks for LOW as for HIGH. Unlike hasAccuracyLevel, it ignores the mode
     * that the engine runs in.
     */
    public boolean isAccuracyLevelGranted(AccuracyLevel level) {
        return level == AccuracyLevel.NONE || PointUtils.hasFineLocationPermission(context);
    }

    @Override
    public void resumeLocationUpdates() {

        // Clears any bounce so that fixes take the adaptive path again.
        bounceActive = false;
        starvationTimeout = 10000;

        // The level survives startLowPower, so this restores the mode in use before the drop. NONE
        // resumes nothing.
        AccuracyLevel newLevel = stateTracker.getLevel();
        switch (newLevel) {
            case HIGH:
                DebugLog.log("PS resumeLocationUpdate High", context, true, true);
                startHighPowerMode();
                break;
            case LOW:
                DebugLog.log("PS resumeLocationUpdate Low", context, true, true);
                startLowAccuracy();
                break;
        }

    }

    private long getTimeSinceLastUpdate() {
        if (sensorStartTimes.containsKey(stateTracker.getLevel())) {
            // Difference between the newest fix time and the one stored at mode start: 7000 - 1000
            // = 6000.
            return lastUpdateTime - getLastUpdateTime(stateTracker.getLevel());
        }

        return -1;
    }

    public synchronized Speed computeSpeed(Location lastLoc, Location newLoc) {
        Speed s = null;
        if (lastLoc != null && newLoc != null) {
            long deltaTime = newLoc.getTime() - lastLoc.getTime();
            // Clamps to 1 ms so that equal or reversed timestamps never divide by zero or go
            // negative.
            deltaTime = (deltaTime < 1) ? 1 : deltaTime;

            // metres per second
            float v = (lastLoc.distanceTo(newLoc) * 1000) / deltaTime;
            float maxV = -1f;

            // Aggregate the accuracy of both the old and new location update
            if (lastLoc.hasAccuracy() && newLoc.hasAccuracy()) {
                float respOld = lastLoc.getAccuracy();
                float respNew = newLoc.getAccuracy();
                // The second value is twice the summed accuracies, so 10 and 15 give 50. It is -1
                // when either fix lacks accuracy.
                float err = (respOld + respNew) * 2;

                maxV = err;
            }

            s = new Speed(v, maxV);
            DebugLog.log("PS getSpeed: " + s.getMagnitude(), context, true, true);
        }
        return s;
    }

    private double getMaxSpeedThreshold() {
        // Each threshold getter reads remote config on every call.
        return ControlEngine.getInstance(context).getRemoteConfig().getTriggeringOnWifiAccuracyThreshold();
    }


    private double getLowAccuracyThreshold() {
        return ControlEngine.getInstance(context).getRemoteConfig().getTriggeringOnGpsAccuracyThreshold();
    }

    private double getHighAccuracyThreshold() {
        return ControlEngine.getInstance(context).getRemoteConfig().getTrackingOnGpsAccuracyThreshold();
    }

    public void runWhenStopped(Procedure procedure) {

        // Stops updates, timers and motion detection before handing the wrapped procedure to the
        // provider's afterStop.
        resetState();

        DeferredInitializer callback = new DeferredInitializer(procedure, 0);
        locationProvider.afterStop(callback);

    }

    /**
     * Static, so it can run without an engine reference. It returns Unit for Kotlin callers.
     */
    public static Unit onProviderStopped(Procedure procedure) {
        return resetInstance(procedure);
    }

    // Drops the singleton and then runs the given procedure.
    private static Unit resetInstance(Procedure procedure) {
        instance = null;
        procedure.invoke();
        return Unit.INSTANCE;
    }

    private void stopTimers() {

        DebugLog.log("Stopping LocationResume timer", context, true, true);
        timer.cancelLocationResume();
        DebugLog.log("Stopping StarvationCheck timer", context, true, true);
        timer.cancelStarvationCheck();
        DebugLog.log("Stopping GpsStop timer", context, true, true);
        // Only the first stop after gpsStopTime was cleared is recorded. Later stops keep that
        // earlier time.
        if (gpsStopTime == -1) {
            gpsStopTime = System.currentTimeMillis();
        }
        timer.cancelGpsStop();

    }

    private void resetState() {

        // Removes updates before counters and flags change, so a late fix cannot be counted under
        // the old mode.
        locationProvider.removeUpdates(null);

        gpsUpdateCount = 0;
        fineUpdateCount = 0;
        locationRequested = false;
        sensorStartTimes.clear();

        stopMotionDetection();

        stopTimers();

    }

    private void startMotionDetection() {

        // The flag prevents registering the engine twice with the detector.
        if (motionDetector != null && motionDetector.isEnabled() && !motionDetecting) {
            DebugLog.log("PS startDetectingMotion()", context, false, true);

            motionDetector.startListening(this);
            motionDetecting = true;
        }
    }

    private void stopMotionDetection() {
        DebugLog.log("PS stopMotionDetection()", context, false, true);
        if (motionDetector != null) {
            motionDetector.stopListening();
        }
        // Cleared even without a detector, so a later start can retry.
        motionDetecting = false;
    }

    private void broadcastError(BDError error) {
        // A local broadcast, delivered only within this app's process.
        Intent errorBroadcast = new Intent("bluedot_point_service_error");
        errorBroadcast.putExtra("bluedot_error", error);
        LocalBroadcastManager.getInstance(context).sendBroadcast(errorBroadcast);
    }

    public void setBackgroundProvider() {

        Intent intent = new Intent(context, LocationUpdatesReceiver.class);
        intent.setAction("au.com.melmeren.point.net.engine.PROCESS_UPDATES");
        // The request code 18 and the flags identify this pending intent. The provider is replaced
        // without stopping the old one, so onForegroundStateChanged removes updates first.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                18,
                intent,
                PointUtils.getPendingIntentFlags(true));

        locationProvider = new PendingIntentLocationUpdates(fusedClient, pendingIntent, locationCallback);

        DebugLog.log("PS setBGProvider", context, true, true);

    }

    public void setForegroundProvider() {
        locationProvider = new CallbackLocationUpdates(fusedClient, locationCallback);
        DebugLog.log("PS setFGProvider", context, true, true);
    }

    private CategoryType getPowerModel() {
        return ControlEngine.getInstance(context).getRemoteConfig().getUseCaseType();
    }

    private boolean isBounceEnabled() {
        return ControlEngine.getInstance(context).getRemoteConfig().getFilteringEnabled();
    }

    private void reportPermissionError() {
        DebugLog.log("Location permission not granted error", context, true, true);
        LocationPermissionNotGrantedError error = new LocationPermissionNotGrantedError();
        broadcastError(error);
    }

    private void startHighPowerMode() {

        // Other use case types start nothing.
        switch (getPowerModel()) {
            case RETAIL:
                startHighAccuracy();
                break;
            case DEFAULT:
            case AUTOMOTIVE:
                startFineAccuracy();
                break;
        }
    }

    public static void broadcastUpdate(LocationEngine engine, Location location) {
        engine.processLocation(location);
    }

    public void onForegroundStateChanged(boolean foreground) {

        boolean isPointInitialized = ServiceManagerWorker.getInstance(context).isInitialized();
        boolean hasBg = ServiceManagerWorker.getInstance(context).isGeoTriggeringScheduled();

        // Acts only when initialized and background geotriggering is scheduled, and not while a
        // foreground notification is set.
        if (!isPointInitialized || !hasBg
                || ServiceManagerWorker.getInstance(context).getForegroundNotification() != null) {
            return;
        }

        if (!foreground) {
            if (appState == ForegroundState.FOREGROUND) {

                locationProvider.removeUpdates(null);

                appState = ForegroundState.BACKGROUND;

                // Forcing LOW_POWER keeps startHighPowerMode's start method from returning early,
                // so it requests on the new provider.
                powerMode = PowerMode.LOW_POWER;

                setBackgroundProvider();
                startHighPowerMode();
            }
        } else if (appState == ForegroundState.BACKGROUND || !locationProvider.isRunning()) {

            DebugLog.log("PS foregroundStateChanged: locationProviderManager.isRunning() " + locationProvider.isRunning(), context, true, true);
            locationProvider.removeUpdates(null);

            appState = ForegroundState.FOREGROUND;

            powerMode = PowerMode.LOW_POWER;

            setForegroundProvider();
            startHighPowerMode();
        }

    }

    /**
     * GPS-stop timer callback: after 10 s of GPS or fine accuracy the engine drops to low power
     * and waits for motion or the starvation check.
     */
    @Override
    public void onPause() {
        DebugLog.log("PS GpsStop", context, true, true);
        // startLowPower runs first because its resetState stops motion detection and timers, which
        // the next two lines restart.
        startLowPower();
        startMotionDetection();
        scheduleStarvationCheck();
    }

    @Override
    public void onResume() {
        DebugLog.log("CheckMotionTask.run()", context, true, true);

        Long start;
        // LOW is checked before HIGH. Starving means the level's last fix is older than
        // starvationTimeout: with a timeout of 10000, a LOW fix 12 s old restarts high power.
        if (locationRequested && hasAccuracyLevel(AccuracyLevel.LOW) &&
                lastLocationTimes.containsKey(AccuracyLevel.LOW)) {

            start = (Long) lastLocationTimes.get(AccuracyLevel.LOW);

            // A null time counts as 0, so the elapsed time is huge and the state counts as
            // starving.
            if (start == null) {
                start = (long) 0;
            }

            if (System.currentTimeMillis() - start > starvationTimeout) {
                DebugLog.log("CheckMotionTask.run(): starving", context, true, true);
                startHighPowerMode();
                return;
            }

        } else if (locationRequested && hasAccuracyLevel(AccuracyLevel.HIGH) &&
                lastLocationTimes.containsKey(AccuracyLevel.HIGH)) {

            start = (Long) lastLocationTimes.get(AccuracyLevel.HIGH);
            if (start == null) {
                start = (long) 0;
            }

            if (System.currentTimeMillis() - start > starvationTimeout) {
                DebugLog.log("CheckMotionTask.run(): starving", context, true, true);
                startHighPowerMode();
                return;
            }

        }

        // Five minutes (300000 ms) after the last accepted motion callback, the engine drops to
        // low power.
        if (noMotionSince >= 0 && System.currentTimeMillis() - noMotionSince > 300000L) {
            DebugLog.log("SDK_Mode_NoMotion", context, true, true);
            startLowPower();
            startMotionDetection();
            scheduleStarvationCheck();
        } else {
            // Detection and the check start before the mode switch. If the switch returns early,
            // they stay active. If it switches, its start method reschedules them after
            // resetState.
            startMotionDetection();
            scheduleStarvationCheck();
            startHighPowerMode();
        }
    }
}
