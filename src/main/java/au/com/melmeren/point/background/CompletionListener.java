/*
 * Turns a finished Play services Task into a call to one of two location-update handlers. An
 * integer kind, fixed at construction, picks the handler, and the stored Function0 callback is
 * passed to it together with the task.
 */
package au.com.melmeren.point.background;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import kotlin.jvm.functions.Function0;

public final class CompletionListener implements OnCompleteListener {
    public final int kind;
    public final Function0 callback;

    public CompletionListener(int kind, Function0 callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void onComplete(Task task) {
        // Kind 0 goes to PendingIntentLocationUpdates; every other value, negatives included, goes
        // to CallbackLocationUpdates.
        switch (kind) {
            case 0:
                PendingIntentLocationUpdates.onComplete(callback, task);
                break;
            default:
                CallbackLocationUpdates.onComplete(callback, task);
        }
    }
}
