/*
 * Checks that a navigation started on the tracker and enriched with a view context stays the
 * tracker's active navigation and gives no JSON while open. Once closed, it gives one flat JSON
 * object holding the start time, the duration, the navigation flag and the source and view
 * attributes.
 */
package com.dynatrace.agent.view

import com.dynatrace.agent.common.time.TimeProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NavigationTrackerTest {
    @Test
    fun closedNavigationGivesAnEventWithItsView() {
        // A clock fixed at 5000 ms pins the times the assertion expects: start_time 5000 and
        // duration 0.
        val tracker = NavigationTracker(object : TimeProvider() {
            override fun millisSinceEpoch() = 5000L
        })

        val navigation = tracker.startNavigation("Home", "HomeScreen", isAutoSendable = true)
            .enrichWithViewContext(ViewContext("view-1", "Details", "DetailsActivity"))
        assertSame(navigation, tracker.getActiveNavigation())
        assertNull(navigation.toJson())

        val json = navigation.close().toJson()!!
        // Comparing every key as a map makes the test fail on an extra or missing attribute, not
        // only on a wrong value.
        assertEquals(
            mapOf(
                "start_time" to 5000L, "duration" to 0, "characteristics.has_navigation" to true,
                "view.source.name" to "Home", "view.source.detected_name" to "HomeScreen",
                "view.instance_id" to "view-1", "view.name" to "Details", "view.detected_name" to "DetailsActivity",
            ),
            json.keys().asSequence().associateWith { json.get(it) },
        )
    }
}
