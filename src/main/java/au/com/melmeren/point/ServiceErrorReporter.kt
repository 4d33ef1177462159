/*
 * Callback through which service-level BDError instances are handed to a receiver.
 */
package au.com.melmeren.point

import au.com.melmeren.point.net.engine.BDError

internal interface ServiceErrorReporter {
    fun reportServiceError(error: BDError)
}
