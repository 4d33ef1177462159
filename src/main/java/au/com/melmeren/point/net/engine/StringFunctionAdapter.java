/*
 * Kotlin Function1 adapter that casts its stored target and its single argument and sends them to
 * one of two calls, chosen by kind, returning that call's result.
 */
package au.com.melmeren.point.net.engine;

import android.content.Context;

import kotlin.jvm.functions.Function1;

public final class StringFunctionAdapter implements Function1 {
    public final int kind;
    public final Object target;

    public StringFunctionAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object argument) {
        Object result;
        // Kind 0 treats the target as a Context and the argument as a String for
        // PagingEngine.parseRules; any other kind treats the target as a String and the argument
        // as a Chat for BrainAI.matchesSessionID.
        switch (kind) {
            case 0:
                result = PagingEngine.parseRules((Context) target, (String) argument);
                break;
            default:
                result = BrainAI.matchesSessionID((String) target, (Chat) argument);
        }

        return result;
    }
}
