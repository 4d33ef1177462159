/*
 * A WorkManager job that fetches remote config with the stored URL and API key and passes a
 * successful result to RemoteConfigStore.schedule. Missing settings fail the job, and any other
 * fetch result asks WorkManager to retry later.
 */
package au.com.melmeren.point.background

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import au.com.melmeren.point.net.engine.PointSettings
import au.com.melmeren.point.net.engine.RemoteConfigFetcher
import au.com.melmeren.point.net.engine.RemoteConfigResult
import au.com.melmeren.point.net.engine.RemoteConfigStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.UUID

internal class RemoteConfigWorker(context: Context, workerParameters: WorkerParameters) :
    CoroutineWorker(context, workerParameters) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val settings = PointSettings.getInstance(applicationContext)
        val configUrl = settings.configUrl
        val apiKey = settings.apiKey

        if (configUrl == null || apiKey == null) {
            Result.failure()
        } else {
            // The API key must be UUID text, because UUID.fromString throws
            // IllegalArgumentException for anything else.
            val uuidApiKey = UUID.fromString(apiKey)
            val fetchResult = RemoteConfigFetcher.fetchRemoteConfig(configUrl, uuidApiKey)
            // Only RemoteConfigSuccess is stored. Every other result kind returns retry, so the
            // fetch is attempted again under WorkManager's backoff.
            when (fetchResult) {
                is RemoteConfigResult.RemoteConfigSuccess -> {
                    RemoteConfigStore.schedule(fetchResult.remoteConfig, applicationContext)
                    Result.success()
                }
                else ->
                    Result.retry()
            }
        }
    }
}
