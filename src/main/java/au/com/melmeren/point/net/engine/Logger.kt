package au.com.melmeren.point.net.engine

/**
 * Holds the one-argument log that ChatService imports.
 */
internal class Logger private constructor() {
    companion object {
        /** SdkLogger's log with its default arguments: to the console and to the log file. */
        fun SdkLogger.log(message: String) = log(message, true, true)
    }
}
