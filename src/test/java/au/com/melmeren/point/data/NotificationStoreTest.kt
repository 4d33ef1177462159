/*
 * Checks that notifications written through NotificationDao come back equal from the Room database
 * under Robolectric. It also checks that NotificationSubmitter, NotificationRetryWorker and
 * BackgroundNotificationManager post them as JSON to a StubBackend and then clear the stored rows.
 * Each test starts from setUp, which resets the SDK's singletons, installs a test WorkManager and
 * empties every table, so rows from one test never reach the next. Five of the six tests store or
 * send notifications built by the entry helper, each with two locations and two fences crossed at
 * one instant. Tests that open a backend keep it in the backend field so tearDown can close it.
 */
package au.com.melmeren.point.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import au.com.melmeren.application.model.geo.Fence
import au.com.melmeren.model.geo.Point
import au.com.melmeren.point.api.ApiClientFactory
import au.com.melmeren.point.background.BackgroundNotificationManager
import au.com.melmeren.point.background.BackgroundWorkScheduler
import au.com.melmeren.point.background.NotificationRetryWorker
import au.com.melmeren.point.model.LocationDetails
import au.com.melmeren.point.model.PendingEvent
import au.com.melmeren.point.net.engine.FreshProcess
import au.com.melmeren.point.net.engine.AppState
import au.com.melmeren.point.net.engine.AuthorizationStatus
import au.com.melmeren.point.net.engine.LocationPermission
import au.com.melmeren.point.net.engine.SdkLogger
import au.com.melmeren.point.net.engine.SdkPreferences
import au.com.melmeren.point.net.engine.ViewState
import au.com.melmeren.point.net.engine.event.AppInfo
import au.com.melmeren.point.net.engine.event.CrossedFence
import au.com.melmeren.point.net.engine.event.DeviceInfo
import au.com.melmeren.point.net.engine.event.LifecycleNotification
import au.com.melmeren.point.net.engine.event.NotificationType
import au.com.melmeren.point.net.engine.event.NotificationZoneInfo
import au.com.melmeren.point.net.engine.event.TriggerEvent
import au.com.melmeren.point.net.engine.event.TriggerEventNotification
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.Instant
import stubs.backend.StubBackend
import java.net.URI
import java.util.UUID

