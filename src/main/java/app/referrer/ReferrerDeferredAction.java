/*
 * A Runnable that dispatches on kind with one int argument. Kind 0 handles an install-referrer
 * setup response code, kind 1 cancels a notification by id on a foreground service, and any other
 * kind waits briefly and then passes the int to a clustering algorithm decorator.
 */
package app.referrer;

import android.util.Log;

import androidx.work.impl.foreground.SystemForegroundService;

import app.tasks.TaskRunnable;

import com.google.maps.android.clustering.algo.PreCachingAlgorithmDecorator;
import com.learnium.RNDeviceInfo.RNInstallReferrerClient;

public final class ReferrerDeferredAction implements Runnable {
    public final int kind;
    public final Object target;
    public final int arg;
    /**
     * The arguments are ordered (arg, kind, target), which differs from the field order.
     */
    public ReferrerDeferredAction(int arg, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    public void run() {
        switch (kind) {
            case 0: {
                ReferrerProxyHandler referrerProxyHandler = (ReferrerProxyHandler) this.target; int responseCode = this.arg;
                // 0 = OK, 1 = SERVICE_UNAVAILABLE, 2 = FEATURE_NOT_SUPPORTED
                switch (responseCode) {
                    case 0: {
                        RNInstallReferrerClient client = (RNInstallReferrerClient) referrerProxyHandler.target;
                        // Only code 0 continues: the work goes to the client's d executor rather
                        // than running inline. Codes other than 0, 1 and 2 are dropped with no
                        // log.
                        client.d.execute(new TaskRunnable(referrerProxyHandler, 12));
                        break;
                    }
                    case 2:
                        Log.d("InstallReferrerState","FEATURE_NOT_SUPPORTED");
                        break;
                    case 1:
                        Log.d("InstallReferrerState","SERVICE_UNAVAILABLE");
                        break;
                }
                break;
            }
            case 1: {
                SystemForegroundService systemForegroundService = (SystemForegroundService) this.target; int notificationId = this.arg;
                systemForegroundService.e.cancel(notificationId);
                break;
            }
            default: {
                try {
                    // The wait is 500 to 999 ms, because Math.random() is below 1 and 500 +
                    // 0.999...*500 truncates to at most 999. An interrupt only ends the wait
                    // early.
                    Thread.sleep((long) (500 + (Math.random() * 500)));
                } catch (InterruptedException e) {
                    // Do nothing
                }
                PreCachingAlgorithmDecorator preCachingAlgorithmDecorator = (PreCachingAlgorithmDecorator) this.target;
                int value = this.arg;
                preCachingAlgorithmDecorator.b(value); break;
            }
        }
    }
}
