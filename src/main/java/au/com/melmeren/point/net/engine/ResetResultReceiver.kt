package au.com.melmeren.point.net.engine

/**
 * A listener for [ServiceManager.reset] calls.
 */
interface ResetResultReceiver {
    /**
     * Called when the reset has finished; [error] is null on success.
     */
    fun onResetFinished(error: BDError?)
}
