package logging

import au.com.melmeren.point.net.engine.SdkLogger

/**
 * SdkLogger's log with its default arguments: to the console and to the log file.
 */
internal fun SdkLogger.logWithDefaults(message: String) = log(message)
