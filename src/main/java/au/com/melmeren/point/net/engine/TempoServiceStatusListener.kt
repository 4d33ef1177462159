package au.com.melmeren.point.net.engine

/**
 * A listener for [TempoService] api calls.
 */
interface TempoServiceStatusListener {
    /**
     * Called when TempoService tries to start or if the service fails.
     * [error] will be null if the TempoService started successfully.
     */
    fun onTempoResult(error: BDError?)
}
