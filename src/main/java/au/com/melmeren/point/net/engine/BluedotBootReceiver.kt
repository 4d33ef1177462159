package au.com.melmeren.point.net.engine

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

/**
 * Enabled only while geo-triggering runs. After a reboot it resumes geo-triggering in the
 * background through the GeoTriggeringWorker.
 */
class BluedotBootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        if (!ServiceManagerWorker.getInstance(context).isInitialized()) return
        WorkManager.getInstance(context)
            .enqueue(OneTimeWorkRequest.Builder(GeoTriggeringWorker::class.java).build())
    }
}
