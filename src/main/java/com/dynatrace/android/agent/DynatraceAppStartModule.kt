/*
 * Records each React Native marker with its wall-clock time in a shared buffer and, when the
 * content-appeared marker arrives, sends all buffered entries to JavaScript as one event. The
 * listener is registered on construction and removed on invalidate, and the buffer is locked on
 * every access.
 */
package com.dynatrace.android.agent

import com.dynatrace.android.agent.model.AppStartMeasurement
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMarker
import com.facebook.react.bridge.ReactMarkerConstants
import com.facebook.react.modules.core.DeviceEventManagerModule

/**
 * Top-level, so one buffer is shared by every module instance and keeps entries across them.
 */
private var buffer: MutableList<AppStartMeasurement> = mutableListOf()

class DynatraceAppStartModule(reactContext: ReactApplicationContext?) : ReactContextBaseJavaModule(reactContext) {
  private val markerListener = ReactMarker.MarkerListener { name, _, _ ->
    synchronized(buffer) {
      buffer.add(AppStartMeasurement(name.name, System.currentTimeMillis()))
    }
    // The triggering marker is already buffered here, so it is part of the emitted map.
    if(name == ReactMarkerConstants.CONTENT_APPEARED)
      flushMeasurements()
  }

  init {
    setupInternalListener()
  }

  override fun getName(): String {
    return "DynatraceAppStartModule"
  }

  override fun invalidate() {
    ReactMarker.removeListener(markerListener)
    super.invalidate()
  }

  private fun flushMeasurements() {
    val map = Arguments.createMap()

    synchronized(buffer) {
      for (measurement in buffer) {
        map.putDouble(measurement.name, measurement.timestamp.toDouble())
      }
      buffer.clear()
    }

    reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit("dynatraceAppStartMeasurements", map)
  }

  // Emits the buffered app start measurements once the content has appeared
  private fun setupInternalListener() {
    ReactMarker.addListener(markerListener)
  }
}
