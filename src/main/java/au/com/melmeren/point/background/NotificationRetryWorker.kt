/*
 * A WorkManager job that resends cached notifications on the IO dispatcher. It needs a stored
 * notification URL. It then builds an event API client and the notification DAO and hands both to
 * BackgroundResult.retryNotifications, whose returned Result becomes the job's result.
 */
package au.com.melmeren.point.background

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import au.com.melmeren.point.api.ApiClientFactory
import au.com.melmeren.point.data.RainbowNotificationsDb
import au.com.melmeren.point.net.engine.ContextLogger
import au.com.melmeren.point.net.engine.PointSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Tries to send any cached notifications to the server
 */
class NotificationRetryWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val settings = PointSettings.getInstance(applicationContext)
        val notificationUrl = settings.notificationUrl
        // Without a URL there is no destination, so the job fails outright instead of asking
        // WorkManager to retry.
        if (notificationUrl == null) {
            Result.failure()
        } else {
            val eventApi = ApiClientFactory.createEventApi(notificationUrl)
            val notificationDao =
                RainbowNotificationsDb.getDatabase(applicationContext).dao()
            val log = ContextLogger(applicationContext)

            // Whether the job succeeds, retries or fails is decided here and returned as the
            // worker's Result.
            BackgroundResult.retryNotifications(
                notificationDao,
                eventApi,
                log
            )
        }
    }
}
