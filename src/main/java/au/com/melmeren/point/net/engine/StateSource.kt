package au.com.melmeren.point.net.engine

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object StateSource : CoroutineScope {

    override val coroutineContext = Job()

    private var observer: ViewStateObserver? = null

    internal fun releaseObserver() {
        // Lifecycle observers are added and removed on the main thread. The field is cleared
        // inside the launched block, so an initObserver call made before that block runs still
        // reuses the old observer.
        observer?.let { observer ->
            launch(Dispatchers.Main) {
                // remove this observer from parent
                ProcessLifecycleOwner.get().lifecycle.removeObserver(observer)
                StateSource.observer = null
            }
        }
    }

    internal suspend fun initObserver(context: Context) =
        withContext(Dispatchers.Main) {
            // Only one observer is registered at a time; later calls return the existing
            // observer's current state.
            observer?.let {
                return@withContext it.currentState()
            }

            val lifecycle = ProcessLifecycleOwner.get().lifecycle
            val observer = ViewStateObserver(
                lifecycle = lifecycle,
                context = context,
                // ready once a foreground notification has been configured
                initializer = { ServiceManagerWorker.getInstance(context).getForegroundNotification() != null }
            )

            // Note: You can use the addObserver method of the Lifecycle class to add an observer object.
            // Following the addObserver call, the observer starts receiving lifecycle events for the lifecycle provider, plus the current state of that lifecycle.
            lifecycle.addObserver(observer)
            StateSource.observer = observer

            observer.currentState()
        }
}
