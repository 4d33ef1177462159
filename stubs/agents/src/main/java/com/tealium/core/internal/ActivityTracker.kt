// Stand-in for the analytics SDK's activity tracker (com.tealium, not served): it follows the
// application's activity lifecycle, tells subscribers, and keeps the statuses of the last
// activityBufferInSeconds so that a late subscriber gets them too.
package com.tealium.core.internal

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.tealium.core.ActivityManager
import com.tealium.core.ActivityManager.ActivityLifecycleListener
import com.tealium.core.ActivityManager.ActivityLifecycleType
import com.tealium.core.ActivityManager.ActivityStatus
import com.tealium.core.persistence.Timestamps
import java.util.concurrent.CopyOnWriteArraySet

class ActivityTracker(application: Application, private val activityBufferInSeconds: Long) :
    ActivityManager, Application.ActivityLifecycleCallbacks {

    private val listeners = CopyOnWriteArraySet<ActivityLifecycleListener>()
    private val buffer = ArrayDeque<ActivityStatus>()

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun subscribe(listener: ActivityLifecycleListener) {
        listeners.add(listener)
        bufferedStatuses().forEach(listener::onActivityLifecycleUpdated)
    }

    override fun unsubscribe(listener: ActivityLifecycleListener) {
        listeners.remove(listener)
    }

    override fun clear() {
        synchronized(buffer) { buffer.clear() }
    }

    private fun bufferedStatuses(): List<ActivityStatus> = synchronized(buffer) {
        val oldest = Timestamps.now() - activityBufferInSeconds * 1000
        buffer.removeAll { it.timestamp < oldest }
        buffer.toList()
    }

    private fun update(type: ActivityLifecycleType, activity: Activity) {
        val status = ActivityStatus(type, activity)
        synchronized(buffer) { buffer.addLast(status) }
        listeners.forEach { it.onActivityLifecycleUpdated(status) }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = update(ActivityLifecycleType.Created, activity)
    override fun onActivityStarted(activity: Activity) = update(ActivityLifecycleType.Started, activity)
    override fun onActivityResumed(activity: Activity) = update(ActivityLifecycleType.Resumed, activity)
    override fun onActivityPaused(activity: Activity) = update(ActivityLifecycleType.Paused, activity)
    override fun onActivityStopped(activity: Activity) = update(ActivityLifecycleType.Stopped, activity)
    override fun onActivityDestroyed(activity: Activity) = update(ActivityLifecycleType.Destroyed, activity)
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
