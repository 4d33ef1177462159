/*
 * Bundles many one-argument functions into one function type, and the kind fixed at construction
 * picks the body. Most cases cast the argument to the type they expect, so an argument of the
 * wrong type raises ClassCastException. The cases include closing expired ExpiringStream entries,
 * testing characters against '-', 'T' or 't', ':' and digits, finding dispatchers in a coroutine
 * context, and formatting MapBuffer entries.
 */
package app.tasks

import android.content.Context
import android.net.Uri
import androidx.datastore.core.CorruptionException
import com.dynatrace.agent.exitreason.convertor.ExitReasonConverter
import com.dynatrace.agent.metrics.OneAgentMetricsProvider
import com.dynatrace.agent.storage.di.StorageModule
import com.dynatrace.android.agent.data.SessionParameterStoreKt
import com.facebook.common.logging.FLog
import com.facebook.react.common.mapbuffer.MapBuffer
import com.facebook.react.common.mapbuffer.MapBuffer.DataType.*
import com.facebook.react.packagerconnection.FileIoHandler
import com.swmansion.gesturehandler.core.GestureHandler
import com.swmansion.gesturehandler.core.GestureHandlerOrchestrator
import unnamed.Cause
import java.io.Closeable
import java.io.IOException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlin.coroutines.CoroutineContext

class FunctionDispatcher(val kind: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = when (kind) {
        // Closes an expired stream and reports whether it should be dropped
        0 -> (p1 as Map.Entry<String, ExpiringStream>).let {
            // Uses >= so a deadline equal to now already counts as passed; the stream is closed,
            // and true is returned even if close throws, because the IOException is only logged.
            if (System.currentTimeMillis() >= it.value.expiresAt) {
                try {
                    it.value.stream.close()
                } catch (ioe: IOException) {
                    FLog.e(FileIoHandler.e, "Failed to close expired file", ioe)
                }
                true
            } else {
                false
            }
        }

        1 -> ExitReasonConverter.a(p1 as MatchResult?)
        2 -> ExitReasonConverter.b(p1 as Cause?)
        3 -> (p1 as Closeable).close()
        4 -> (p1 as GestureHandler).let { GestureHandlerOrchestrator.Companion.isFinished(it.state) && !it.isAwaiting }
        5 -> Uri.parse(p1 as String?)
        6 -> (p1 as Sequence<*>).iterator()
        7 -> (p1 as Iterable<*>).iterator()
        8 -> p1
        9 -> (p1 as IndexedValue<*>).value
        // Gives true only for null and false for every other value.
        10 -> p1 as Any? == null
        11 -> p1 as String?
        12 -> (p1 as CharSequence).toString()
        13 -> (p1 as CharSequence).toString()
        14 -> (p1 as CharSequence).toString()
        15 -> OneAgentMetricsProvider.a(p1 as Context);
        16 -> StorageModule.a(p1 as CorruptionException?);
        17 -> SessionParameterStoreKt.a(p1 as CorruptionException?);
        // Gives Unit for either Boolean; only the cast can fail.
        18 -> (p1 as Boolean).let { }
        19 -> (p1 as Char) == '-'
        20 -> (p1 as Char) == '-'
        21 -> (p1 as Char).let { it == 'T' || it == 't' }
        22 -> (p1 as Char) == ':'
        23 -> (p1 as Char) == ':'
        24 -> (p1 as Char).let { it in '0'..'9' }
        // as? gives null instead of throwing when the element is not a dispatcher of that type.
        25 -> (p1 as CoroutineContext.Element).let { it as? CoroutineDispatcher }
        26 -> (p1 as CoroutineContext.Element).let { it as? ExecutorCoroutineDispatcher }
        27 -> (p1 as MapBuffer.Entry).let {
            // Renders one entry as key=value and quotes strings, so key 3 holding abc gives
            // 3="abc"; nested maps use their own toString, and the StringBuilder itself is
            // returned rather than a String.
            val typedValue = StringBuilder()
            typedValue.append("${it.key}=")
            when (it.type) {
                BOOL -> typedValue.append(it.booleanValue)
                INT -> typedValue.append(it.intValue)
                LONG -> typedValue.append(it.longValue)
                DOUBLE -> typedValue.append(it.doubleValue)
                STRING -> {
                    typedValue.append('"')
                    typedValue.append(it.stringValue)
                    typedValue.append('"')
                }

                MAP -> typedValue.append(it.mapBufferValue.toString())
            }

            typedValue
        }

        // Throws its argument, so this kind, like any unmatched kind, never returns a value.
        28 -> (p1 as Exception).let { throw it }

        else -> (p1 as Exception).let { throw it }
    }
}
