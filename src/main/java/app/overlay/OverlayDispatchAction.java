/*
 * A Runnable that, chosen by kind, applies one boolean to one target object. Kind 0 passes it to
 * the consent module's sync, 1 reloads or rebuilds the React Native context, 2 shows or hides the
 * FPS debug overlay, 3 forwards it to the insets manager, and 4 posts or removes an idle frame
 * callback on the timer manager. Any other kind forwards it to the status bar module. The target
 * must have the type its kind casts to, or run throws ClassCastException.
 */
package app.overlay;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.ViewManager;
import android.view.WindowManager;

import com.facebook.common.logging.FLog;
import com.facebook.debug.holder.PrinterHolder;
import com.facebook.debug.tags.ReactDebugOverlayTags;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.bridge.JavaScriptExecutorFactory;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.devsupport.DebugOverlayController;
import com.facebook.react.devsupport.FpsView;
import com.facebook.react.devsupport.WindowOverlayCompat;
import com.facebook.react.devsupport.interfaces.DevSupportManager;
import com.facebook.react.e_2;
import com.facebook.react.modules.core.JavaTimerManager;
import com.facebook.react.modules.core.ReactChoreographer;
import com.facebook.react.modules.statusbar.StatusBarModule;
import com.lorlavio.MeruConsentManagerModule;
import com.reactnativecommunity.geolocation.n_2;
import com.swmansion.reanimated.keyboard.WindowsInsetsManager;

public final class OverlayDispatchAction implements Runnable {
    /**
     * All three fields are final, so one instance performs the same action each time it runs.
     */
    public final boolean flag;
    public final Object target;
    public final int kind;

    public OverlayDispatchAction(boolean flag, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    /**
     * kind is fixed at 2 here, so this constructor only builds overlay actions.
     */
    public OverlayDispatchAction(boolean flag, DebugOverlayController target) {
        this.kind = 2;
        this.flag = flag;
        this.target = target;
    }

    public void run() {
        switch (kind) {
            case 0:
                MeruConsentManagerModule.runConsentSync((MeruConsentManagerModule) this.target, flag);
                break;

            case 1: {
                e_2 devHelper = (e_2) this.target;
                boolean flag = this.flag;
                // Nothing happens while D is true. With flag set, the dev support manager reloads
                // the JS. Otherwise the context is rebuilt from a bundle.
                if (!devHelper.a.D) {
                    if (flag) {
                        devHelper.a.j.handleReloadJS();
                    } else {
                        // The cached network bundle is used when the dev support manager reports
                        // an up-to-date one and C is false. Its loader is built from the source
                        // URL and the downloaded bundle file.
                        if (devHelper.a.j.hasUpToDateJSBundleInCache() && !devHelper.a.C) {
                            ReactInstanceManager reactInstanceManager = devHelper.a;
                            FLog.d("ReactNative", "ReactInstanceManager.onJSBundleLoadedFromServer()");
                            DevSupportManager devSuppmanager = devHelper.a.j;
                            JSBundleLoader bundleLoader = JSBundleLoader.createCachedBundleFromNetworkLoader(
                                    devSuppmanager.getSourceUrl(), devSuppmanager.getDownloadedJSBundleFile());
                            JavaScriptExecutorFactory javaScriptExecutorFactory = reactInstanceManager.e;
                            FLog.d("ReactNative", "ReactInstanceManager.recreateReactContextInBackground()");
                            // assertOnUiThread throws when run is called off the main thread, so
                            // this action must be posted to the UI thread.
                            UiThreadUtil.assertOnUiThread();
                            n_2 initParams = new n_2(
                                    javaScriptExecutorFactory, bundleLoader);
                            // When d is null, the new params go straight to h. Otherwise they are
                            // stored in c, replacing any stored earlier.
                            if (reactInstanceManager.d == null) {
                                reactInstanceManager.h(initParams);
                                break;
                            } else {
                                reactInstanceManager.c = initParams;
                                break;
                            }
                        }
                        // In the other path, the manager's own loader g is used with the same
                        // executor factory e.
                        ReactInstanceManager reactInstanceManager = devHelper.a;
                        FLog.d(ReactInstanceManager.E, "ReactInstanceManager.recreateReactContextInBackgroundFromBundleLoader()");
                        PrinterHolder.getPrinter().logMessage(ReactDebugOverlayTags.RN_CORE, "RNCore: load from BundleLoader");
                        JavaScriptExecutorFactory javaScriptExecutorFactory = reactInstanceManager.e;
                        JSBundleLoader bundleLoader = reactInstanceManager.g;
                        FLog.d("ReactNative", "ReactInstanceManager.recreateReactContextInBackground()");
                        UiThreadUtil.assertOnUiThread();
                        n_2 initParams = new n_2(
                                javaScriptExecutorFactory, bundleLoader);
                        if (reactInstanceManager.d == null) {
                            reactInstanceManager.h(initParams);
                        } else {
                            reactInstanceManager.c = initParams;
                        }
                    }
                }
                break;
            }

            case 2: {
                boolean flag = this.flag;
                DebugOverlayController debugOverlayController = (DebugOverlayController) this.target;
                ViewManager viewManager = debugOverlayController.b;
                // The overlay is shown only when flag is set and no view exists yet. Without
                // overlay permission nothing is created, so a later run with flag true tries
                // again.
                if (flag && debugOverlayController.c == null) {
                    if (!DebugOverlayController.Companion._access$permissionCheck(DebugOverlayController.Companion, debugOverlayController.a)) {
                        FLog.d("ReactNative", "Wait for overlay permission to be set");
                    } else {
                        debugOverlayController.c = new FpsView(debugOverlayController.a);
                        // -1 is MATCH_PARENT for width and height. FLAG_NOT_FOCUSABLE and
                        // FLAG_NOT_TOUCHABLE keep the overlay from taking input. TRANSLUCENT lets
                        // the content below show through.
                        WindowManager.LayoutParams params = new WindowManager.LayoutParams(-1, -1, WindowOverlayCompat.TYPE_SYSTEM_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
                        viewManager.addView(debugOverlayController.c, params);
                    }
                } else if (!flag && debugOverlayController.c != null) {
                    debugOverlayController.c.removeAllViews();
                    viewManager.removeView(debugOverlayController.c);
                    // Clearing c lets the next show build a fresh FpsView instead of re-adding the
                    // detached one.
                    debugOverlayController.c = null;
                } else {
                    DebugOverlayController.Companion companion = DebugOverlayController.Companion;
                }
                break;
            }

            case 3:
                WindowsInsetsManager.c((WindowsInsetsManager) this.target, flag);
                break;

            case 4: {
                JavaTimerManager manager = (JavaTimerManager) this.target;
                boolean enabled = this.flag;
                // Reads and writes of n are locked on f. n becomes true only after k is posted and
                // false only after k is removed. Repeated calls with the same value therefore
                // never post k twice or remove it when absent.
                synchronized (manager.f) {
                    if (enabled) {
                        if (!manager.n) {
                            manager.c.postFrameCallback(ReactChoreographer.CallbackType.IDLE_EVENT, manager.k);
                            manager.n = true;
                        }
                    } else if (manager.n) {
                        manager.c.removeFrameCallback(ReactChoreographer.CallbackType.IDLE_EVENT, manager.k);
                        manager.n = false;
                    }
                }
                break;
            }

            // Any kind outside 0 to 4 lands here, with the target cast to Activity.
            default: StatusBarModule.a((Activity) this.target, flag);
        }
    }
}
