/*
 * Gives a test one initialized SDK. Construction sets up WorkManager for tests, grants the
 * location permissions, calls FreshProcess.start() and initializes against a StubBackend, failing
 * unless initialization reports no error. close() resets the SDK and only then stops the backend.
 * The companion's await is the shared wait loop: it pumps the main looper so that callbacks posted
 * there run.
 */
package au.com.melmeren.point.net.engine

import android.Manifest
import android.app.Application
import android.os.Looper
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.StubBackend

/**
 * A test's run of the SDK against the stubs/ backend: the host's setup, then initialize.
 */
class SdkRun(projectId: String) : AutoCloseable {
    val app: Application = RuntimeEnvironment.getApplication()
    val backend: StubBackend = StubBackend.start(0)

    init {
        // This must come before initialize so that work the SDK enqueues reaches the test driver,
        // and the synchronous executor runs that work on the calling thread.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        FreshProcess.start()
        // An array, so that a callback carrying a null error (success) is told apart from no
        // callback yet.
        var result: Array<BDError?>? = null
        ServiceManager.getInstance(app).initialize(projectId, backend.globalConfigUrl(),
            object : InitializationResultListener {
                override fun onInitializationFinished(error: BDError?) {
                    result = arrayOf(error)
                }
            })
        await("initialize") { result != null }
        assertNull(result!![0])
    }

    /** Resets the SDK for the tests that follow. */
    override fun close() {
        reset()
        backend.close()
    }

    private fun reset() {
        var reset = false
        ServiceManager.getInstance(app).reset(object : ResetResultReceiver {
            override fun onResetFinished(error: BDError?) {
                reset = true
            }
        })
        await("reset") { reset }
    }

    companion object {
        /** Runs the main looper until [done] holds, for up to ten seconds. */
        fun await(what: String, done: () -> Boolean) {
            // A 10-second deadline polled every 20 ms, which is about 500 passes at most.
            val end = System.currentTimeMillis() + 10_000
            while (!done()) {
                if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
                // Runs the tasks queued on the main looper, so that callbacks posted there fire
                // while the test waits.
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
        }
    }
}
