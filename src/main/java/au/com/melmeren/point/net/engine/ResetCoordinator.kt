package au.com.melmeren.point.net.engine

import android.content.Context
import au.com.melmeren.point.BDPersistenceError
import au.com.melmeren.point.data.RainbowNotificationsDb
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * Scope backed by a bare Job with no dispatcher, so each launch names its own dispatcher.
 */
internal class ResetCoordinator : CoroutineScope {

    private val job = Job()

    override val coroutineContext: CoroutineContext
        get() = job

    fun reset(context: Context, resultReceiver: ResetResultReceiver) {
        launch(Dispatchers.IO) {
            var error: BDError? = null
            try {
                // reset cache; first, as it also turns off the file log that clearFiles deletes
                RemoteConfigStore.clear(context)
                DataCleaner.getInstance(context).clearCache()
                DataCleaner.getInstance(context).clearFiles()
                RainbowNotificationsDb.getDatabase(context).clearAllData(context)
                SdkPreferences.getInstance(context).resetPreferences()
            } catch (e: Exception) {
                DebugLog.log("Error resetting data: $e", context, true, true)
                error = BDPersistenceError("Error resetting data: $e")
            }
            // Runs only after the clearing steps have returned or failed, so the receiver is
            // always told, on the main thread, with the error of a step that failed.
            withContext(Dispatchers.Main) {
                resultReceiver.onResetFinished(error)
            }
        }
    }

    /**
     * Clears stored data when the stored sdk version differs from the current one
     */
    fun clearIfSdkChanged(context: Context, rainbowNotificationsDb: RainbowNotificationsDb) {
        launch(Dispatchers.IO) {
            val sdkPreferences = SdkPreferences.getInstance(context)
            // Exact string comparison: any stored value other than "17.1.0" triggers the clear.
            if (sdkPreferences.sdkVersion != "17.1.0") {
                DebugLog.log("SdkVersion changed: ${sdkPreferences.sdkVersion} -> 17.1.0", context, true, true)
                try {
                    rainbowNotificationsDb.clearAllData(context)
                    DataCleaner.getInstance(context).clearFiles()
                    // Written only after both clears succeed; if either throws, the old version
                    // stays and the clear is retried on the next call.
                    sdkPreferences.sdkVersion = "17.1.0"
                } catch (e: Exception) {
                    DebugLog.log("Error clearing db: $e", context, true, true)
                }
            }
        }
    }

}
