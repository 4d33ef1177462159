package app.launcher

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import au.com.melmeren.point.net.engine.event.GeoTriggerEvent

/** The app's receiver for the SDK's geo-trigger broadcasts: fence entries and exits. */
class GeoTriggerReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        intent.getParcelableExtra<GeoTriggerEvent>("zoneEntry")?.let {
            LauncherActivity.report(context, "Entered zone ${it.zoneInfo.name}")
        }
        intent.getParcelableExtra<GeoTriggerEvent>("zoneExit")?.let {
            LauncherActivity.report(context, "Exited zone ${it.zoneInfo.name}")
        }
    }
}
