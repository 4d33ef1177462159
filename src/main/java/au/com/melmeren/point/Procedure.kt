package au.com.melmeren.point

/**
 * A callback with no arguments and no result, run after an SDK operation completes.
 */
fun interface Procedure {
    fun invoke()
}
