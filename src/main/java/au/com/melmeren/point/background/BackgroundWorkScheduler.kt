package au.com.melmeren.point.background

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import au.com.melmeren.point.PointUtils
import java.util.concurrent.TimeUnit

/**
 * Schedules the retry of kept notifications: each tick (a successful post shows that the network
 * works) enqueues one [NotificationRetryWorker], unless one is already waiting.
 */
internal class BackgroundWorkScheduler(private val context: Context) : TickListener {

    override fun onTick() {
        val request = OneTimeWorkRequest.Builder(NotificationRetryWorker::class.java)
            .setConstraints(PointUtils.createNetworkConstraints())
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
            .addTag(RETRY_WORK)
            .build()
        WorkManager.getInstance(context).enqueueUniqueWork(RETRY_WORK, ExistingWorkPolicy.KEEP, request)
    }

    /** Cancels the waiting retry. */
    fun cancel() {
        WorkManager.getInstance(context).cancelUniqueWork(RETRY_WORK)
    }

    /** Cancels every retry work, as when the session ends. */
    fun cancelWork() {
        WorkManager.getInstance(context).cancelAllWorkByTag(RETRY_WORK)
    }

    companion object {
        const val RETRY_WORK = "NOTIFICATION_RETRY_WORK"
    }
}
