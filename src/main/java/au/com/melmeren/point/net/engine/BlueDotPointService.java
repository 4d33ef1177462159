/*
 * Android Service that starts or stops the SDK's ServiceSession according to its start intent and
 * chooses its restart mode. onCreate fetches the session, which onStartCommand then uses. An
 * intent with the STOP action stops the session and the service. Otherwise, if a foreground
 * notification is configured, the session starts, and the intent's background_mode extra chooses
 * either sticky restart with debug logging on, or not-sticky with logging off. A null intent,
 * which Android delivers when it restarts a sticky service, is treated as sticky with logging on.
 */
package au.com.melmeren.point.net.engine;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public final class BlueDotPointService extends Service {
    /**
     * Static, so the value outlives any single service instance; both setBackgroundMode and
     * onStartCommand overwrite it.
     */
    private static boolean backgroundMode;
    private ServiceSession locationListener;

    public static void setBackgroundMode(boolean backgroundMode) {
        BlueDotPointService.backgroundMode = backgroundMode;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only through start
        // commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationListener = ServiceSession.getInstance(this);
    }

    // Returns 1 (START_STICKY) or 2 (START_NOT_STICKY)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int startMode;
        if (intent != null) {
            if ("STOP".equals(intent.getAction())) {
                DebugLog.log("-- Stop SDK and stopSelf Called 1", this, true, true);
                // The session is stopped before stopSelf, and not-sticky is returned so Android
                // does not restart the stopped service.
                locationListener.stopService(this);
                this.stopSelf();
                return 2;
            }

            // With no foreground notification set, the session is not started and control falls
            // through to the default start mode from super.
            if (ServiceManagerWorker.getInstance(this).getForegroundNotification() != null) {
                locationListener.startService(this);
                backgroundMode = intent.getBooleanExtra("background_mode", false);
                if (backgroundMode) {
                    ServiceSession.setDebugEnabled(true);
                    DebugLog.log("BlueDot service started as STICKY onStartCommand", this, true, true);
                    startMode = 1;
                } else {
                    ServiceSession.setDebugEnabled(false);
                    startMode = 2;
                }

                return startMode;
            }
        } else {
            ServiceSession.setDebugEnabled(true);
            DebugLog.log("BlueDot service started as STICKY intent is null", this, true, true);
            startMode = 1;
            return startMode;
        }

        startMode = super.onStartCommand(intent, flags, startId);
        return startMode;
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
        DebugLog.log("-- onTaskRemoved service", this, true, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.log("BlueDotPointService destroyed", this, true, true);
    }
}
