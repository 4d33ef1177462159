/*
 * Forwards each SdkLogger message to DebugLog along with the Context this logger was built with.
 */
package au.com.melmeren.point.net.engine

import android.content.Context

class ContextLogger(private val context: Context) : SdkLogger {
    override fun log(message: String, printToConsole: Boolean, writeToFile: Boolean) {
        DebugLog.log(message, context, printToConsole, writeToFile)
    }
}
