/*
 * Runs one of two dispatcher tasks chosen by kind. Kind 0 calls a. Any other kind clears f and
 * notifies each batch listener in d inside a trace section.
 */
package app.dispatch

import com.facebook.react.uimanager.events.FabricEventDispatcher
import com.facebook.systrace.Systrace

class FabricDispatchRunnable(val dispatcher: FabricEventDispatcher, val kind: Int) : Runnable {
  override fun run() {
    when (kind) {
      0 -> { val h = FabricEventDispatcher.h; dispatcher.a() }
      else -> { dispatcher.f = false
      Systrace.beginSection(0L, "BatchEventDispatchedListeners")
      try {
        val it = dispatcher.d.iterator()
        while (it.hasNext()) {
          it.next().onBatchEventDispatched()
        }
      } finally {
        Systrace.endSection(0L)
      } }
    }
  }
}
