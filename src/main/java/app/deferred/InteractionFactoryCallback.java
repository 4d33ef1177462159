/*
 * Wraps a UserInteractionHandlerFactoryImpl and a selector as a no-argument Kotlin function, so
 * the factory call is deferred until invoke.
 */
package app.deferred;

import com.dynatrace.agent.userinteraction.handler.UserInteractionHandlerFactoryImpl;

import kotlin.jvm.functions.Function0;

public final class InteractionFactoryCallback implements Function0 {
    public final UserInteractionHandlerFactoryImpl factory;
    public final int selector;

    public InteractionFactoryCallback(UserInteractionHandlerFactoryImpl source, int kind) {
        this.selector = kind;
        this.factory = source;
    }

    @Override
    public final Object invoke() {
        // Selector 0 calls the static a on the factory; every other value, such as 1 or -1, calls
        // b.
        return this.selector != 0
                ? UserInteractionHandlerFactoryImpl.b(this.factory)
                : UserInteractionHandlerFactoryImpl.a(this.factory);
    }
}
