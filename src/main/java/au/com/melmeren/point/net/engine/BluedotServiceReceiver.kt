package au.com.melmeren.point.net.engine

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * onReceive ignores any other action and any intent without an error extra. The callback only ever
 * gets a non-null error.
 */
abstract class BluedotServiceReceiver : BroadcastReceiver() {

    /**
     * Callback interface for implementing processing of errors emitted by the SDK
     *
     * @param error The error emitted by the SDK.
     * @param context The application [Context].
     */
    abstract fun onBluedotServiceError(error: BDError, context: Context)

    override fun onReceive(context: Context, intent: Intent) {
        if (ACTION_BLUEDOT_SERVICE == intent.action) {
            val serviceError: BDError? = intent.getParcelableExtra(EXTRA_SERVICE_ERROR)

            serviceError?.let {
                onBluedotServiceError(serviceError, context)
            }
        }
    }
    companion object  {
        /**
         * Intent action to filter for when listening for Bluedot service broadcasts from the SDK
         */
        const val ACTION_BLUEDOT_SERVICE =
            "io.bluedot.point.SERVICE"

        /**
         * Extra intent for returning the service errors from the SDK
         */
        const val EXTRA_SERVICE_ERROR = "serviceError"
    }
}
