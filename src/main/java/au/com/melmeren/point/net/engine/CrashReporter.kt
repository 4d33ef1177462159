/*
 * Installs a default uncaught-exception handler that reports a crash when its stack, or the stack
 * of any cause, has a frame from this package, then passes every exception on to the previous
 * handler. A report logs the trace and writes it to the debug log. When a point URL is stored, it
 * also queues a network-constrained worker that sends a shortened trace.
 */
package au.com.melmeren.point.net.engine

import android.content.Context
import android.util.Log
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import au.com.melmeren.point.PointUtils
import java.io.PrintWriter
import java.io.StringWriter

fun install(context: Context, handler: Thread.UncaughtExceptionHandler?) {
    Thread.setDefaultUncaughtExceptionHandler { thread, e ->
        handleUncaught(context, handler, thread, e)
    }
}

private fun handleUncaught(
    context: Context,
    handler: Thread.UncaughtExceptionHandler?,
    thread: Thread,
    e: Throwable
) {
    // OutOfMemoryError is skipped, so no report is built while memory is exhausted, but it still
    // reaches the previous handler below.
    if (e !is OutOfMemoryError && hasSdkFrame(e)) {
        reportCrash(context, e)
    }
    handler?.uncaughtException(thread, e)
}

private fun stackTraceString(e: Throwable): String {
    val stackTrace = StringWriter()
    e.printStackTrace(PrintWriter(stackTrace))
    return stackTrace.toString()
}

fun reportCrash(context: Context?, exception: Throwable) {
    try {
        val stackTrace = stackTraceString(exception)
        Log.e("au.com.melmeren", stackTrace)

        context?.let {
            DebugLog.log(stackTrace, it, true, true)
            val endpoint = PointSettings.getInstance(it).pointUrl ?: return@let
            val input = workDataOf(
                "stacktrace" to stackTrace.take(Data.MAX_DATA_BYTES / 4),
                "endpoint" to endpoint
            )
            val workRequest = OneTimeWorkRequest.Builder(DataLogWorker::class.java)
                    .setConstraints(PointUtils.createNetworkConstraints())
                    .setInputData(input)
                    .build()
            WorkManager.getInstance(it).enqueue(workRequest)
        }
    } catch (e: Throwable) {
        Log.e("au.com.melmeren", e.message ?: "Unknown error")
    }
}

private fun hasSdkFrame(e: Throwable): Boolean {
    // Causes are checked first, recursively down the chain.
    if (e.cause != null && hasSdkFrame(e.cause!!)) {
        return true
    }

    for (frame in e.stackTrace) {
        if (frame.className.contains("au.com.melmeren")) {
            return true
        }
    }
    return false
}
