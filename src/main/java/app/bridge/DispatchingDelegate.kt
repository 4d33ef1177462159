/*
 * Gathers many unrelated single-method callbacks into one class, so one instance with a kind value
 * can be passed wherever any of them is needed. Only sanitize, shouldKeep and create read kind.
 * Every other method behaves the same for all kinds, mostly forwarding to a static helper or
 * returning a fixed value. Kind ranges overlap across methods: an instance built for a map event
 * still answers sanitize and shouldKeep through their fallback branches.
 */
package app.bridge

import android.webkit.WebView
import com.dynatrace.agent.di.SelfMonitoringComponent
import com.dynatrace.agent.events.enrichment.sanitation.AttributeRetentionRule
import com.dynatrace.agent.events.enrichment.sanitation.AttributeSanitizer
import com.dynatrace.agent.events.enrichment.sanitation.JsonAttribute
import com.dynatrace.agent.events.enrichment.sanitation.b
import com.dynatrace.agent.events.enrichment.sanitation.c
import com.dynatrace.agent.events.enrichment.sanitation.d
import com.dynatrace.agent.events.enrichment.sanitation.e
import com.dynatrace.agent.events.enrichment.sanitation.g
import com.dynatrace.agent.events.enrichment.sanitation.h
import com.dynatrace.agent.events.enrichment.sanitation.j
import com.dynatrace.android.internal.api.SelfMonitoring
import com.facebook.cache.common.CacheKey
import com.facebook.common.internal.Predicate
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.NativeMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.UIManager
import com.facebook.react.bridge.UIManagerProvider
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.UIConstantsProviderBinding
import com.facebook.react.uimanager.UIManagerModuleConstantsHelper
import com.facebook.react.uimanager.events.Event
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapsSdkInitializedCallback
import com.reactnativecommunity.webview.RNCWebViewConfig
import com.rnmaps.fabric.MapViewManager
import com.rnmaps.fabric.event.OnCalloutPressEvent
import com.rnmaps.fabric.event.OnDoublePressEvent
import com.rnmaps.fabric.event.OnDragEndEvent
import com.rnmaps.fabric.event.OnDragEvent
import com.rnmaps.fabric.event.OnIndoorBuildingFocusedEvent
import com.rnmaps.fabric.event.OnIndoorLevelActivatedEvent
import com.rnmaps.fabric.event.OnKmlReadyEvent
import com.rnmaps.fabric.event.OnMapLoadedEvent
import com.rnmaps.fabric.event.OnMapReadyEvent
import com.rnmaps.fabric.event.OnMarkerDragEndEvent
import com.rnmaps.fabric.event.OnMarkerDragEvent
import com.rnmaps.fabric.event.OnPanDragEvent
import com.rnmaps.fabric.event.OnRegionChangeCompleteEvent
import com.rnmaps.fabric.event.OnRegionChangeEvent
import com.rnmaps.fabric.event.OnRegionChangeStartEvent
import com.rnmaps.maps.MapView

/**
 * Implements several single-method callbacks in one class. Where a callback
 * has more than one behavior, [kind] selects it.
 */
class DispatchingDelegate(val kind: Int) :
    UIConstantsProviderBinding.DefaultEventTypesProvider,
    AttributeRetentionRule,
    AttributeSanitizer,
    OnMapsSdkInitializedCallback,
    SelfMonitoringComponent,
    Predicate<CacheKey>,
    UIManagerProvider,
    RNCWebViewConfig,
    MapView.EventCreator
{
    // Builds a new NativeMap from the default exportable event types each time it is called.
    override fun getDefaultEventTypes(): NativeMap =
        Arguments.makeNativeMap(UIManagerModuleConstantsHelper.getDefaultExportableEventTypes())

    // Kind 5 goes to e and kind 6 goes to c. Every other kind, such as 1 or 20, falls through to
    // b.
    override fun sanitize(jsonAttribute: JsonAttribute?): JsonAttribute? = when (kind) {
        5 -> e(jsonAttribute)
        6 -> c(jsonAttribute)
        else -> b(jsonAttribute)
    }

    // Kinds 1, 2 and 3 pick d, j and g. Any other kind, including the sanitizer kinds 5 and 6,
    // uses h.
    override fun shouldKeep(jsonAttribute: JsonAttribute?): Boolean = when (kind) {
        1 -> d(jsonAttribute)
        2 -> j(jsonAttribute)
        3 -> g(jsonAttribute)
        else -> h(jsonAttribute)
    }

    // Hands the renderer reported by the Maps SDK straight to MapViewManager.a.
    override fun onMapsSdkInitialized(rendered: MapsInitializer.Renderer?) {
        MapViewManager.a(rendered)
    }

    // Forwards both strings unchanged to SelfMonitoring.reportLogEvent.
    override fun reportLogEvent(errorType: String?, errorMessage: String?) {
        SelfMonitoring.reportLogEvent(errorType, errorMessage)
    }

    // Accepts every cache key.
    override fun apply(input: CacheKey): Boolean = true

    // Always returns null, so this provider never supplies a UIManager.
    override fun createUIManager(reactContext: ReactApplicationContext?): UIManager? = null

    override fun configWebView(webView: WebView?) {
        // No extra WebView configuration.
    }

    // Kinds 15 through 28 each map to one map event type. Any other kind, such as 0 or 29, builds
    // an OnCalloutPressEvent. surfaceId, id and the event payload pass through unchanged.
    override fun create(surfaceId: Int, id: Int, event: WritableMap?): Event<*> = when (kind) {
        15 -> OnPanDragEvent(surfaceId, id, event)
        16 -> OnMarkerDragEndEvent(surfaceId, id, event)
        17 -> OnDragEndEvent(surfaceId, id, event)
        18 -> OnDoublePressEvent(surfaceId, id, event)
        19 -> OnMarkerDragEvent(surfaceId, id, event)
        20 -> OnDragEvent(surfaceId, id, event)
        21 -> OnIndoorLevelActivatedEvent(surfaceId, id, event)
        22 -> OnIndoorBuildingFocusedEvent(surfaceId, id, event)
        23 -> OnKmlReadyEvent(surfaceId, id, event)
        24 -> OnMapLoadedEvent(surfaceId, id, event)
        25 -> OnMapReadyEvent(surfaceId, id, event)
        26 -> OnRegionChangeStartEvent(surfaceId, id, event)
        27 -> OnRegionChangeEvent(surfaceId, id, event)
        28 -> OnRegionChangeCompleteEvent(surfaceId, id, event)
        else -> OnCalloutPressEvent(surfaceId, id, event)
    }
}
