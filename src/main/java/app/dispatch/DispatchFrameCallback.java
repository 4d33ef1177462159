/*
 * Runs on the UI thread each frame. Unless paused, it first posts the dispatcher's j for the
 * TIMERS_EVENTS slot. It then moves staged events into the dispatch queue and, while the
 * dispatcher's p flag is false, posts the dispatcher's f to the JS queue thread.
 */
package app.dispatch;

import android.view.Choreographer;

import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.modules.core.ReactChoreographer;
import com.facebook.react.uimanager.events.EventDispatcherImpl;
import com.facebook.systrace.Systrace;

public final class DispatchFrameCallback implements Choreographer.FrameCallback {
    public volatile boolean frameScheduled;
    public final EventDispatcherImpl dispatcher;
    public boolean paused;

    public DispatchFrameCallback(EventDispatcherImpl dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        UiThreadUtil.assertOnUiThread();
        // When paused, scheduling stops, but this frame still moves the staged events below.
        if (this.paused) {
            this.frameScheduled = false;
        } else {
            ReactChoreographer.Companion
                    .getInstance()
                    .postFrameCallback(ReactChoreographer.CallbackType.TIMERS_EVENTS, this.dispatcher.j);
        }
        Systrace.beginSection(0L, "ScheduleDispatchFrameCallback");
        try {
            EventDispatcherImpl._access$moveStagedEventsToDispatchQueue(this.dispatcher);
            // Setting p first keeps f from being posted again on later frames until p is false
            // again.
            if (!this.dispatcher.p) {
                this.dispatcher.p = true;
                Systrace.startAsyncFlow(
                        0L, "ScheduleDispatchFrameCallback", this.dispatcher.k.get());
                this.dispatcher.a.runOnJSQueueThread(this.dispatcher.f);
            }
        } finally {
            Systrace.endSection(0L);
        }
    }
}
