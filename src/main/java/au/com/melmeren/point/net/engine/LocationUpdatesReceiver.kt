package au.com.melmeren.point.net.engine

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.location.LocationResult

/**
 * Gets the fused provider's background updates (the PendingIntent of LocationEngine's background
 * provider) and hands them to the LocationEngine.
 */
class LocationUpdatesReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ACTION_PROCESS_UPDATES) return
        val result = LocationResult.extractResult(intent) ?: return
        LocationEngine.getInstance(context.applicationContext).onLocationResult(result)
    }

    companion object {
        const val ACTION_PROCESS_UPDATES = "au.com.melmeren.point.net.engine.PROCESS_UPDATES"
    }
}
