package au.com.melmeren.point.net.engine

import android.app.Notification
import android.content.Context
import au.com.melmeren.point.BDTempoError
import au.com.melmeren.point.net.engine.event.TriggerEvent

/**
 * The constructor is private, so instances come only from TempoBuilder.start.
 */
class TempoService private constructor(builder: TempoBuilder) {

    private val foregroundNotification: Notification? = builder.notification
    private val notificationId: Int? = builder.notificationId
    private val destinationId: String? = builder.destinationId

    /**
     * The setters return the builder so calls can be chained. The properties can be read from
     * outside but only changed through these setters.
     */
    class TempoBuilder {
        var notification: Notification? = null
            private set
        var notificationId: Int? = null
            private set
        var destinationId: String? = null
            private set

        /**
         * A [Notification] used for the foreground Tempo service.
         * It must be set, otherwise Tempo will not start.
         */
        fun notification(notification: Notification): TempoBuilder {
            this.notification = notification
            return this
        }

        /**
         * Custom notification id.
         */
        fun notificationId(id: Int): TempoBuilder {
            this.notificationId = id
            return this
        }

        /**
         * Destination id to track. It must be set, otherwise Tempo will not start.
         */
        fun destinationId(destinationId: String): TempoBuilder {
            this.destinationId = destinationId
            return this
        }

        /**
         * Call this method once all necessary inputs have been set with the TempoService builder
         * object, chained after the last setter method preceding it.
         * @param[context] Application context
         * @param[tempoStatusListener] A status listener to return success/error messages from the Tempo service.
         */
        fun start(
            context: Context,
            tempoStatusListener: TempoServiceStatusListener
        ) {
            // Each start call makes a new TempoService holding the builder's values at that
            // moment. Changing the builder afterwards does not affect a start that has already
            // happened.
            TempoService(this).start(
                context,
                tempoStatusListener
            )
        }
    }

    companion object {
        /**
         * Static method to create the builder class, allowing for a readable builder pattern.
         */
        @JvmStatic
        fun builder(): TempoBuilder {
            return TempoBuilder()
        }

        /**
         * Stops Tempo.
         */
        @JvmStatic
        fun stop(context: Context): BDError? {
            // The stop reason is always STOPPED_BY_APP. The result comes straight from the worker.
            return ServiceManagerWorker.getInstance(context)
                .stopTempo(
                    TriggerEvent.TempoStopEvent.StopReason.STOPPED_BY_APP
                )
        }

        /**
         * Checks if the Tempo service is running.
         */
        @JvmStatic
        fun isRunning(context: Context): Boolean {
            return ServiceManagerWorker.getInstance(context).isTempoRunning()
        }

        /**
         * Returns the notification id used for the Tempo foreground notification.
         */
        @JvmStatic
        fun foregroundNotificationId(context: Context): Int{
            return ServiceManagerWorker.getInstance(context).getTempoNotificationId()
        }
    }

    private fun start(
        context: Context,
        tempoStatusListener: TempoServiceStatusListener
    ) {

        // The notification is checked before the destination. If both are missing, only the
        // notification error is reported. In either case the listener gets exactly one error and
        // the worker is never called.
        if (foregroundNotification == null) {
            tempoStatusListener.onTempoResult(BDTempoError("Foreground Notification is required to start Tempo"))
            return
        }

        if (destinationId == null) {
            tempoStatusListener.onTempoResult(BDTempoError("DestinationId is required to start Tempo"))
            return
        }

        val worker = ServiceManagerWorker.getInstance(context)

        // If no custom id was set, 10001 is used. TempoTrackingService reads the id back from the
        // worker, so both places show the same notification.
        worker.startTempo(
            destinationId = destinationId,
            notificationId = notificationId ?: 10001,
            foregroundNotification = foregroundNotification,
            tempoStatusListener = tempoStatusListener
        )
    }
}
