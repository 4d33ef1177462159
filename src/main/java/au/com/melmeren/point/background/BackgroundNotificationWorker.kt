/*
 * Sends one trigger event, passed in as work input, to the notification endpoint and keeps a
 * stored copy so failed sends can be tracked. The endpoint comes from SDK preferences. The JSON
 * event is parsed, stored through the notifications DAO, then posted as a copy stamped with the
 * current time. A good response marks the row sent, while a rejected response or a later exception
 * adds a retry and calls the scheduler's onTick. Every path except a missing endpoint returns
 * success, so WorkManager never reruns the work itself.
 */
package au.com.melmeren.point.background

import android.content.Context
import android.os.Build
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import au.com.melmeren.point.api.ApiClientFactory
import au.com.melmeren.point.data.MoshiProvider
import au.com.melmeren.point.data.RainbowNotificationsDb
import au.com.melmeren.point.net.engine.ContextLogger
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
    /**
     * Runs on the IO dispatcher because it does database and network work.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        // With no endpoint nothing can be sent, so the work fails before anything is stored.
        val notificationUrl = SdkPreferencesFactory.getInstance(applicationContext).notificationUrl
            ?: return@withContext Result.failure()
        val backgroundWorkScheduler = BackgroundWorkScheduler(applicationContext)
        val eventApi = ApiClientFactory.createEventApi(notificationUrl)
        val dao = RainbowNotificationsDb.getDatabase(applicationContext).dao()
        // Set only after the store succeeds, so the general catch adds a retry only for an event
        // that is in the database.
        var stored: EventNotification? = null

        try {
            val jsonEvent = inputData.getString("event") ?: ""
            val eventAdapter =
                MoshiProvider.getMoshi().adapter(TriggerEventNotification::class.java)
            val originalEvent: EventNotification? = eventAdapter.fromJson(jsonEvent)
            // A missing or unparsable event leaves null here, and this cast throws into the
            // general catch with nothing stored.
            dao.store(originalEvent as EventNotification)
            stored = originalEvent
            // Only the posted copy gets the current time; the stored row keeps the parsed
            // submissionTime.
            val eventWithCorrectedTimestamp =
                (originalEvent as TriggerEventNotification).copy(submissionTime = Instant.now())
            ContextLogger(applicationContext).log(
                "Sending Notification from BGWorker: $eventWithCorrectedTimestamp")
            val call = eventApi.postTriggerEvent(eventWithCorrectedTimestamp)

            val response = call
            ContextLogger(applicationContext).log(
                "Response code ${response.code()} isSuccessful ${response.isSuccessful}")
            if (!response.isSuccessful) {
                ContextLogger(applicationContext).log(
                    "Error code ${response.code()} message ${response.errorBody()}")
                // A rejected post is counted and left in the store for the retry worker.
                dao.retry(originalEvent)
                backgroundWorkScheduler.onTick()
                return@withContext Result.success()
            }
            dao.markSent(originalEvent)
            Result.success()

        } catch (e: CancellationException) {
            ContextLogger(applicationContext).log("CancellationException ${e.localizedMessage}")
            backgroundWorkScheduler.cancel()
            Result.success()
        } catch (e: Exception) {
            ContextLogger(applicationContext).log("Exception ${e.localizedMessage}")
            ContextLogger(applicationContext).log("Exception cause ${e.cause}")
            // A post that could not be made counts a retry on any stored copy, for the retry worker.
            stored?.let { dao.retry(it) }
            backgroundWorkScheduler.onTick()
           Result.success()
        } finally {
            // stopReason exists only from API 31, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                ContextLogger(applicationContext).log("StopReason $stopReason")
            }
        }
    }
}
