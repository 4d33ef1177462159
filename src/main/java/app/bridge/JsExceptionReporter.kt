/*
 * Sends a processed JavaScript error to the instance's ExceptionsManager native module. Any
 * failure in that delivery goes to the queue thread exception handler.
 */
package app.bridge

import com.facebook.fbreact.specs.NativeExceptionsManagerSpec
import com.facebook.react.bridge.queue.QueueThreadExceptionHandler
import com.facebook.react.devsupport.StackTraceHelper
import com.facebook.react.interfaces.exceptionmanager.ReactJsExceptionHandler
import com.facebook.react.runtime.ReactInstance

class JsExceptionReporter(val reactInstance: ReactInstance, val queueThreadExceptionHandler: QueueThreadExceptionHandler) : ReactJsExceptionHandler {
    override fun reportJsException(error: ReactJsExceptionHandler.ProcessedError) {
        // Conversion runs outside the try, so an exception it throws reaches the caller instead of
        // the handler.
        val errorMap = StackTraceHelper.convertProcessedError(error)
        try {
            // A missing module makes checkNotNull throw IllegalStateException, which is caught
            // below.
            val exceptionManager = checkNotNull(reactInstance.getNativeModule(
                "ExceptionsManager"))
            (exceptionManager as NativeExceptionsManagerSpec).reportException(errorMap)
        } catch (e: Exception) {
            queueThreadExceptionHandler.handleException(e)
        }
    }
}
