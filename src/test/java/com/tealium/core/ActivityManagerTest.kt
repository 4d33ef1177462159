/*
 * Gets the application's shared activity manager, empties its status buffer and subscribes a
 * recorder. It then drives one activity through its whole lifecycle and checks that the recorder
 * saw six statuses in lifecycle order, each one for that activity.
 */
package com.tealium.core

import android.app.Activity
import com.tealium.core.ActivityManager.ActivityLifecycleListener
import com.tealium.core.ActivityManager.ActivityLifecycleType.Created
import com.tealium.core.ActivityManager.ActivityLifecycleType.Destroyed
import com.tealium.core.ActivityManager.ActivityLifecycleType.Paused
import com.tealium.core.ActivityManager.ActivityLifecycleType.Resumed
import com.tealium.core.ActivityManager.ActivityLifecycleType.Started
import com.tealium.core.ActivityManager.ActivityLifecycleType.Stopped
import com.tealium.core.ActivityManager.ActivityStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ActivityManagerTest {
    private class Recorder : ActivityLifecycleListener {
        val statuses = mutableListOf<ActivityStatus>()
        override fun onActivityLifecycleUpdated(activityStatus: ActivityStatus) {
            statuses.add(activityStatus)
        }
    }

    @Test
    fun tracksAnActivitysLifecycle() {
        val manager = ActivityManager.getInstance(RuntimeEnvironment.getApplication())
        // Clearing first means no status buffered from an earlier activity is replayed on
        // subscribe ahead of this activity's own statuses.
        manager.clear()
        val early = Recorder().also(manager::subscribe)

        // setup() creates, starts and resumes the activity, giving the first three statuses;
        // pause, stop and destroy give the other three.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().pause().stop().destroy().get()

        val lifecycle = listOf(Created, Started, Resumed, Paused, Stopped, Destroyed)
        assertEquals(lifecycle, early.statuses.map { it.type })
        // assertSame requires each status to hold this very activity instance, not merely an equal
        // one.
        early.statuses.forEach { assertSame(activity, it.activity) }
    }
}
