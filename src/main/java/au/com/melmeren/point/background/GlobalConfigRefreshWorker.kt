/*
 * A WorkManager job that reloads the global config endpoints from the stored settings. It builds
 * an API client for the configured URL and calls refreshGlobalConfig on the IO dispatcher. It uses
 * the stored apiKey as the project id and the settings object as the ZoneCallback that receives
 * the endpoints. refreshGlobalConfig maps each AuthenticationCallback outcome either to a log line
 * or to a report to BackgroundStore.
 */
package au.com.melmeren.point.background

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import au.com.melmeren.point.BDAuthenticationError
import au.com.melmeren.point.BackgroundStore
import au.com.melmeren.point.api.ApiClientFactory
import au.com.melmeren.point.api.GlobalConfigApi
import au.com.melmeren.point.net.engine.AuthenticationCallback
import au.com.melmeren.point.net.engine.ContextLogger
import au.com.melmeren.point.net.engine.PointSettings
import au.com.melmeren.point.net.engine.SdkLogger
import au.com.melmeren.point.net.engine.ZoneCallback
import au.com.melmeren.point.net.engine.fetchGlobalConfig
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

        // The same settings object supplies the URL and key and also receives the fetched
        // endpoints.
        val settings = PointSettings.getInstance(applicationContext)
        val globalConfigApi =
            ApiClientFactory.createGlobalConfigApi(settings.globalConfigUrl)

        val backgroundStore = BackgroundStore(applicationContext)

        // doWork suspends until the fetch on the IO dispatcher has finished.
        withContext(Dispatchers.IO) {
            refreshGlobalConfig(
                settings.apiKey,
                globalConfigApi,
                settings,
                backgroundStore,
                log
            )
        }

        // Success is returned for every outcome, including a missing key or a failed fetch, so
        // WorkManager never retries this run.
        return Result.success()
    }

    companion object
}

/**
 * Fetches the global config again and stores its endpoints through [zoneCallback]. An unknown
 * project id goes to [store] as an error (which resets the SDK); other failures are only logged,
 * and the endpoints stored before stay.
 */
internal suspend fun refreshGlobalConfig(
    projectId: String?,
    api: GlobalConfigApi,
    zoneCallback: ZoneCallback,
    store: BackgroundStore,
    logger: SdkLogger
) {
    // With no project id nothing is fetched, and the skipped refresh is only logged.
    if (projectId == null) {
        logger.log("GlobalConfig not refreshed: no projectId", true, true)
        return
    }
    fetchGlobalConfig(projectId, api, zoneCallback, object : AuthenticationCallback {
        override fun onInitialized() {
            logger.log("GlobalConfig endpoints refreshed", true, true)
        }

        override fun onInitializationError(error: BDAuthenticationError) {
            // Only initialization errors reach the store, while authentication failures below are
            // logged with their reason.
            store.reportError(error)
        }

        override fun onAuthenticationError(error: BDAuthenticationError) {
            logger.log("GlobalConfig refresh failed: ${error.reason}", true, true)
        }
    })
}
