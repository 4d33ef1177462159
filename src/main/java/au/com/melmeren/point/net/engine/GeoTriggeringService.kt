package au.com.melmeren.point.net.engine

import android.app.Notification
import android.content.Context
import androidx.work.WorkInfo
import androidx.work.WorkManager

/**
 * The app's entry to geo-triggering. With a notification, geo-triggering runs in a foreground
 * service that shows it; without one, it runs as periodic background work. The constructor is
 * private, so instances come only from GeoTriggeringBuilder.start.
 */
class GeoTriggeringService private constructor(builder: GeoTriggeringBuilder) {

    private val foregroundNotification: Notification? = builder.notification
    private val notificationId: Int? = builder.notificationId

    class GeoTriggeringBuilder {
        var notification: Notification? = null
            private set
        var notificationId: Int? = null
            private set

        /**
         * A [Notification] for the foreground service. Without it, geo-triggering runs in the
         * background.
         */
        fun notification(notification: Notification): GeoTriggeringBuilder {
            this.notification = notification
            return this
        }

        /**
         * Custom notification id.
         */
        fun notificationId(id: Int): GeoTriggeringBuilder {
            this.notificationId = id
            return this
        }

        /**
         * Starts geo-triggering with the values set so far.
         * @param[context] Application context
         * @param[statusListener] Hears whether geo-triggering started, or the error.
         */
        fun start(context: Context, statusListener: GeoTriggeringStatusListener) {
            GeoTriggeringService(this).start(context, statusListener)
        }
    }

    companion object {
        @JvmStatic
        fun builder(): GeoTriggeringBuilder {
            return GeoTriggeringBuilder()
        }

        /**
         * Stops geo-triggering; the listener hears once it has stopped.
         */
        @JvmStatic
        fun stop(context: Context, statusListener: GeoTriggeringStatusListener) {
            ServiceManagerWorker.getInstance(context).stopGeoTriggering(statusListener)
        }

        /**
         * True while a geo-triggering session runs or its background work is scheduled.
         */
        @JvmStatic
        fun isRunning(context: Context): Boolean {
            if (ServiceSession.running) return true
            return WorkManager.getInstance(context)
                .getWorkInfosForUniqueWork("GEOTRIGGERING_WORK").get()
                .any { it.state == WorkInfo.State.ENQUEUED || it.state == WorkInfo.State.RUNNING }
        }
    }

    private fun start(context: Context, statusListener: GeoTriggeringStatusListener) {
        ServiceManagerWorker.getInstance(context).startGeoTriggering(
            notificationId ?: PointServiceConstants.DEFAULT_FG_NOTIFICATION_ID,
            foregroundNotification,
            foregroundNotification != null,
            statusListener
        )
    }
}
