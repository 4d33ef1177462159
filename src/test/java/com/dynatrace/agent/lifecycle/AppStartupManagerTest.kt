/*
 * Feeds startup instants to both AppStartupManager variants under a settable clock and checks the
 * event each one dispatches: start type, per-phase offsets, start time, duration and flags. feed
 * sets the clock before each onInstant, so every instant is stamped with its paired time. JUnit
 * makes a new test instance per test, so each test has its own clock and dispatcher.
 */
package com.dynatrace.agent.lifecycle

import com.dynatrace.agent.OneAgentStartupEventDispatcher
import com.dynatrace.agent.common.time.TimeProvider
import com.dynatrace.agent.di.SessionInformationProvider
import com.dynatrace.agent.lifecycle.model.AppStartupInstantType
import com.dynatrace.agent.lifecycle.model.AppStartupInstantType.ACTIVITY_CREATE_END
import com.dynatrace.agent.lifecycle.model.AppStartupInstantType.ACTIVITY_CREATE_START
import com.dynatrace.agent.lifecycle.model.AppStartupInstantType.ACTIVITY_RESUME_END
import com.dynatrace.agent.lifecycle.model.AppStartupInstantType.ACTIVITY_RESUME_START
import com.dynatrace.agent.lifecycle.model.AppStartupInstantType.ACTIVITY_START_END
import com.dynatrace.agent.lifecycle.model.AppStartupInstantType.ACTIVITY_START_START
import com.dynatrace.agent.lifecycle.model.AppStartupInstantType.APPLICATION_CREATE_END
import com.dynatrace.agent.lifecycle.model.AppStartupInstantType.APPLICATION_CREATE_START
import com.dynatrace.agent.lifecycle.model.VisibilityStatus
import com.dynatrace.agent.lifecycle.util.AppStartupLogger
import com.dynatrace.agent.view.NavigationTracker
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartupManagerTest {
    private class Clock : TimeProvider() {
        var now = 0L
        override fun millisSinceEpoch() = now
    }

    private val clock = Clock()
    private val dispatcher = OneAgentStartupEventDispatcher()

    private fun AppStartupManager.feed(vararg instants: Pair<AppStartupInstantType, Long>) {
        for ((type, time) in instants) {
            clock.now = time
            onInstant(type)
        }
    }

    /**
     * Both variants get the same clock, dispatcher and session provider, and the last argument
     * always reports BACKGROUND visibility.
     */
    private fun manager(legacy: Boolean, sessions: SessionInformationProvider = SessionInformationProvider()): AppStartupManager =
        if (legacy) {
            AppStartupManagerImplLegacy(clock, AppStartupLogger(), dispatcher, sessions, NavigationTracker(clock)) { VisibilityStatus.BACKGROUND }
        } else {
            AppStartupManagerImpl(clock, AppStartupLogger(), dispatcher, sessions, NavigationTracker(clock)) { VisibilityStatus.BACKGROUND }
        }

    /**
     * Keeps only the app_start.<phase> fields the event has, keyed by phase name, so a missing
     * phase shows up as a missing key.
     */
    private fun phases(event: JSONObject): Map<String, Long> =
        AppStartupInstantType.values().filter { event.has("app_start.${it.value}") }
            .associate { it.value to event.getLong("app_start.${it.value}") }

    @Test
    fun coldStartDispatchesOneEventWithEveryPhase() {
        manager(legacy = false).feed(
            APPLICATION_CREATE_START to 1000, APPLICATION_CREATE_END to 1200, ACTIVITY_CREATE_START to 1200,
            ACTIVITY_CREATE_END to 1300, ACTIVITY_START_START to 1350, ACTIVITY_START_END to 1400,
            ACTIVITY_RESUME_START to 1450, ACTIVITY_RESUME_END to 1500,
        )

        val event = dispatcher.events.single()
        assertEquals("cold", event.getString("app_start.type"))
        // Offsets are taken from the first instant at 1 000 ms: application create ends at 1 200,
        // giving 200, and resume ends at 1 500, giving 500.
        assertEquals(
            mapOf(
                "application_create_start" to 0L, "application_create_end" to 200L, "activity_create_start" to 200L,
                "activity_create_end" to 300L, "activity_start_start" to 350L, "activity_start_end" to 400L,
                "activity_resume_start" to 450L, "activity_resume_end" to 500L,
            ),
            phases(event),
        )
        assertEquals(500, event.getLong("app_start.end_time"))
        // start_time is the absolute time of the first instant, and the duration is 1 500 − 1 000
        // = 500.
        assertEquals(1000, event.getLong("start_time"))
        assertEquals(500, event.getLong("duration"))
        assertEquals("foreground", event.getString("visibility.state"))
        assertTrue(event.getBoolean("characteristics.has_navigation"))
    }

    @Test
    fun legacyColdStartBuildsTheEndsFromTheNextStart() {
        // Only the start instants plus ACTIVITY_CREATE_END are fed, and each end is taken from the
        // time of the next start.
        manager(legacy = true).feed(
            APPLICATION_CREATE_START to 1000, ACTIVITY_CREATE_START to 1200, ACTIVITY_CREATE_END to 1300,
            ACTIVITY_START_START to 1350, ACTIVITY_RESUME_START to 1450,
        )

        val event = dispatcher.events.single()
        assertEquals("cold", event.getString("app_start.type"))
        // ACTIVITY_CREATE_END at 1 300 is reported as 350, the time of ACTIVITY_START_START, and
        // activity_start_end as 450 from ACTIVITY_RESUME_START; no resume phases appear.
        assertEquals(
            mapOf(
                "application_create_start" to 0L, "application_create_end" to 200L, "activity_create_start" to 200L,
                "activity_create_end" to 350L, "activity_start_start" to 350L, "activity_start_end" to 450L,
            ),
            phases(event),
        )
        // The duration runs to the last start fed: 1 450 − 1 000 = 450.
        assertEquals(450, event.getLong("duration"))
    }

    @Test
    fun anInstantOutOfOrderCancelsTheStartupAndBeginsANewOne() {
        // Jumping from APPLICATION_CREATE_START to ACTIVITY_START_START leaves the first startup
        // unreported, and the hot startup that is counted begins at 5 000.
        manager(legacy = false).feed(
            APPLICATION_CREATE_START to 1000, ACTIVITY_START_START to 5000, ACTIVITY_START_END to 5100,
            ACTIVITY_RESUME_START to 5150, ACTIVITY_RESUME_END to 5200,
        )

        val event = dispatcher.events.single()
        assertEquals("hot", event.getString("app_start.type"))
        assertEquals(5000, event.getLong("start_time"))
        // 5 200 − 5 000 = 200.
        assertEquals(200, event.getLong("duration"))
    }

    @Test
    fun nothingIsDispatchedWithoutAnActiveSession() {
        val manager = manager(legacy = false, sessions = SessionInformationProvider(sessionActive = false))
        manager.feed(
            APPLICATION_CREATE_START to 1000, ACTIVITY_CREATE_START to 1200, ACTIVITY_CREATE_END to 1300,
            ACTIVITY_START_START to 1350, ACTIVITY_START_END to 1400, ACTIVITY_RESUME_START to 1450,
            ACTIVITY_RESUME_END to 1500,
        )

        assertTrue(dispatcher.events.isEmpty())
        // Without an active session, the manager also keeps no instants.
        assertTrue(manager.instants.isEmpty())
    }
}
