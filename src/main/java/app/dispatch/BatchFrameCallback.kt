/*
 * A Choreographer frame callback that, on the UI thread, either clears the dispatcher's scheduled
 * flag or reposts its callback for the next frame. Either way it then tells every batch listener
 * in the dispatcher's d that a batch was dispatched.
 */
package app.dispatch

import android.view.Choreographer
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.modules.core.ReactChoreographer
import com.facebook.react.uimanager.events.FabricEventDispatcher
import com.facebook.systrace.Systrace

class BatchFrameCallback(val dispatcher: FabricEventDispatcher) : Choreographer.FrameCallback {
  @Volatile var dispatchScheduled: Boolean = false
  var frameRequested: Boolean = false

  override fun doFrame(frameTimeNanos: Long) {
    UiThreadUtil.assertOnUiThread()
    // frameRequested is only read here. While it is false, each frame posts dispatcher.e again on
    // TIMERS_EVENTS.
    if (frameRequested) {
      dispatchScheduled = false
    } else {
      ReactChoreographer.getInstance()
        .postFrameCallback(ReactChoreographer.CallbackType.TIMERS_EVENTS, dispatcher.e)
    }

    // The finally block closes the trace section even if a listener throws.
    Systrace.beginSection(0L, "BatchEventDispatchedListeners")
    try {
      val it = dispatcher.d.iterator()
      while (it.hasNext()) {
        it.next().onBatchEventDispatched()
      }
    } finally {
      Systrace.endSection(0L)
    }
  }
}
