/*
 * Gives React Native the app's native modules: its consent-manager module and two modules from an
 * imported agent library, all built on the same React context, with no view managers.
 */
package com.lorlavio

import com.dynatrace.android.agent.DynatraceAppStartModule
import com.dynatrace.android.agent.DynatraceInternalModule
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * The app's package of native modules, listed in its React Native host's packages.
 */
class MeruReactPackage : ReactPackage {
    /**
     * Each call builds new module instances, so the list isn't shared between contexts.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(
            MeruConsentManagerModule(reactContext),
            DynatraceInternalModule(reactContext),
            DynatraceAppStartModule(reactContext),
        )

    /**
     * Empty because the package adds no native views.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
