/*
 * Builds the package's native modules on one React context and tests two of them, looked up by
 * name. The consent manager writes the user's choice to the default shared preferences and settles
 * a promise. The internal module's enterAction returns an action carrying the given name. A
 * recording promise turns each asynchronous settle into something the test can wait on. The
 * consent manager's rate limit is reset before each test so that runs do not affect one another.
 */
package com.lorlavio

import android.preference.PreferenceManager
import com.dynatrace.android.agent.DynatraceInternalModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MeruReactPackageTest {
    /**
     * Every reject overload funnels into reject(code, message), so only the code of a rejection is
     * recorded, and any overload counts as settling.
     */
    private class RecordingPromise : Promise {
        val settled = CountDownLatch(1)
        var resolved: Any? = null
        var rejectedCode: String? = null

        override fun resolve(value: Any?) { resolved = value; settled.countDown() }
        override fun reject(code: String?, message: String?) { rejectedCode = code; settled.countDown() }
        override fun reject(code: String?, throwable: Throwable?) = reject(code, throwable?.message)
        override fun reject(code: String?, message: String?, throwable: Throwable?) = reject(code, message)
        override fun reject(throwable: Throwable?) = reject(null, throwable?.message)
        override fun reject(throwable: Throwable?, userInfo: WritableMap?) = reject(null, throwable?.message)
        override fun reject(code: String?, userInfo: WritableMap) = reject(code, null as String?)
        override fun reject(code: String?, throwable: Throwable?, userInfo: WritableMap?) = reject(code, throwable?.message)
        override fun reject(code: String?, message: String?, userInfo: WritableMap) = reject(code, message)
        override fun reject(code: String?, message: String?, throwable: Throwable?, userInfo: WritableMap?) = reject(code, message)
        @Deprecated("") override fun reject(message: String?) = reject(null, message)

        /**
         * Fails the test if the promise is not settled within 10 seconds instead of letting it
         * hang.
         */
        fun await(): RecordingPromise = apply { assertTrue(settled.await(10, TimeUnit.SECONDS)) }
    }

    private val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
    /**
     * If two modules shared a name, associateBy would keep the last one.
     */
    private val modules = MeruReactPackage().createNativeModules(context).associateBy { it.name }
    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)

    @Before
    fun resetRateLimits() {
        // The breaker state is reset through the class, not an instance, so it is shared, and
        // without this a call from an earlier test could rate-limit the first call here.
        MeruConsentManagerModule.resetCircuitBreaker()
    }

    @Test
    fun consentIsAppliedAndASecondCallInsideTheRateLimitIsRejected() {
        val consent = modules.getValue("MeruConsentManager") as MeruConsentManagerModule
        // Building the module grants tracking on its own thread: wait for it before the user's choice.
        val deadline = System.currentTimeMillis() + 10_000
        while (!prefs.contains("npa") && System.currentTimeMillis() < deadline) Thread.sleep(10)
        // If the key never appeared before the deadline, getInt returns −1 and this fails; 0 is
        // the granted state.
        assertEquals(0, prefs.getInt("npa", -1))

        val denied = RecordingPromise().also { consent.applyConsent(false, it) }
        // Both calls are made before either promise is awaited, so the second falls inside the
        // first call's rate-limit window.
        val tooSoon = RecordingPromise().also { consent.applyConsent(true, it) }
        denied.await()
        tooSoon.await()

        // Denying consent is reported as applied for one of three SDKs and sets both gad_rdp and
        // npa to 1; the actual message is passed as the failure text.
        assertTrue(denied.resolved.toString(), denied.resolved.toString().startsWith("Consent applied: 1/3 SDKs successful"))
        assertEquals(1, prefs.getInt("gad_rdp", -1))
        assertEquals(1, prefs.getInt("npa", -1))
        assertEquals("RATE_LIMITED", tooSoon.rejectedCode)
    }

    @Test
    fun internalModuleEntersTheAgentActionOfTheName() {
        val internal = modules.getValue("DynatraceInternalModule") as DynatraceInternalModule

        // The action that enterAction opens carries the argument unchanged as its name.
        assertEquals("Checkout", internal.enterAction("Checkout").name)
    }
}
