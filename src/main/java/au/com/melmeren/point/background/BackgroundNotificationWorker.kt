package au.com.melmeren.point.background

import android.content.Context
import android.os.Build
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import au.com.melmeren.point.api.ApiClientFactory
import au.com.melmeren.point.data.MoshiProvider
import au.com.melmeren.point.data.RainbowNotificationsDb
import au.com.melmeren.point.net.engine.ContextLogger
import au.com.melmeren.point.net.engine.SdkLogger
import au.com.melmeren.point.net.engine.SdkPreferencesFactory
import au.com.melmeren.point.net.engine.event.EventNotification
import au.com.melmeren.point.net.engine.event.TriggerEventNotification
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.threeten.bp.Instant
import java.util.concurrent.CancellationException

class BackgroundNotificationWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        // Without a notification URL there is nowhere to post, so the job fails outright instead
        // of retrying.
        val notificationUrl = SdkPreferencesFactory.getInstance(applicationContext).notificationUrl
            ?: return@withContext Result.failure()
        val backgroundWorkScheduler = BackgroundWorkScheduler(applicationContext)
        val eventApi = ApiClientFactory.createEventApi(notificationUrl)

        try {
            // Missing input becomes an empty string, which fails to parse and ends in the generic
            // catch.
            val jsonEvent = inputData.getString("event") ?: ""
            val eventAdapter =
                MoshiProvider.getMoshi().adapter(TriggerEventNotification::class.java)
            val originalEvent: EventNotification? = eventAdapter.fromJson(jsonEvent)
            val dao = RainbowNotificationsDb.getDatabase(applicationContext).dao()
            // The event is stored before posting so it is kept even when sending fails.
            dao.store(originalEvent as EventNotification)
            // Only the posted copy gets the send time; the stored event keeps its original
            // timestamp.
            val eventWithCorrectedTimestamp =
                (originalEvent as TriggerEventNotification).copy(timestamp = Instant.now())
            SdkLogger.log(ContextLogger(applicationContext),
                "Sending Notification from BGWorker: $eventWithCorrectedTimestamp")
            val call = eventApi.postTriggerEvent(eventWithCorrectedTimestamp)

            val response = call
            SdkLogger.log(ContextLogger(applicationContext),
                "Response code ${response.code()} isSuccessful ${response.isSuccessful}")
            if (!response.isSuccessful) {
                SdkLogger.log(ContextLogger(applicationContext),
                    "Error code ${response.code()} message ${response.errorBody()}")
                backgroundWorkScheduler.cancel()
                // A rejected post still returns success, so WorkManager does not retry; scheduled
                // work is cancelled instead.
                return@withContext Result.success()
            }
            // Marked sent only after a successful response.
            dao.markSent(originalEvent)
            Result.success()

        } catch (e: CancellationException) {
            SdkLogger.log(ContextLogger(applicationContext), "CancellationException ${e.localizedMessage}")
            backgroundWorkScheduler.cancel()
            Result.success()
        } catch (e: Exception) {
            SdkLogger.log(ContextLogger(applicationContext), "Exception ${e.localizedMessage}")
            SdkLogger.log(ContextLogger(applicationContext), "Exception cause ${e.cause}")
            backgroundWorkScheduler.cancel()
           Result.success()
        } finally {
            // stopReason exists only from API 31.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                SdkLogger.log(ContextLogger(applicationContext), "StopReason $stopReason")
            }
        }
    }
}
