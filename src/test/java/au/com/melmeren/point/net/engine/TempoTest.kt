/*
 * Tests Tempo tracking end to end on top of an SdkRun. TempoService starts TempoTrackingService,
 * simulated GPS fixes drive updates, and the test checks the app's broadcasts and the posts to
 * /v2/tempo. setUp initializes the SDK, builds the foreground notification and registers
 * AppTempoReceiver, and tearDown resets the SDK through SdkRun.close. The start helper wraps the
 * builder call and returns the single result its listener gave.
 */
package au.com.melmeren.point.net.engine

import android.app.Notification
import android.content.Context
import android.content.IntentFilter
import android.location.Location
import android.location.LocationManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import au.com.melmeren.point.TempoAlreadyInProgressError
import au.com.melmeren.point.TempoInvalidDestinationIdError
import au.com.melmeren.point.net.engine.SdkRun.Companion.await
import au.com.melmeren.point.net.engine.event.TempoTrackingUpdate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.StubBackend

@RunWith(RobolectricTestRunner::class)
class TempoTest {
    /** The app's receiver of Tempo broadcasts. */
    class AppTempoReceiver : TempoTrackingReceiver() {
        /**
         * Collects updates and stop errors in the order they are broadcast on ACTION_TEMPO.
         */
        val updates = mutableListOf<TempoTrackingUpdate>()
        val errors = mutableListOf<BDError>()
        override fun onTempoTrackingUpdate(tempoTrackingUpdate: TempoTrackingUpdate, context: Context) {
            updates.add(tempoTrackingUpdate)
        }
        override fun tempoStoppedWithError(error: BDError, context: Context) {
            errors.add(error)
        }
    }

    private lateinit var run: SdkRun
    private lateinit var notification: Notification
    private val receiver = AppTempoReceiver()

    @Before
    fun setUp() {
        run = SdkRun(StubBackend.TEST_PROJECT)
        notification = Notification.Builder(run.app, "tempo").setContentTitle("Tempo").build()
        LocalBroadcastManager.getInstance(run.app).registerReceiver(receiver, IntentFilter(TempoTrackingReceiver.ACTION_TEMPO))
    }

    @After
    fun tearDown() {
        run.close()
    }

    private fun start(destinationId: String): BDError? {
        val results = mutableListOf<BDError?>()
        TempoService.builder().notification(notification).notificationId(7).destinationId(destinationId)
            .start(run.app, object : TempoServiceStatusListener {
                override fun onTempoResult(error: BDError?) {
                    results.add(error)
                }
            })
        // single() needs the listener to have been called exactly once before start returns; a
        // later call or a repeated call fails the test.
        return results.single()
    }

    /** A GPS fix on Flinders Street, [longitude] degrees east. */
    private fun moveTo(longitude: Double, accuracy: Float = 5f) {
        // The latitude stays fixed, so the fixes differ only in longitude, where 0.001 degree is
        // about 88 m at this latitude.
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = -37.8183
            this.longitude = longitude
            this.accuracy = accuracy
            time = System.currentTimeMillis()
        }
        shadowOf(run.app.getSystemService(LocationManager::class.java)).simulateLocation(fix)
    }

    private fun tempoPosts() = run.backend.received("/v2/tempo")

    @Test
    fun tempoReportsFallingEtaUntilTheAppStopsIt() {
        assertNull(start("southern-cross"))
        assertTrue(TempoService.isRunning(run.app))
        val started = shadowOf(run.app).nextStartedService
        assertEquals(TempoTrackingService::class.java.name, started.component!!.className)
        // Robolectric only records the start, so the service is built from the recorded intent and
        // run through create and onStartCommand, which lets it go to the foreground.
        val service = Robolectric.buildService(TempoTrackingService::class.java, started).create().startCommand(0, 1).get()
        assertEquals(7, shadowOf(service).lastForegroundNotificationId)
        assertEquals(notification, shadowOf(service).lastForegroundNotification)

        // Walking west towards Southern Cross, about 260 m a step.
        val track = listOf(144.9671, 144.9641, 144.9611, 144.9581)
        // Each reported fix is followed by one about 4 m further on and one 88 m further on at 500
        // m accuracy; if either were reported, the next step's wait for exactly i + 2 updates
        // would time out.
        track.forEachIndexed { i, longitude ->
            moveTo(longitude)
            await("update ${i + 1}") { receiver.updates.size == i + 1 }
            // Neither a fix closer than the tracking distance nor one less accurate than the
            // asset threshold is reported.
            moveTo(longitude - 0.00005)
            moveTo(longitude - 0.001, accuracy = 500f)
        }
        // One tempoUpdate post per step means none of the filtered fixes reached the server.
        assertEquals(track.size, tempoPosts().count { it.body().contains("\"tempoUpdate\"") })
        val etas = receiver.updates.map { it.eta!! }
        // Each ETA must be strictly below the one before it as the fixes near the destination.
        assertTrue("ETAs $etas", etas.zipWithNext().all { (earlier, later) -> later < earlier })
        assertEquals("southern-cross", receiver.updates.last().destination!!.destinationId)

        assertTrue(start("southern-cross") is TempoAlreadyInProgressError)

        assertNull(TempoService.stop(run.app))
        // Four update posts plus one more on stop make track.size + 1.
        await("Tempo stop") { !TempoService.isRunning(run.app) && tempoPosts().size == track.size + 1 }
        assertTrue(tempoPosts().last().body().contains("\"stopReason\":\"stoppedByCustomerApp\""))
        assertEquals(TempoTrackingService::class.java.name, shadowOf(run.app).nextStoppedService.component!!.className)
        assertTrue(receiver.errors.isEmpty())
    }

    @Test
    fun emptyDestinationIsRefused() {
        // An empty id is refused before any service starts, unlike an unknown id, which start
        // accepts.
        assertTrue(start("") is TempoInvalidDestinationIdError)
        assertFalse(TempoService.isRunning(run.app))
        assertNull(shadowOf(run.app).nextStartedService)
    }

    @Test
    fun unknownDestinationStopsTempoWithItsError() {
        // An unknown destination is accepted at start, and its error comes only after a fix,
        // through the broadcast receiver.
        assertNull(start("nowhere"))
        moveTo(144.9671)

        await("Tempo error") { receiver.errors.isNotEmpty() }
        assertTrue(receiver.errors.single() is TempoInvalidDestinationIdError)
        // There are two posts by the time Tempo stops, and the last one carries the stop reason.
        await("Tempo stop") { !TempoService.isRunning(run.app) && tempoPosts().size == 2 }
        assertTrue(tempoPosts().last().body().contains("\"stopReason\":\"invalidDestinationId\""))
        assertTrue(receiver.updates.isEmpty())
    }
}
