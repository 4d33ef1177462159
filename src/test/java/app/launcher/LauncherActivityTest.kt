/*
 * Runs the launcher Activity end to end under Robolectric against a stub HTTP backend, with a
 * synchronous work manager and fresh SDK process state before each test. setUp points the app's
 * global config URL at the backend and turns location on. await plays the host: it pumps the main
 * looper and hands started-service intents to one service controller until a condition holds or 20
 * seconds pass. fix feeds simulated fixes, posted and print read what the backend received, and
 * tearDown resets an initialised SDK and waits for the reset before closing the backend.
 */
package app.launcher

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.widget.TextView
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import au.com.melmeren.point.net.engine.BDError
import au.com.melmeren.point.net.engine.BlueDotPointService
import au.com.melmeren.point.net.engine.FreshProcess
import au.com.melmeren.point.net.engine.ResetResultReceiver
import au.com.melmeren.point.net.engine.ServiceManager
import au.com.melmeren.point.net.engine.ServiceManagerWorker
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import stubs.backend.StubBackend

/**
 * The app's start as Android runs it, against the stubs/ backend: the test does the host's part
 * (launches the Activity, grants the location permission, changes the app's setting) and prints
 * what the app shows and what the server received. The README's start command runs this class.
 */
@RunWith(RobolectricTestRunner::class)
class LauncherActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var backend: StubBackend

    @Before
    fun setUp() {
        FreshProcess.start()
        // The synchronous executor runs enqueued work on the enqueuing thread, so the SDK's
        // workers have finished before await polls again.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        backend = StubBackend.start(0)
        // Set before any launch so the Activity built later reads the backend's URL from its
        // metadata.
        setting(LauncherActivity.GLOBAL_CONFIG_URL, backend.globalConfigUrl())
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
        )
        // The network provider and location services are switched on here; fixes themselves are
        // simulated later as GPS.
        shadowOf(app.getSystemService(LocationManager::class.java)).apply {
            setLocationEnabled(true)
            setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        }
    }

    @After
    fun tearDown() {
        val sdk = ServiceManager.getInstance(app)
        // Only an initialised SDK is reset; await keeps pumping the looper until the receiver sets
        // done, so the backend isn't closed while the reset is running.
        if (sdk.isBluedotServiceInitialized) {
            var done = false
            sdk.reset(object : ResetResultReceiver {
                override fun onResetFinished(error: BDError?) { done = true }
            })
            await("reset") { done }
        }
        backend.close()
    }

    /** Changes one of the app's manifest settings, as a build of the app with another value would. */
    private fun setting(name: String, value: String) {
        // Writes into the package manager's own copy of the metadata, so later reads of the app's
        // manifest settings see the new value.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            .applicationInfo!!.metaData.putString(name, value)
    }

    /**
     * One controller for the whole test: the first started intent creates the service, later
     * intents go to the same instance as further start commands.
     */
    private var service: ServiceController<BlueDotPointService>? = null
    /**
     * Counts up from 1, like the start ids the system passes to onStartCommand.
     */
    private var startId = 0

    /** The host's part: runs the main looper and starts each service that the SDK asked for. */
    private fun await(what: String, done: () -> Boolean) {
        // 20 seconds of wall-clock time; once past, the assertion fails naming the awaited step.
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            // Each round idles the main looper, delivers at most one started-service intent, then
            // sleeps 10 ms so background threads can progress.
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(app).nextStartedService?.let { intent ->
                val controller = service ?: Robolectric.buildService(BlueDotPointService::class.java, intent).create()
                service = controller
                controller.withIntent(intent).startCommand(0, ++startId)
            }
            Thread.sleep(10)
        }
    }

    private fun launch(): TextView {
        // setup() takes the Activity through create, start and resume before its log view is read.
        val activity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        return activity.findViewById<TextView>(R.id.log)!!
    }

    private fun posted(part: String) =
        backend.received("/").any { it.method() == "POST" && it.path() == "/" && it.body().contains(part) }

    /**
     * Starts at the wall clock and moves 2 seconds per fix, so fix times always increase: the
     * third fix is 6,000 ms after the start.
     */
    private var fixTime = System.currentTimeMillis()

    /** One fix of the device's track, through Robolectric's simulated LocationManager. */
    private fun fix(latitude: Double, longitude: Double) {
        fixTime += 2_000
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            accuracy = 5f
            time = fixTime
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(location)
        // Idling the main looper delivers the simulated fix to listeners registered on it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun print(title: String, view: TextView) {
        println("== $title: the app shows\n${view.text}")
        println("== the server received")
        // Group 2 is the field's value: a body holding "notificationType":"entry" prints as "POST
        // / entry".
        val kinds = Regex("\"(notificationType|eventType|requestType)\":\"(\\w+)\"")
        backend.received().forEach { request ->
            println("${request.method()} ${request.path()} " + kinds.findAll(request.body()).joinToString(" ") { it.groupValues[2] })
        }
    }

    @Test
    fun startShowsEachStepAndTheSdkErrors() {
        // This id leads the SDK to fail, so the first launch shows the initialization error.
        setting(LauncherActivity.PROJECT_ID, "0bad0bad-0000-4000-8000-000000000000")
        val failed = launch()
        await("the SDK's error") { failed.text.contains("Initialization failed") }
        print("unknown project id", failed)

        setting(LauncherActivity.PROJECT_ID, StubBackend.TEST_PROJECT)
        // The fix comes before the second launch, so the simulated LocationManager already has a
        // position at the start point.
        fix(-37.8220, 144.9691)
        val shown = launch()
        await("initialization") { shown.text.contains("SDK initialized") }
        await("the SDK-init event") { posted("\"eventType\":\"sdkInit\"") }
        await("geo-triggering") { shown.text.contains("Geo-triggering started") }

        // The device walks from Flinders Street into the stub project's Federation Square fence.
        await("the zones") { ServiceManagerWorker.getInstance(app).getZones().isNotEmpty() }
        // Twelve fixes moving north by 0.0040/12, about 0.00033 degrees or some 37 m each, from
        // -37.8220 to -37.8180 latitude at a fixed longitude.
        for (step in 1..12) fix(-37.8220 + 0.0040 * step / 12, 144.9691)
        await("the entry") { shown.text.contains("Entered zone Federation Square") }
        await("the entry notification") { posted("\"notificationType\":\"entry\"") }
        print("project ${StubBackend.TEST_PROJECT}", shown)
    }
}
