/*
 * Kotlin Function0 adapter that runs one of two deferred calls on a stored target and returns that
 * call's result. The call is chosen by the kind given at construction.
 */
package au.com.melmeren.point.net.engine;

import android.content.Context;

import au.com.melmeren.point.Procedure;

import kotlin.jvm.functions.Function0;

public final class DeferredInitializer implements Function0 {
    public final int kind;
    public final Object target;

    public DeferredInitializer(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        Object result;
        // Kind 0 casts the target to Procedure for LocationEngine.onProviderStopped; any other
        // kind casts it to Context, so a target of the wrong type throws ClassCastException.
        switch (kind) {
            case 0:
                result = LocationEngine.onProviderStopped((Procedure) target);
                break;
            default:
                result = ViewStateObserver.Init.isConfigReady((Context) target);
        }

        return result;
    }
}