/**
 * The notification store on Robolectric's SQLite, and its delivery to the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationStoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * A logger that discards every message, so delivery runs without output.
     */
    private val logger = SdkLogger { _, _, _ -> }
    private val projectId = UUID.fromString("7e57c0de-0000-4000-8000-000000000001")
    /**
     * One fixed instant serves as every timestamp, so stored and read-back values compare exactly
     * with assertEquals and no clock is read.
     */
    private val time = Instant.ofEpochMilli(1_700_000_000_123)
    /**
     * The timestamp argument lies 60 s before time, so it differs from the event times it is
     * stored next to.
     */
    private val appState = AppState(LocationPermission.ALWAYS, AuthorizationStatus.AUTHORIZED, 80,
        time.minusSeconds(60), ViewState.FOREGROUND, true)
    private val appInfo = AppInfo("au.example.app", "1.2", mapOf("shopper" to "42"), "24", "35", "35")
    private val deviceInfo = DeviceInfo("Android", "15", "Pixel")
    /**
     * Null until a test starts a backend, so tearDown closes only one that exists.
     */
    private var backend: StubBackend? = null
    /**
     * Taken afresh in each setUp from the emptied database.
     */
    private lateinit var dao: NotificationDao

    @Before
    fun setUp() {
        // FreshProcess.start clears the SDK's static singletons, so the database and preferences
        // below are built on this test's context and not on an earlier test's.
        FreshProcess.start()
        // Swaps in the test WorkManager, so enqueued work is recorded and can be driven through
        // its test driver.
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        SdkPreferences.getInstance(context).setSdkVersion("17.1.0")
        val db = RainbowNotificationsDb.getDatabase(context)
        // Room's clearAllTables refuses to run on the main thread, and runBlocking runs on the
        // test thread, so the wipe is moved onto Dispatchers.IO and awaited.
        runBlocking { withContext(Dispatchers.IO) { db.clearAllTables() } }
        dao = db.dao()
    }

    @After
    fun tearDown() {
        backend?.close()
    }

    /**
     * The latitude is fixed and only the longitude varies. When speed is null, the 31.0 and 3f
     * arguments become null as well, so location(144.97, null) carries three nulls and checks that
     * absent values are stored and read back.
     */
    private fun location(lon: Double, speed: Float?) =
        LocationDetails(lon, -37.81, 5f, time, 31.0.takeIf { speed != null }, 3f.takeIf { speed != null }, 270f, speed)

    /**
     * Every UUID except chain is random per call, so two calls never give equal notifications.
     * Passing the same chain makes them share a trigger chain id.
     */
    private fun entry(chain: UUID = UUID.randomUUID()) = TriggerEventNotification(
        NotificationType.ENTRY, appInfo,
        listOf(TriggerEvent.FenceEnteredEvent(UUID.randomUUID(), "Fed Square",
            listOf(location(144.96, 1.5f), location(144.97, null)),
            // crossed at the same time: both must be kept, in fenceId order
            listOf(CrossedFence("f-a", "Fence A", time, location(144.96, 1.5f)),
                CrossedFence("f-b", "Fence B", time, location(144.97, null))),
            appState, time)),
        UUID.randomUUID(), projectId, deviceInfo, time, chain,
        NotificationZoneInfo(UUID.randomUUID(), "CBD", mapOf("floor" to "2")), 0)

    @Test
    fun entryNotificationIsReadBackWhole() = runBlocking {
        val notification = entry()
        dao.store(notification)

        val readBack = dao.getAllNotificationEvents().single().toNotification()
        assertEquals(notification, readBack)
        val entered = readBack.triggerEvents.single() as TriggerEvent.FenceEnteredEvent
        val original = notification.triggerEvents.single() as TriggerEvent.FenceEnteredEvent
        assertEquals(original.locations, entered.locations)
        // Compares name, time and location of each crossed fence pairwise in list order, which
        // also checks that the stored order is kept.
        assertEquals(original.crossedFences.map { listOf(it.fenceName, it.crossTime, it.location) },
            entered.crossedFences.map { listOf(it.fenceName, it.crossTime, it.location) })
        // A sorted set keeps only one of two elements that compare as equal, so a size of 2 shows
        // the two fences crossed at the same time still compare as different.
        assertEquals(2, entered.crossedFences.toSortedSet().size)
    }

    @Test
    fun lifecycleNotificationAndPendingFenceAreReadBack() = runBlocking {
        val lifecycle = LifecycleNotification(appInfo = appInfo,
            triggerEvents = listOf(TriggerEvent.SdkInitEvent(appState, time)), installRef = UUID.randomUUID(),
            deviceInfo = deviceInfo, projectId = projectId, submissionTime = time, retryCount = 0)
        dao.store(lifecycle)
        dao.store(entry())
        // The entry stored just before must not show up in the lifecycle list.
        assertEquals(listOf(lifecycle), dao.getAllLifecycleNotifications().map { it.toNotification() })

        // A new entry notification is built here only to borrow its trigger events for the pending
        // event.
        val entered = entry().triggerEvents.filterIsInstance<TriggerEvent.FenceEnteredEvent>()
        val pending = PendingEvent.PendingFenceEvent(NotificationZoneInfo(UUID.randomUUID(), "CBD", mapOf()),
            UUID.randomUUID(), Fence(name = "Fed Square", id = UUID.randomUUID().toString(),
                geometry = Point(-37.81, 144.96)), entered)
        dao.saveEventInTransaction(pending)
        assertEquals(listOf(pending), dao.getAllPendingEvents())

        dao.deletePendingEvent(pending)
        // markSent removes the lifecycle row while the entry stored earlier stays, hence the count
        // of one below.
        dao.markSent(lifecycle)
        assertTrue(dao.getAllPendingEvents().isEmpty())
        assertTrue(dao.getAllLifecycleNotifications().isEmpty())
        assertEquals(1, dao.getAllNotificationEvents().size)
    }

    @Test
    fun postedNotificationIsMarkedSent() = runBlocking {
        val server = StubBackend.start(0).also { backend = it }
        val notification = entry()

        NotificationSubmitter.dispatchNotification(notification, dao,
            ApiClientFactory.createEventApi(server.baseUrl() + "/"), BackgroundWorkScheduler(context), logger)

        // The single call fails the test unless exactly one request at the root path is a POST.
        val body = JSONObject(server.received("/").single { it.method == "POST" }.body)
        assertEquals("entry", body.getString("notificationType"))
        assertEquals(notification.triggerChainId.toString(), body.getString("triggerChainId"))
        assertEquals("fenceEntered", body.getJSONArray("triggerEvents").getJSONObject(0).getString("eventType"))
        assertTrue(dao.getAllNotificationEvents().isEmpty())
        assertEquals(1, WorkManager.getInstance(context)
            .getWorkInfosForUniqueWork(BackgroundWorkScheduler.RETRY_WORK).get().size)
    }

    @Test
    fun failedPostIsSentByTheRetryWorkerOnceTheServerAnswers() = runBlocking {
        // Starts a backend only to learn a free port, then closes it, so that the first dispatch
        // finds nothing listening there and fails.
        val port = StubBackend.start(0).let { val url = it.baseUrl(); it.close(); URI(url).port }
        val url = "http://127.0.0.1:$port/"
        // The same URL is stored through onZoneExited before the worker runs, and the worker's
        // post is then expected on that port.
        SdkPreferences.getInstance(context).onZoneExited(url)
        val notification = entry()

        NotificationSubmitter.dispatchNotification(notification, dao,
            ApiClientFactory.createEventApi(url), BackgroundWorkScheduler(context), logger)
        // The failed post leaves the notification stored with retryCount raised from 0 to 1.
        assertEquals(1, dao.getAllNotificationEvents().single().notification.retryCount)

        // Reopens a backend on the same port, so the worker's attempt can succeed.
        val server = StubBackend.start(port).also { backend = it }
        val worker = TestListenableWorkerBuilder.from(context, NotificationRetryWorker::class.java).build()
        // startWork runs the worker directly, without WorkManager scheduling it, and it must
        // report success.
        assertEquals(ListenableWorker.Result.success(), worker.startWork().get())

        val body = JSONObject(server.received("/").single { it.method == "POST" }.body)
        assertEquals(notification.triggerChainId.toString(), body.getString("triggerChainId"))
        // The posted body carries the retryCount of 1 recorded by the failed attempt.
        assertEquals(1, body.getInt("retryCount"))
        assertTrue(dao.getAllNotificationEvents().isEmpty())
    }

    @Test
    fun queuedNotificationIsDeliveredByTheBackgroundWorker() = runBlocking {
        val server = StubBackend.start(0).also { backend = it }
        SdkPreferences.getInstance(context).onZoneExited(server.baseUrl() + "/")
        val notification = entry()

        BackgroundNotificationManager(context).enqueueNotification(notification)
        val workManager = WorkManager.getInstance(context)
        val work = workManager.getWorkInfosByTag("BG_NOTIFICATION_WORK").get().single()
        // setAllConstraintsMet lets the test WorkManager start work that its constraints would
        // otherwise hold back.
        WorkManagerTestInitHelper.getTestDriver(context)!!.setAllConstraintsMet(work.id)
        val end = System.currentTimeMillis() + 10_000
        // isFinished is also true for failed and cancelled work, so the loop ends on those as well
        // and the state assertion below tells them apart.
        while (!workManager.getWorkInfoById(work.id).get().state.isFinished) {
            assertTrue("timed out waiting for the worker", System.currentTimeMillis() < end)
            Thread.sleep(50)
        }

        assertEquals(WorkInfo.State.SUCCEEDED, workManager.getWorkInfoById(work.id).get().state)
        val body = JSONObject(server.received("/").single { it.method == "POST" }.body)
        assertEquals(notification.triggerChainId.toString(), body.getString("triggerChainId"))
        assertTrue(dao.getAllNotificationEvents().isEmpty())
    }

    @Test
    fun stopReasonReadsBackWhatItWrites() {
        val adapter = MoshiProvider.moshi.adapter(TriggerEvent::class.java)
        val stop = TriggerEvent.TempoStopEvent("dest-1", TriggerEvent.TempoStopEvent.StopReason.STOPPED_BY_APP, appState, time)
        val json = adapter.toJson(stop)
        assertTrue(json.contains("\"stoppedByCustomerApp\""))
        assertEquals(stop, adapter.fromJson(json))
    }
}
