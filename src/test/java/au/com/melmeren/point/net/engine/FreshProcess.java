package au.com.melmeren.point.net.engine;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import au.com.melmeren.point.api.AndroidHttpStack;
import au.com.melmeren.point.data.RainbowNotificationsDb;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The SDK's singletons outlive a test in Robolectric's shared sandbox, bound to the app of the
 * test that made them, with the receivers that they registered. {@link #start()} drops them, as a
 * new process of the app starts without them; each test that runs the SDK starts so, on the
 * host's HTTP stack ({@link AndroidHttpStack}).
 */
public final class FreshProcess {
    private FreshProcess() {
    }

    public static void start() {
        AndroidHttpStack.install();
        Class<?>[] singletons = {ServiceManagerWorker.class, ServiceManager.class, SdkPreferences.class,
                ControlEngine.class, LocationEngine.class, PagingEngine.class, GeoRuleEngine.class,
                ServiceSession.class, CheckoutManager.class, FencesSetChangeTracker.class, MotionDetector.class,
                DataCleaner.class, RainbowNotificationsDb.class, BrainAI.class, LocalBroadcastManager.class};
        try {
            for (Class<?> c : singletons) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                            && f.getType() == c) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
            for (Field f : RemoteConfigStore.class.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        ServiceSession.running = false;
    }
}
