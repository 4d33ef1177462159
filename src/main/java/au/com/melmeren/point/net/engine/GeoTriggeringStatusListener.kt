package au.com.melmeren.point.net.engine

/**
 * A listener for the start and stop of geo-triggering.
 */
interface GeoTriggeringStatusListener {
    /**
     * Called when geo-triggering has started or stopped; [error] is null on success.
     */
    fun onGeoTriggeringResult(error: BDError?)
}
