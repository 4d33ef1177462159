/*
 * Reads and writes HeartBeatConfig as a JSON object with the single integer key
 * "heartbeatInterval". Reading records in a bit mask whether the key appeared. When it is absent,
 * the class's declared default stays in force instead of the placeholder zero held in the local
 * variable.
 */
package au.com.melmeren.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class HeartBeatConfigJsonAdapter(moshi: Moshi) : JsonAdapter<HeartBeatConfig>() {
    private val options: JsonReader.Options = JsonReader.Options.of("heartbeatInterval")

    private val intAdapter: JsonAdapter<Int> =
            moshi.adapter<Int>(Int::class.javaPrimitiveType, emptySet(), "heartbeatInterval")

    @Volatile
    private var constructorRef: Constructor<HeartBeatConfig>? = null

    override fun fromJson(reader: JsonReader): HeartBeatConfig? {
        var heartbeatInterval: Int? = 0
        // All bits start set. Bit 0 is cleared once heartbeatInterval is read, which marks its
        // value as one the default must not replace.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    heartbeatInterval = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("heartbeatInterval",
                                                      "heartbeatInterval", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -2 means bit 0 was cleared, so {"heartbeatInterval": 600} builds HeartBeatConfig(600)
        // directly. For {} the mask stays -1, and the reflective path passes 0 plus the mask,
        // whose set bit makes Kotlin substitute the default 21600.
        if (mask0 == -2) {
            return HeartBeatConfig(
                heartbeatInterval = heartbeatInterval ?: 0
            )
        } else {
            // The default-argument constructor takes the value, an Int mask and a marker. It is
            // looked up once and kept in the volatile field for later calls.
            var localConstructorRef = this.constructorRef
            if (localConstructorRef == null) {
                localConstructorRef =
                    HeartBeatConfig::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructorRef
            }
            return localConstructorRef.newInstance(heartbeatInterval,
                mask0, null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: HeartBeatConfig?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("heartbeatInterval")
        intAdapter.toJson(writer, value_.heartbeatInterval)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(HeartBeatConfig)"
}
