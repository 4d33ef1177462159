package app.launcher

import android.content.Context
import au.com.melmeren.point.net.engine.BDError
import au.com.melmeren.point.net.engine.BluedotServiceReceiver

/** The app's receiver for the SDK's service errors. */
class AppServiceErrorReceiver : BluedotServiceReceiver() {
    override fun onBluedotServiceError(error: BDError, context: Context) {
        LauncherActivity.report(context, "SDK error: ${error.reason}")
    }
}
