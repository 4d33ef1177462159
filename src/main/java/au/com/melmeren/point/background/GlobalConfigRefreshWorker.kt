package au.com.melmeren.point.background

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import au.com.melmeren.point.BackgroundStore
import au.com.melmeren.point.api.ApiClientFactory
import au.com.melmeren.point.net.engine.ContextLogger
import au.com.melmeren.point.net.engine.PointSettings
import au.com.melmeren.point.net.engine.SdkLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * WorkManager [GlobalConfigRefreshWorker] responsible for refreshing GlobalConfig endpoints.
 */
internal class GlobalConfigRefreshWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val log = ContextLogger(applicationContext)
        SdkLogger.logWithDefaults(log, "Refreshing GlobalConfig endpoints")

        val settings = PointSettings.getInstance(applicationContext)
        val globalConfigApi =
            ApiClientFactory.createGlobalConfigApi(settings.getGlobalConfigUrl())

        val backgroundStore = BackgroundStore(applicationContext)

        // Refresh does network and storage work, so it runs on the IO dispatcher rather than the
        // worker's default one.
        withContext(Dispatchers.IO) {
            refreshGlobalConfig(
                settings.getApiKey(),
                globalConfigApi,
                settings,
                backgroundStore,
                log
            )
        }

        // Success whenever the refresh returns without throwing; WorkManager does not retry this
        // run based on the refresh outcome.
        return Result.success()
    }

    companion object
}
