/*
 * Drives the SDK through ServiceManager against a StubBackend and checks what the server receives,
 * what is stored and what the app's receiver hears. Both tests start through the initialize
 * helper, which waits on the main looper for the result. Work the SDK enqueues runs only when a
 * test marks its constraints or delay met through the WorkManager test driver. startErrorsAndReset
 * covers init errors, success, the metadata limit, crash reporting and a reset that clears state.
 * The other test runs the config refreshes until the global config no longer lists the project,
 * which makes the SDK reset itself.
 */
package au.com.melmeren.point.net.engine

import android.content.Context
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.robolectric.RuntimeEnvironment
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import au.com.melmeren.point.BDAuthenticationError
import au.com.melmeren.point.CustomEventMetaDataSetError
import au.com.melmeren.point.InvalidProjectIdError
import au.com.melmeren.point.data.RainbowNotificationsDb
import au.com.melmeren.point.net.engine.SdkRun.Companion.await
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.StubBackend
import java.io.File

/**
 * Start and reset of the SDK against the stubs/ backend, through ServiceManager as an app calls it.
 */
@RunWith(RobolectricTestRunner::class)
class StartResetTest {
    private lateinit var context: Context
    private lateinit var backend: StubBackend

    /** The app's receiver of SDK errors. */
    class AppErrorReceiver : BluedotServiceReceiver() {
        /**
         * Holds the errors the SDK broadcasts, in arrival order; tests register this receiver with
         * LocalBroadcastManager for the service action.
         */
        val errors = mutableListOf<BDError>()
        override fun onBluedotServiceError(error: BDError, context: Context) {
            errors += error
        }
    }

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        // This runs before the backend starts, before FreshProcess.start() and before any
        // initialize, so the SDK's work lands in the test WorkManager.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        backend = StubBackend.start(0)
        FreshProcess.start()
    }

    @After
    fun tearDown() {
        backend.close()
    }

    private fun initialize(projectId: String): BDError? {
        // An array, so that a success callback with a null error is told apart from no callback
        // yet; the helper returns the error, or null on success.
        var result: Array<BDError?>? = null
        ServiceManager.getInstance(context).initialize(projectId, backend.globalConfigUrl(),
            object : InitializationResultListener {
                override fun onInitializationFinished(error: BDError?) {
                    result = arrayOf(error)
                }
            })
        await("initialization result") { result != null }
        return result!![0]
    }

    private fun reset(): BDError? {
        var result: Array<BDError?>? = null
        ServiceManager.getInstance(context).reset(object : ResetResultReceiver {
            override fun onResetFinished(error: BDError?) {
                result = arrayOf(error)
            }
        })
        await("reset result") { result != null }
        return result!![0]
    }

    /**
     * Picks the POST requests to the path "/" whose JSON body names the given eventType, such as
     * sdkInit or sdkReset.
     */
    private fun events(type: String) = backend.received("/").filter {
        it.method() == "POST" && it.path() == "/" && it.body().contains("\"eventType\":\"$type\"")
    }

    @Test
    fun startErrorsAndReset() {
        val sdk = ServiceManager.getInstance(context)

        // An unknown project id.
        assertTrue(initialize("0bad0bad-0000-4000-8000-000000000000") is InvalidProjectIdError)
        assertFalse(sdk.isBluedotServiceInitialized)

        // A known one: success, the remote config is stored, the server holds the SDK-init event.
        assertNull(initialize(StubBackend.TEST_PROJECT))
        assertTrue(sdk.isBluedotServiceInitialized)
        assertTrue(File(context.getExternalFilesDir(null), "RemoteConfig").exists())
        assertTrue(RemoteConfigStore.loadConfig(context)!!.applicationLoggingEnabled)
        await("SDK-init event") { events("sdkInit").isNotEmpty() }
        // single() also checks that exactly one SDK-init event was sent.
        val init = events("sdkInit").single().body()
        assertTrue(init.contains("\"projectId\":\"${StubBackend.TEST_PROJECT}\""))
        assertTrue(init.contains("\"installRef\":\"${sdk.installRef}\""))

        // Initializing again is an error.
        val again = initialize(StubBackend.TEST_PROJECT)
        assertTrue(again is BDAuthenticationError && again.reason!!.contains("already initialized"))

        // More than twenty custom metadata entries reach the app's receiver as an error.
        val receiver = AppErrorReceiver()
        LocalBroadcastManager.getInstance(context)
            .registerReceiver(receiver, IntentFilter(BluedotServiceReceiver.ACTION_BLUEDOT_SERVICE))
        // Twenty entries is the most the SDK accepts, so the 21-entry map is refused and the
        // stored metadata stays at the first call's twenty.
        sdk.setCustomEventMetaData((1..20).associate { "k$it" to "v$it" })
        sdk.setCustomEventMetaData((1..21).associate { "k$it" to "v$it" })
        await("metadata error") { receiver.errors.isNotEmpty() }
        assertTrue(receiver.errors.single() is CustomEventMetaDataSetError)
        assertEquals(20, sdk.customEventMetaData.size)

        // A crash reported through CrashReporter reaches the server's data log.
        reportCrash(context, IllegalStateException("test crash"))
        val driver = WorkManagerTestInitHelper.getTestDriver(context)!!
        // The data log work is tagged with DataLogWorker's class name and waits on its
        // constraints; marking them met lets the synchronous executor run it.
        WorkManager.getInstance(context).getWorkInfosByTag(DataLogWorker::class.java.name).get()
            .forEach { driver.setAllConstraintsMet(it.id) }
        await("data log") { backend.received("/point").any { it.body().contains("test crash") } }
        // single() shows that the crash went out as one dataLog request to /point.
        assertTrue(backend.received("/point").single().body().contains("\"requestType\":\"dataLog\""))
        // So does one whose trace is longer than a work request's input can hold.
        reportCrash(context, IllegalStateException("deep crash").apply {
            stackTrace = Array(600) { StackTraceElement("au.com.melmeren.Deep", "call$it", "Deep.kt", it) }
        })
        // The second report enqueues new data log work, which again waits until its constraints
        // are marked met.
        WorkManager.getInstance(context).getWorkInfosByTag(DataLogWorker::class.java.name).get()
            .forEach { driver.setAllConstraintsMet(it.id) }
        await("long data log") { backend.received("/point").any { it.body().contains("deep crash") } }

        // Reset: success, the reset event, and an empty store, settings and files.
        assertNull(reset())
        await("SDK-reset event") { events("sdkReset").isNotEmpty() }
        assertFalse(sdk.isBluedotServiceInitialized)
        val cleaner = DataCleaner.getInstance(context)
        // Reset clears the stored zones, the notification event database, every bdprefs key except
        // BDSDKVersion and every file in the external files directory, including RemoteConfig.
        assertTrue(cleaner.disabledZones.isEmpty() && cleaner.mrtZones.isEmpty())
        assertTrue(runBlocking { RainbowNotificationsDb.getDatabase(context).dao().getAllNotificationEvents() }.isEmpty())
        val settings = context.getSharedPreferences("bdprefs", Context.MODE_PRIVATE).all.keys
        // The key set is the failure message, so a failure shows which settings survived.
        assertTrue(settings.toString(), settings.all { it == "BDSDKVersion" })
        assertEquals(emptyList<String>(), context.getExternalFilesDir(null)!!.list()!!.toList())
    }

    @Test
    fun refreshesAndAProjectUnknownAtTheGlobalConfigRefreshResetsTheSdk() {
        val sdk = ServiceManager.getInstance(context)
        assertNull(initialize(StubBackend.TEST_PROJECT))
        val driver = WorkManagerTestInitHelper.getTestDriver(context)!!

        // The remote config refresh fetches it again and keeps it stored.
        val remoteConfigWork = WorkManager.getInstance(context).getWorkInfosForUniqueWork("remote_config").get().single()
        // The remote config refresh is unique work named remote_config, and it runs only once both
        // its constraints and its initial delay are marked met.
        driver.setAllConstraintsMet(remoteConfigWork.id)
        driver.setInitialDelayMet(remoteConfigWork.id)
        // Two requests: one from initialize and one from the refresh.
        await("remote config refresh") { backend.received("/config/remoteconfig").size == 2 }
        assertTrue(sdk.isBluedotServiceInitialized)

        val receiver = AppErrorReceiver()
        LocalBroadcastManager.getInstance(context)
            .registerReceiver(receiver, IntentFilter(BluedotServiceReceiver.ACTION_BLUEDOT_SERVICE))

        // The project is gone from the server that the next refresh asks.
        val data = File.createTempFile("projects", ".json").apply { writeText("{\"projects\": []}") }
        // use closes the second backend at the end of the block.
        StubBackend.start(0, data.toPath()).use { other ->
            PointSettings.getInstance(context).setGlobalConfigUrl(other.globalConfigUrl())
            val work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("GLOBAL_CONFIG_WORK").get().single()
            driver.setAllConstraintsMet(work.id)
            driver.setInitialDelayMet(work.id)
            await("refresh error at the app") { receiver.errors.isNotEmpty() }
            assertTrue(receiver.errors.single() is InvalidProjectIdError)
            // The SDK resets itself: it leaves the initialized state and sends sdkReset, which is
            // checked at the first backend because events reads that one.
            await("reset") { !sdk.isBluedotServiceInitialized && events("sdkReset").isNotEmpty() }
            // The second backend gets exactly one request, for the project's JSON file.
            assertTrue(other.received().single().path().endsWith("${StubBackend.TEST_PROJECT}.json"))
        }
    }
}
