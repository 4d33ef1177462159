/*
 * Turns a trigger event notification into JSON and queues it in WorkManager as a one-time job for
 * BackgroundNotificationWorker that needs a network connection. cancelNotifications removes every
 * queued job carrying the same tag. All enqueue calls share one builder, so settings made on it in
 * one call stay for later calls, while each build() makes a new request.
 */
package au.com.melmeren.point.background

import android.content.Context
import android.os.Build
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import au.com.melmeren.point.PointUtils
import au.com.melmeren.point.data.MoshiProvider
import au.com.melmeren.point.net.engine.ContextLogger
import au.com.melmeren.point.net.engine.SdkLogger
import au.com.melmeren.point.net.engine.event.TriggerEventNotification

internal class BackgroundNotificationManager(private val context: Context) {

    /**
     * Built once for each manager, so every request from it carries the network constraints from
     * PointUtils.
     */
    private val workRequestBuilder =
        OneTimeWorkRequest.Builder(BackgroundNotificationWorker::class.java)
            .setConstraints(PointUtils.createNetworkConstraints())

    fun enqueueNotification(notification: TriggerEventNotification){
        val log = ContextLogger(context)
        SdkLogger.logWithDefaults(log, "Sending Notification from BackgroundNotificationManager")
        val adapter = MoshiProvider.moshi.adapter(TriggerEventNotification::class.java)
        val request = adapter.toJson(notification)
        // On Android 12 (S) and later the job is expedited, and it runs as ordinary work once the
        // expedited quota is used up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            workRequestBuilder.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
        }
        val data =
            Data.Builder().putString("event", request)
            .build()
        workRequestBuilder.setInputData(data)
        // cancelNotifications matches on this tag, so the two strings must stay identical.
        workRequestBuilder.addTag("BG_NOTIFICATION_WORK")
        WorkManager.getInstance(context).enqueue(workRequestBuilder.build())
    }

    fun cancelNotifications() {
        WorkManager.getInstance(context).cancelAllWorkByTag("BG_NOTIFICATION_WORK")
    }
}
