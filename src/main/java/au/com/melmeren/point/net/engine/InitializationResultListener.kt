package au.com.melmeren.point.net.engine

/**
 * A listener for [ServiceManager.initialize] calls.
 */
interface InitializationResultListener {
    /**
     * Called when the initialization has finished; [error] is null on success.
     */
    fun onInitializationFinished(error: BDError?)
}
