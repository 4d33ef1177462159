package com.dynatrace.agent.view

import com.dynatrace.agent.common.time.TimeProvider
import com.dynatrace.android.agent.util.Utility

import java.util.concurrent.atomic.AtomicReference

/**
 * NavigationTracker manages the lifecycle of navigation events.
 *
 * **Thread Safety:**
 * - Uses [AtomicReference] for navigation state to ensure atomic read/write operations
 * - [synchronized] block in [startNavigation] prevents race conditions where two threads call [startNavigation] simultaneously
 * - Ensures only the last [startNavigation] call becomes the active navigation
 *
 * **Lifecycle Management:**
 * - [startNavigation]: Creates and sets a new active navigation (synchronized)
 * - [clearActiveNavigation]: Clears the active navigation reference
 */
class NavigationTracker(private val timeProvider: TimeProvider) {

    /**
     * Holds at most one event; each new start replaces the previous one without closing it.
     */
    private val activeNavigation = AtomicReference<NavigationEvent?>(null)

    /**
     * Drops the reference only; the event's closed state is left unchanged.
     */
    fun clearActiveNavigation() {
        activeNavigation.set(null)
    }

    fun getActiveNavigation(): NavigationEvent? {
        return activeNavigation.get()
    }

    /**
     * Starts and sets a new navigation event.
     * Synchronized to ensure thread safety when two threads try to start a navigation simultaneously.
     *
     * @param sourceName the navigation source name
     * @param detectedSourceName the detected navigation source name
     * @param isAutoSendable true if the navigation should be automatically sent, false otherwise
     */
    @Synchronized
    fun startNavigation(sourceName: String? = null, detectedSourceName: String? = null, isAutoSendable: Boolean): NavigationEvent {
        // The replaced event is only logged, not closed, so a caller still holding it can close
        // and convert it.
        if (activeNavigation.get() != null) {
            Utility.devLog("dtxNavigation", "Replacing active navigation with a new one")
        }
        // The start time is taken once, when the event is created, in milliseconds since epoch
        // from the time provider.
        val newEvent = NavigationEvent(
            sourceName = sourceName,
            detectedSourceName = detectedSourceName,
            startTime = timeProvider.millisSinceEpoch(),
            isAutoSendable = isAutoSendable
        )
        activeNavigation.set(newEvent)
        return newEvent
    }
}
