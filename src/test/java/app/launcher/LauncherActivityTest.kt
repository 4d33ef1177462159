package app.launcher

import android.Manifest
import android.os.Looper
import android.widget.TextView
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import au.com.melmeren.point.net.engine.BDError
import au.com.melmeren.point.net.engine.ResetResultReceiver
import au.com.melmeren.point.net.engine.ServiceManager
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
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
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        backend = StubBackend.start(0)
        setting(LauncherActivity.GLOBAL_CONFIG_URL, backend.globalConfigUrl())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    @After
    fun tearDown() {
        val sdk = ServiceManager.getInstance(app)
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
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            .applicationInfo!!.metaData.putString(name, value)
    }

    private fun await(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun launch(): TextView {
        val activity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        return activity.findViewById<TextView>(R.id.log)!!
    }

    private fun print(title: String, view: TextView) {
        println("== $title: the app shows\n${view.text}")
        println("== the server received")
        backend.received().forEach { println("${it.method()} ${it.path()} ${it.body().take(300)}") }
    }

    @Test
    fun startShowsEachStepAndTheSdkErrors() {
        setting(LauncherActivity.PROJECT_ID, "0bad0bad-0000-4000-8000-000000000000")
        val failed = launch()
        await("the SDK's error") { failed.text.contains("Initialization failed") }
        print("unknown project id", failed)

        setting(LauncherActivity.PROJECT_ID, StubBackend.TEST_PROJECT)
        val shown = launch()
        await("initialization") { shown.text.contains("SDK initialized") }
        await("the SDK-init event") {
            backend.received("/").any { it.path() == "/" && it.body().contains("\"eventType\":\"sdkInit\"") }
        }
        print("project ${StubBackend.TEST_PROJECT}", shown)
    }
}
