/*
 * Runs Tempo as a foreground service. Each start command must carry a "Notification" extra, which
 * is shown under the id taken from ServiceManagerWorker. Without that extra it broadcasts an error
 * and stops.
 */
package au.com.melmeren.point.net.engine

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.IBinder
import au.com.melmeren.point.BDTempoError
import au.com.melmeren.point.PointUtils

/**
 * Tempo service.
 */
internal class TempoTrackingService : Service() {

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        DebugLog.log("TempoTrackingService: onStart ", this, true, true)
        val notification = intent.getParcelableExtra<Notification>("Notification")
        if (notification == null) {
            PointUtils.broadcastError(
                BDTempoError("No notification for Tempo service"),
                this
            )
            stopSelf()
            // It cannot go foreground without a notification, so it stops itself and tells the
            // system not to restart it.
            return Service.START_NOT_STICKY
        }

        startForeground(
            ServiceManagerWorker.getInstance(this).getTempoNotificationId(),
            notification
        )
        // If the system kills the service, it restarts it and redelivers this intent, so the
        // notification extra is present again.
        return Service.START_REDELIVER_INTENT
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        DebugLog.log("TempoTrackingService: onTaskRemoved ", this, true, true)
    }
}
