package au.com.melmeren.point

import android.content.Context
import au.com.melmeren.point.net.engine.BDError

/**
 * What background work hands its outcome to: an error goes out as the SDK's local service error,
 * which ServiceManagerWorker passes on to the app (and which resets the SDK when it is an
 * authentication error).
 */
internal class BackgroundStore(private val context: Context) {
    fun reportError(error: BDError) {
        PointUtils.broadcastError(error, context)
    }
}
