/*
 * Runs one queued batch of events on the dispatcher. It closes the schedule trace flow and clears
 * p. Then, while holding lock c, it sorts the pending events, dispatches each one, disposes it and
 * clears the queue. Listeners are called after the lock is released.
 */
package app.dispatch

import com.facebook.react.uimanager.events.EventDispatcherImpl
import com.facebook.systrace.Systrace

class EventDispatchRunnable(val dispatcher: EventDispatcherImpl) : Runnable {
  override fun run() {
    Systrace.beginSection(0L, "DispatchEventsRunnable")
    try {
      Systrace.endAsyncFlow(
        0L, "ScheduleDispatchFrameCallback", dispatcher.k.andIncrement)
      dispatcher.p = false

      synchronized(dispatcher.c) {
        // m counts the filled slots at the front of l. With m = 3, only l[0..2] are sorted and
        // sent.
        if (dispatcher.m > 0) {
          if (dispatcher.m > 1) {
            dispatcher.l.sortWith(
              EventDispatcherImpl.`access$getEVENT_COMPARATOR$cp`(), 0, dispatcher.m)
          }
          val m1 = dispatcher.m
          for (i in 0..(m1 - 1)) {
            val event = dispatcher.l[i]
            event ?: continue
            Systrace.endAsyncFlow(
              0L, event.eventName, event.uniqueID)
            event.dispatchModern(dispatcher.n)
            event.dispose()
          }
          // Each event is disposed after dispatch, so the queue is cleared before new events can
          // reuse the slots.
          EventDispatcherImpl.`_access$clearEventsToDispatch`(dispatcher)
          dispatcher.d.clear()
        }
      }

      val it = dispatcher.i.iterator()
      while (it.hasNext()) {
        it.next().onBatchEventDispatched()
      }
    } finally {
      Systrace.endSection(0L)
    }
  }
}
