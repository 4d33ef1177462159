/*
 * Writes and reads single values as JSON files, using an adapter from the shared Moshi instance
 * for a given reflected Type. Failures are printed rather than thrown.
 */
package au.com.melmeren.point.net.engine

import au.com.melmeren.point.data.MoshiProvider

import java.io.File
import java.io.IOException
import java.lang.reflect.Type

import okio.buffer
import okio.sink
import okio.source

object JsonFileStore {

    /**
     * Serializes [o] to [file] using type info [type].
     */
    fun writeJson(o: Any?, type: Type, file: File) {
        try {
            val adapter = MoshiProvider.getMoshi().adapter<Any>(type)
            val jsonSink = file.sink().buffer()
            // use closes the sink even when toJson throws. Only IOException is caught, so other
            // exceptions from toJson reach the caller.
            jsonSink.use { adapter.toJson(jsonSink, o) }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Deserializes [file] to type [type].
     */
    fun readJson(file: File, type: Type): Any? {
        try {
            val adapter = MoshiProvider.getMoshi().adapter<Any>(type)
            val jsonSource = file.source().buffer()
            // An empty file yields null without parsing, and nullSafe turns a JSON null literal
            // into null.
            return jsonSource.use { if (jsonSource.exhausted()) null else adapter.nullSafe().fromJson(jsonSource) }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }
}
