package au.com.melmeren.point.net.engine

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import au.com.melmeren.point.net.engine.event.TempoTrackingUpdate

/**
 * BroadcastReceiver that passes Tempo tracking updates and Tempo errors to its subclass.
 */
abstract class TempoTrackingReceiver : BroadcastReceiver() {

    /**
     * These strings are the contract between the sender and the subclass. Changing them breaks the
     * matching between the broadcast and its extras.
     */
    companion object {
        /**
         * Action extra string that can be used on your TempoTrackingReceiver to listen for
         * updates from the [TempoService]
         */
        const val ACTION_TEMPO = "io.bluedot.point.TEMPO"
        /**
         * Extra [EXTRA_TEMPO_TRACKING] String to be passed to your [BroadcastReceiver] when Tempo
         * sends an update to the device
         *
         * @see [TempoTrackingUpdate]
         */
        const val EXTRA_TEMPO_TRACKING = "tempoTracking"
        /**
         * Extra [EXTRA_TEMPO_ERROR] String to be passed to your [BroadcastReceiver] when the
         * Tempo service stops with an error
         *
         * @see [BDError]
         */
        const val EXTRA_TEMPO_ERROR = "tempoError"
    }

    /**
     * This function overrides the onReceive function that is called when broadcasting a
     * TempoTrackingUpdate  or TempoError. It will pass all the required data to be used to the
     * appropriate method
     */
    override fun onReceive(context: Context, intent: Intent) {
        // Intents with any other action are ignored.
        if (intent.action == ACTION_TEMPO) {
            // The tracking extra takes priority. If both extras are present, only the update is
            // delivered and the error is dropped. If the tracking extra is present but reads as
            // null, nothing is delivered and the error branch is not tried.
            if (intent.hasExtra(EXTRA_TEMPO_TRACKING)) {
                intent.getParcelableExtra<TempoTrackingUpdate>(
                    EXTRA_TEMPO_TRACKING
                )?.let { tempoTrackingPayLoad ->
                    onTempoTrackingUpdate(tempoTrackingPayLoad, context)
                }
            } else if (intent.hasExtra(EXTRA_TEMPO_ERROR)) {
                // A null error payload is dropped without calling tempoStoppedWithError.
                intent.getParcelableExtra<BDError>(EXTRA_TEMPO_ERROR)?.let { bdTempoError ->
                    tempoStoppedWithError(bdTempoError, context)
                }
            }
        }
    }

    /**
     * Your custom TempoTrackingReceiver will have to override onTempoTrackingUpdate in order to
     * access the payload of [TempoTrackingUpdate]
     *
     * @param[tempoTrackingUpdate] The payload object which contains updates from the Tempo service
     * @param[context] The context in which this broadcast receiver is running.
     * @see [TempoTrackingUpdate]
     * @see [TempoService]
     */
    abstract fun onTempoTrackingUpdate(
        tempoTrackingUpdate: TempoTrackingUpdate,
        context: Context
    )


    /**
     * Your custom TempoTrackingReceiver will have to override tempoStoppedWithError function in order to
     * access the error of [BDError]
     *
     * @param[error] The error object from the Tempo service
     * @param[context] The context in which this broadcast receiver is running.
     * @see [BDError]
     * @see [TempoService]
     */
    abstract fun tempoStoppedWithError(
        error: BDError,
        context: Context
    )
}
