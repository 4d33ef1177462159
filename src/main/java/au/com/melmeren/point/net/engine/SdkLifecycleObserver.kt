/*
 * Forwards process-wide foreground and background transitions to LocationEngine. On construction
 * the object registers itself with ProcessLifecycleOwner from a coroutine on the main dispatcher,
 * because lifecycle observers must be added on the main thread. ON_PAUSE reports background,
 * ON_RESUME reports foreground, and ON_DESTROY unregisters the observer.
 */
package au.com.melmeren.point.net.engine

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Suppress("Unused")
/**
 * SdkLifecycleObserver to track the foreground/background states of the app
 *
 */
class SdkLifecycleObserver(private val context: Context) : LifecycleEventObserver,
    CoroutineScope {
    /**
     * Supplies the scope for the registration launch in init; with no dispatcher in this context,
     * each launch names its own.
     */
    override val coroutineContext = Job()

    init {
        launch(Dispatchers.Main) {
            ProcessLifecycleOwner.get()
                .lifecycle.addObserver(this@SdkLifecycleObserver);
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Matches on event names, so ON_CREATE, ON_START, ON_STOP and ON_ANY fall through with no
        // effect.
        when (event.name) {
            Lifecycle.Event.ON_PAUSE.name -> {
                DebugLog.log(
                    "SdkLifecycleObserver: App moved to background ${event.name}",
                    context,
                    true,
                    true
                )
                LocationEngine.getInstance(context).onForegroundStateChanged(false)
            }
            Lifecycle.Event.ON_RESUME.name -> {
                DebugLog.log(
                    "SdkLifecycleObserver: App moved to foreground ${event.name}",
                    context,
                    true,
                    true
                )
                LocationEngine.getInstance(context).onForegroundStateChanged(true)
            }
            Lifecycle.Event.ON_DESTROY.name -> {
                DebugLog.log(
                    "SdkLifecycleObserver: On destroy ${event.name}",
                    context,
                    true,
                    true
                )
                // Unregisters so the process lifecycle stops delivering events to this instance.
                ProcessLifecycleOwner.get()
                    .lifecycle.removeObserver(this);
            }
        }
    }
}
