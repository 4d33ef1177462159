/*
 * Runs one of many small deferred actions against a target object, and the kind fixed at
 * construction picks the action. Each branch casts target to the type it expects, so a mismatched
 * target raises ClassCastException when run. The branches reconnect a socket, send handler
 * messages, create eager modules, tear down views, schedule event dispatch frames, read the
 * install referrer, drive gesture handlers and report fully drawn. Any unmatched kind treats
 * target as an Activity and recreates it unless it is finishing; below API 28 it first tries a
 * reflective relaunch.
 */
package app.tasks

import app.messaging.ActionCallback
import app.messaging.MessageHandler
import app.views.ViewHolder
import app.dispatch.BatchFrameCallback
import app.dispatch.DispatchFrameCallback
import app.referrer.ReferrerProxyHandler
import app.runnables.DelayedPost
import android.app.Activity
import android.os.Build
import android.util.Log
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.ComponentDialog
import androidx.activity.FullyDrawnReporter
import androidx.core.app.f
import androidx.core.app.g_2
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.modules.core.ReactChoreographer
import com.facebook.react.packagerconnection.ReconnectingWebSocket
import com.facebook.react.runtime.ReactInstance
import com.facebook.react.runtime.ReactSurfaceImpl
import com.facebook.react.uimanager.UIManagerModule
import com.facebook.react.uimanager.events.EventDispatcherImpl
import com.facebook.react.views.scroll.MaintainVisibleScrollPositionHelper
import com.facebook.systrace.Systrace
import com.learnium.RNDeviceInfo.RNInstallReferrerClient
import com.lorlavio.MeruConsentManagerModule
import com.swmansion.gesturehandler.core.FlingGestureHandler
import com.swmansion.gesturehandler.core.HoverGestureHandler
import com.swmansion.gesturehandler.core.LongPressGestureHandler
import com.swmansion.gesturehandler.core.PanGestureHandler
import com.swmansion.gesturehandler.core.TapGestureHandler
import com.swmansion.gesturehandler.react.RNGestureHandlerModule
import com.swmansion.gesturehandler.react.RNGestureHandlerRootHelper
import com.tealium.core.internal.a_2
import okhttp3.Call

