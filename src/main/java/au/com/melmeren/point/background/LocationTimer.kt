package au.com.melmeren.point.background

import android.os.Handler
import android.os.Looper

/**
 * The location engine's three timers on the main looper: the GPS stop (calls
 * [MotionCallbacks.onPause]), the starvation check ([MotionCallbacks.onResume]) and the location
 * resume ([MotionCallbacks.resumeLocationUpdates]). Scheduling a timer replaces its earlier run.
 */
internal class LocationTimer(private val callbacks: MotionCallbacks) {
    private val handler = Handler(Looper.getMainLooper())
    private val gpsStop = Runnable { callbacks.onPause() }
    private val starvationCheck = Runnable { callbacks.onResume() }
    private val locationResume = Runnable { callbacks.resumeLocationUpdates() }

    private fun schedule(task: Runnable, delayMillis: Long) {
        handler.removeCallbacks(task)
        handler.postDelayed(task, delayMillis)
    }

    fun scheduleGpsStop(delayMillis: Long) = schedule(gpsStop, delayMillis)
    fun scheduleStarvationCheck(delayMillis: Long) = schedule(starvationCheck, delayMillis)
    fun scheduleLocationResume(delayMillis: Long) = schedule(locationResume, delayMillis)

    fun cancelGpsStop() = handler.removeCallbacks(gpsStop)
    fun cancelStarvationCheck() = handler.removeCallbacks(starvationCheck)
    fun cancelLocationResume() = handler.removeCallbacks(locationResume)
}
