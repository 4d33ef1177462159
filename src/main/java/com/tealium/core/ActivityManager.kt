package com.tealium.core

import android.app.Activity
import android.app.Application

import com.tealium.core.internal.ActivityTracker
import com.tealium.core.persistence.Timestamps

import kotlin.jvm.JvmStatic

/**
 * A facility for tracking the lifecycle of Activities.
 */
interface ActivityManager {

    enum class ActivityLifecycleType {
        Created,
        Started,
        Stopped,
        Resumed,
        Paused,
        Destroyed,
    }

    /**
     * The timestamp defaults to the time this status is constructed, not the time the lifecycle
     * event occurred, unless the caller passes one.
     */
    data class ActivityStatus(
        val type: ActivityLifecycleType,
        val activity: Activity,
        val timestamp: Long = Timestamps.now()
    )

    /**
     * Attach a listener to be notified of Activity lifecycle changes.
     */
    fun subscribe(listener: ActivityLifecycleListener)

    /**
     * Detach a previously attached listener.
     */
    fun unsubscribe(listener: ActivityLifecycleListener)

    /**
     * Clears the activity buffer.
     */
    fun clear()

    interface ActivityLifecycleListener {
        fun onActivityLifecycleUpdated(activityStatus: ActivityStatus)
    }

    companion object {
        @Volatile
        private var instance: ActivityTracker? = null

        /**
         * Gets a singleton instance of [ActivityManager] generated from the supplied [Application].
         *
         * Subsequent calls to this method will return a reference to the initial instance
         * generated, regardless of the configuration supplied.
         */
        @JvmStatic
        fun getInstance(application: Application): ActivityManager {
            // Uses a default activity buffer of 10 seconds.
            return getInstance(application, 10)
        }

        /**
         * Gets a singleton instance of [ActivityManager] generated from the supplied [Application].
         *
         * Subsequent calls to this method will return a reference to the initial instance
         * generated, regardless of the configuration supplied.
         */
        @JvmStatic
        fun getInstance(application: Application, activityBufferInSeconds: Long): ActivityManager {
            return instance ?: synchronized(this) {
                // Checked again under the lock so that concurrent first callers create only one
                // ActivityTracker. Later calls return it and ignore their application and buffer
                // arguments.
                instance ?: ActivityTracker(application, activityBufferInSeconds).also {
                    instance = it
                }
            }
        }
    }
}
