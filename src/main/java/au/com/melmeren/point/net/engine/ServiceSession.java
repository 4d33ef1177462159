/*
 * Ties the hosting Android service's lifecycle to the engines. The first getInstance builds the
 * session and at once starts ControlEngine. startService promotes the service to foreground and
 * begins a session, and stopService or onServiceDestroyed ends it. A session logs the battery
 * level at its start and end and, in between, registers a receiver that logs each battery change.
 * Ending a session cancels notifications and background work and asks ControlEngine to stop.
 */
package au.com.melmeren.point.net.engine;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import au.com.melmeren.point.BDGeoTriggerError;
import au.com.melmeren.point.PointUtils;
import au.com.melmeren.point.background.BackgroundNotificationManager;
import au.com.melmeren.point.background.BackgroundWorkScheduler;

/**
 * This class encapsulates the work done at the start and end of a PointService session.
 */
final class ServiceSession {
    private Context context;

    private final ControlEngine controlEngine;

    @SuppressLint("StaticFieldLeak")
    private static ServiceSession instance;
    /**
     * Also set by ControlEngine when its engines start. In this class only clearInstance sets it
     * back to false.
     */
    static boolean running = false;
    static boolean debugEnabled = false;

    public static void setDebugEnabled(boolean debugEnabled2) {
        debugEnabled = debugEnabled2;
    }

    private BroadcastReceiver batteryReceiver;

    public void startService(Service service) {
        running = true;
        startForeground(service);
        beginSession();
    }

    /**
     * Ends the session but keeps the singleton; resetInstance has to be called separately.
     */
    public void stopService(Service service) {
        endSession();
    }

    public static ServiceSession getInstance(Context c) {
        if (instance == null) {
            instance = new ServiceSession(c);
        }

        return instance;
    }

    private void endSession() {
        DebugLog.log("SDK_Device_Battery_Level_End," + PointUtils.getBatteryLevel(context), context, true, true);

        // The null check lets endSession run twice without unregistering again, which Android
        // would reject with an exception.
        if(batteryReceiver != null) {
            context.unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }

        DebugLog.log("SDK_Session_End", context, true, true);
        BackgroundNotificationManager manager = new BackgroundNotificationManager(context);
        manager.cancelNotifications();
        BackgroundWorkScheduler scheduler = new BackgroundWorkScheduler(context);
        scheduler.cancelWork();
        controlEngine.stop(new ProcedureAdapter(0));
    }

    private static void clearInstance() {
        running = false;
        instance = null;
    }

    private void beginSession() {
        DebugLog.log("SDK_Session_Begin", context, true, true);
        DebugLog.log("SDK_Device_Battery_Level_Begin," + PointUtils.getBatteryLevel(context), context, true, true);
        // The receiver is registered only once, however many times a session begins.
        if(batteryReceiver == null) {
            batteryReceiver =  new BroadcastReceiver() {
                @Override
                public void onReceive(Context context,Intent battery) {
                    // Falls back to 0 when the intent has no level extra.
                    int battLevel = battery.getIntExtra(BatteryManager.EXTRA_LEVEL,0);
                    DebugLog.log("SDK_Battery_Level_Change," + battLevel,context, true, true);
                }

                @Override
                public String toString() {
                    return "Battery receiver";
                }
            };
            context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
    }

    private void startForeground(Service service) {
        ServiceManagerWorker serviceManagerWorker = ServiceManagerWorker.getInstance(context);

        Notification foregroundNotification = serviceManagerWorker.getForegroundNotification();
        // With no notification, the service is not promoted to foreground at all. A failure to
        // promote is broadcast as a fatal geo-trigger error.
        if (foregroundNotification != null) {
            try {
                service.startForeground(serviceManagerWorker.getGeoTriggerNotificationId(), foregroundNotification);
            }catch (Exception ex) {
                PointUtils.broadcastError(new BDGeoTriggerError("GeoTriggering Foreground Service cannot be started from background", true), context);
            }
        }
    }

    /**
     * Because getInstance runs this constructor, the first getInstance call also starts
     * ControlEngine, using the application context.
     */
    private ServiceSession(Context c) {
        running = true;
        this.context = c.getApplicationContext();
        this.controlEngine = ControlEngine.getInstance(c);
        controlEngine.start(context);
        DebugLog.log("BlueDot service created.", c, true, true);
    }

    public static void resetInstance() {
        clearInstance();
    }

    /**
     * Begins a new session without calling startForeground.
     */
    public void onServiceRestarted() {
        running = true;
        beginSession();
    }

    public void onServiceDestroyed() {
        endSession();
    }
}
