package au.com.melmeren.point.net.engine

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.work.Worker
import androidx.work.WorkerParameters

/**
 * Geo-triggering without a foreground notification. Each run (periodic, or once after a reboot)
 * starts the geo-triggering session if it does not run; with the input "stopGeoTriggering" it ends
 * the session instead. The engines run on the main thread, so the work is handed there.
 */
internal class GeoTriggeringWorker(context: Context, params: WorkerParameters) :
    Worker(context, params) {

    override fun doWork(): Result {
        val context = applicationContext
        val stop = inputData.getBoolean("stopGeoTriggering", false)
        Handler(Looper.getMainLooper()).post {
            if (stop) {
                if (ServiceSession.running) {
                    ServiceSession.getInstance(context).onServiceDestroyed()
                } else {
                    ServiceManagerWorker.getInstance(context).clearGeoTriggering()
                }
            } else if (!ServiceSession.running) {
                ServiceSession.getInstance(context).onServiceRestarted()
            }
        }
        return Result.success()
    }
}