class TaskRunnable(val target: Any?, val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            0 -> (target as ReconnectingWebSocket).let { rws ->
                synchronized(rws) {
                    if (!rws.f) {
                        rws.connect()
                    }
                }
            }

            1 -> (target as ActionCallback).execute()
            // Kinds 2, 3 and 4 do the same thing: each sends an empty message whose what is 1.
            2 -> (target as MessageHandler).sendEmptyMessage(1)
            3 -> (target as MessageHandler).sendEmptyMessage(1)
            4 -> (target as MessageHandler).sendEmptyMessage(1)
            5 -> (target as ReactInstance).let { instance ->
                Systrace.beginSection(0L, "initializeEagerTurboModules")
                // getModule on each eager name forces that module to be created now; the returned
                // module is discarded.
                for (name in instance.b.eagerInitModuleNames) {
                    instance.b.getModule(name)
                }
                Systrace.endSection(0L)
            }
            6 -> (target as ReactSurfaceImpl).let { surfaceImpl ->
                val view = surfaceImpl.view
                // Only the view's children are removed; the view stays, with its id reset to -1,
                // which is View.NO_ID. Nothing happens if the surface has no view.
                if (view != null) {
                    view.removeAllViews()
                    view.id = -1
                }
            }
            // The container is removed only when its parent is a ViewGroup; with no parent nothing
            // happens.
            7 -> (target as ViewHolder).let { holder ->
                (holder.containerView.parent as? ViewGroup)?.removeView(holder.containerView)
            }
            // Must run on the UI thread; assertOnUiThread fails before j.b is set when this is
            // called elsewhere.
            8 -> (target as EventDispatcherImpl).let { dispatcher ->
                UiThreadUtil.assertOnUiThread()
                dispatcher.j.b = true
            }
            // frameScheduled is set before posting, so while it stays true later runs post nothing
            // and only one callback for dispatcher.j is queued from here.
            9 -> (target as DispatchFrameCallback).let { callback ->
                if (!callback.frameScheduled) {
                    callback.frameScheduled = true
                    ReactChoreographer.getInstance()
                        .postFrameCallback(
                            ReactChoreographer.CallbackType.TIMERS_EVENTS,
                            callback.dispatcher.j
                        )
                }
            }

            // Same guard as kind 9, but using dispatchScheduled and posting dispatcher.e.
            10 -> (target as BatchFrameCallback).let { callback ->
                if (!callback.dispatchScheduled) {
                    callback.dispatchScheduled = true
                    ReactChoreographer.getInstance()
                        .postFrameCallback(
                            ReactChoreographer.CallbackType.TIMERS_EVENTS,
                            callback.dispatcher.e
                        )
                }
            }

            11 -> (target as Callback).invoke(true)
            // getInstallReferrer on client.b gives a details object, and its own
            // getInstallReferrer gives the string saved under installReferrer in client.a;
            // endConnection is then called on client.b.
            12 -> ((target as ReferrerProxyHandler).target as RNInstallReferrerClient).let { client ->
                try {
                    Log.d("InstallReferrerState", "OK")
                    val installReferrerClient = RNInstallReferrerClient.f
                    // Methods are looked up by name on the classes in f and h, so a missing method
                    // or a failed call throws and lands in the catch below.
                    val getInstallReferrerMethod =
                        installReferrerClient.getMethod("getInstallReferrer")
                    val installReferrerDetails = getInstallReferrerMethod.invoke(client.b)
                    val getInstallReferrerMethod2 =
                        RNInstallReferrerClient.h.getMethod("getInstallReferrer")
                    val invoke2 =
                        getInstallReferrerMethod2.invoke(installReferrerDetails) as String?
                    val edit = client.a.edit()
                    edit.putString("installReferrer", invoke2)
                    edit.apply()
                    installReferrerClient.getMethod("endConnection").invoke(client.b)
                } catch (e: Exception) {
                    // The exception is printed and not rethrown; if it happens before
                    // endConnection, that call is skipped.
                    System.err.println("RNInstallReferrerClient exception. getInstallReferrer will be unavailable: " + e.message)
                    e.printStackTrace(System.err)
                }
            }

            13 -> MeruConsentManagerModule.c(target as MeruConsentManagerModule)
            14 -> (target as MaintainVisibleScrollPositionHelper).a()
            15 -> (target as FlingGestureHandler).fail()
            16 -> (target as HoverGestureHandler).h()
            17 -> (target as LongPressGestureHandler).activate()
            18 -> (target as PanGestureHandler).activate()
            19 -> (target as TapGestureHandler).fail()
            20 -> RNGestureHandlerModule.a(target as RNGestureHandlerModule)
            21 -> (target as RNGestureHandlerRootHelper).let { tbh ->
                val handler = tbh.c
                // A handler is activated and then ended at once only when it exists and its state
                // equals 2; otherwise nothing changes.
                if (handler != null && handler.state == 2) {
                    handler.activate()
                    handler.end()
                }
            }

            22 -> a_2.b(target as a_2)
            23 -> (target as UIManagerModule).uiImplementation.dispatchViewUpdates(-1)
            24 -> (target as Call).cancel()
            25 -> (target as ComponentActivity).invalidateMenu()
            26 -> (target as androidx.activity.h_2).let { holder ->
                val run = holder.b
                // The stored runnable runs once and is then cleared, so another run does nothing
                // until b is set again.
                if (run != null) {
                    run.run()
                    holder.b = null
                }
            }

            27 -> ComponentDialog.a(target as ComponentDialog)
            28 -> (target as FullyDrawnReporter).let { reporter ->
                synchronized(reporter.c) {
                    reporter.e = false
                    if (reporter.d == 0 && !reporter.f) {
                        reporter.b.invoke()
                        reporter.fullyDrawnReported()
                    }
                }
            }

            else -> (target as Activity).let { activity ->
                if (!activity.isFinishing) {
                    val mainHandler = g_2.g
                    val relaunchMethod = g_2.f
                    val sdkInt = Build.VERSION.SDK_INT
                    // isAtLeastO is true only on API 26 and 27; on older levels it is false.
                    val isAtLeastO = sdkInt == 26 || sdkInt == 27

                    // From API 28 recreate is called directly and the reflective path is skipped.
                    if (sdkInt >= 28) {
                        activity.recreate()
                    } else {
                        // Relaunch through the activity thread when the reflected members are available
                        if ((!isAtLeastO || relaunchMethod != null) && (g_2.e != null || g_2.d != null)) {
                            try {
                                // Fields c and b are read from the activity reflectively; if
                                // either is null, control goes on to the plain recreate at the
                                // end.
                                val value = g_2.c.get(activity)
                                if (value != null) {
                                    val binder = g_2.b.get(activity)
                                    if (binder != null) {
                                        val application = activity.application
                                        // The callbacks object from f is registered and handed to
                                        // two DelayedPost tasks: one with value and kind 6 posted
                                        // before the relaunch, and one with the application and
                                        // kind 7 posted after it.
                                        val registered = f(activity)
                                        application.registerActivityLifecycleCallbacks(registered)

                                        mainHandler.post(
                                            DelayedPost(
                                                registered,
                                                value,
                                                6,
                                                false
                                            )
                                        )
                                        try {
                                            // On 26 and 27 the reflected method is invoked on
                                            // binder with value and fixed null, zero and false
                                            // arguments; below 26 recreate is used instead.
                                            if (isAtLeastO) {
                                                relaunchMethod.invoke(
                                                    binder,
                                                    value,
                                                    null,
                                                    null,
                                                    0,
                                                    false,
                                                    null,
                                                    null,
                                                    false,
                                                    false
                                                )
                                            } else {
                                                activity.recreate()
                                            }
                                        } finally {
                                            // Because it sits in finally, this post happens even
                                            // when the relaunch throws; the exception then reaches
                                            // the outer catch, and the recreate at the end runs.
                                            mainHandler.post(
                                                DelayedPost(
                                                    application,
                                                    registered,
                                                    7,
                                                    false
                                                )
                                            )
                                        }
                                        // Returning skips the recreate at the end, so a successful
                                        // relaunch is not followed by a second one.
                                        return
                                    }
                                }
                            } catch (e: Throwable) {
                                // Any failure falls back to a plain recreate below
                            }
                        }
                        activity.recreate()
                    }
                }
            }
        }
    }
}
