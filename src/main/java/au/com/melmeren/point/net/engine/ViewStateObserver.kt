package au.com.melmeren.point.net.engine

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Follows the process lifecycle: the app is in the foreground while it is started; otherwise it
 * counts as a foreground service when [initializer] says one is configured, else as background.
 */
class ViewStateObserver(
    lifecycle: Lifecycle,
    context: Context,
    private val initializer: () -> Boolean
) : LifecycleEventObserver {

    private var foreground = lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        foreground = source.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
    }

    fun currentState(): ViewState = when {
        foreground -> ViewState.FOREGROUND
        initializer() -> ViewState.FOREGROUND_SERVICE
        else -> ViewState.BACKGROUND
    }

    object Init {
        /**
         * The configuration is ready once a foreground notification has been set.
         */
        @JvmStatic
        fun isConfigReady(context: Context): Boolean =
            ServiceManagerWorker.getInstance(context).getForegroundNotification() != null
    }
}
