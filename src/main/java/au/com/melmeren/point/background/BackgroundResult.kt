package au.com.melmeren.point.background

import androidx.work.ListenableWorker
import au.com.melmeren.point.api.EventApi
import au.com.melmeren.point.data.NotificationDao
import au.com.melmeren.point.data.NotificationSubmitter
import au.com.melmeren.point.data.SubmitResult
import au.com.melmeren.point.net.engine.SdkLogger

/**
 * What the background delivery makes of a post's result.
 */
internal object BackgroundResult {

    /** Only a successful post ticks the scheduler; any other result leaves the notification for retry. */
    fun shouldTick(result: SubmitResult): Boolean = result is SubmitResult.Success

    /**
     * Posts again every kept notification whose post has failed (a counted retry): each one the
     * server takes is marked sent, each other one counts another retry and stays. A kept one that
     * has not failed is still being posted, so it is left to that post. The work is retried while
     * any remain.
     */
    suspend fun retryNotifications(
        dao: NotificationDao,
        api: EventApi,
        log: SdkLogger
    ): ListenableWorker.Result {
        val notifications =
            dao.getAllNotificationEvents().filter { it.notification.retryCount > 0 }.map { it.toNotification() } +
                dao.getAllLifecycleNotifications().filter { it.notification.retryCount > 0 }.map { it.toNotification() }
        log.log("Retrying ${notifications.size} notifications")
        var allSent = true
        for (notification in notifications) {
            if (shouldTick(NotificationSubmitter.postNotification(notification, api, log))) {
                dao.markSent(notification)
            } else {
                dao.retry(notification)
                allSent = false
            }
        }
        return if (allSent) ListenableWorker.Result.success() else ListenableWorker.Result.retry()
    }
}
