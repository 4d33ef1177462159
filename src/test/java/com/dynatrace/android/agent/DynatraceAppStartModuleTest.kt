/*
 * Builds the package's native modules on a React context in which every JavaScript module is a
 * proxy that records the first two arguments of each call. The test then logs three bridge markers
 * and checks that exactly one event, named dynatraceAppStartMeasurements, reaches JavaScript, with
 * one timestamp per marker inside the time that marker was logged. ShadowArguments gives a
 * Java-only map in place of the native one, so the emitted map can be read here.
 */
package com.dynatrace.android.agent

import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMarker
import com.facebook.react.bridge.ReactMarkerConstants
import com.facebook.react.bridge.ReadableMap
import com.lorlavio.MeruReactPackage
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Robolectric applies shadows only to classes it instruments, so the bridge package is listed for
 * the ShadowArguments swap to take effect.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowArguments::class], instrumentedPackages = ["com.facebook.react.bridge"])
class DynatraceAppStartModuleTest {
    @Test
    fun contentAppearingEmitsTheAppStartMeasurementsToJs() {
        val emitted = mutableListOf<Pair<Any?, Any?>>()
        // The proxy answers any method of any requested interface, and it reads args[0] and
        // args[1], so the emitting call must pass at least two arguments, such as an event name
        // and its data.
        val context = object : ReactApplicationContext(RuntimeEnvironment.getApplication()) {
            @Suppress("UNCHECKED_CAST")
            override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T =
                Proxy.newProxyInstance(jsInterface.classLoader, arrayOf(jsInterface)) { _, _, args ->
                    emitted.add(args[0] to args[1])
                    // Returning null suits a void method, but a method with a primitive return
                    // type would throw NullPointerException through the proxy.
                    null
                } as T
        }
        // Marker listeners are held statically, so this drops any left by earlier code in the same
        // process before the modules add theirs.
        ReactMarker.clearMarkerListeners()
        // The test relies on module creation to hook the markers; the returned list is not kept.
        MeruReactPackage().createNativeModules(context)

        val markers = listOf(ReactMarkerConstants.RUN_JS_BUNDLE_START, ReactMarkerConstants.RUN_JS_BUNDLE_END,
            ReactMarkerConstants.CONTENT_APPEARED)
        // Each window runs from just before logMarker to after a 2 ms pause, for example
        // 1000..1003, so a timestamp taken during or right after the call lands in it.
        val logged = markers.associate { marker ->
            val before = System.currentTimeMillis()
            ReactMarker.logMarker(marker)
            Thread.sleep(2)
            marker.name to before..System.currentTimeMillis()
        }

        assertEquals("dynatraceAppStartMeasurements", emitted.single().first)
        val measurements = (emitted.single().second as ReadableMap).toHashMap()
        // Equal key sets mean the measurements are named by the marker constants' names, with none
        // missing and none extra.
        assertEquals(logged.keys, measurements.keys)
        // Each value is read as a Double and truncated to whole milliseconds before the range
        // check, and the marker's name serves as the failure message.
        logged.forEach { (name, window) -> assertTrue(name, (measurements[name] as Double).toLong() in window) }
    }
}
