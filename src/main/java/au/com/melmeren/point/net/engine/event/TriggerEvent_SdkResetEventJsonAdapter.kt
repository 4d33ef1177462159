/*
 * Reads and writes TriggerEvent.SdkResetEvent as a JSON object with applicationState, eventTime
 * and localEventTime. While decoding, fromJson keeps one local per property plus a bit mask
 * marking which timing fields appeared. After the object closes it builds the event directly when
 * both appeared, and otherwise through a reflective constructor that applies defaults, caching
 * that constructor for later calls. Encoding emits the three properties unconditionally.
 */
package au.com.melmeren.point.net.engine.event

import au.com.melmeren.point.net.engine.AppState
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import org.threeten.bp.Instant

class TriggerEvent_SdkResetEventJsonAdapter(moshi: Moshi) :
        JsonAdapter<TriggerEvent.SdkResetEvent>() {
    /**
     * Index order here matches the numeric branches in fromJson; reordering keys without
     * renumbering those branches would assign values to the wrong properties.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("applicationState", "eventTime",
            "localEventTime")

    private val appStateAdapter: JsonAdapter<AppState> =
            moshi.adapter<AppState>(AppState::class.java, emptySet(), "applicationState")

    private val instantAdapter: JsonAdapter<Instant> =
            moshi.adapter<Instant>(Instant::class.java, emptySet(), "eventTime")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter<String>(String::class.java, emptySet(), "localEventTime")

    /**
     * Stays null until a payload without some timing field arrives; after that every such decode
     * reuses it.
     */
    @Volatile
    private var constructorRef: Constructor<TriggerEvent.SdkResetEvent>? = null
    /**
     * 48 is "GeneratedJsonAdapter(" (21) plus "TriggerEvent.SdkResetEvent" (26) plus ")" (1).
     */
    override fun toString(): String = buildString(48) {
            append("GeneratedJsonAdapter(").append("TriggerEvent.SdkResetEvent").append(')') }

    override fun fromJson(reader: JsonReader): TriggerEvent.SdkResetEvent = reader.run {
        beginObject()
        var applicationState: AppState? = null
        var eventTime: Instant? = null
        var localEventTime: String? = null
        // -1 means all bits are set, so every defaulted parameter is marked as missing at first.
        // Reading eventTime clears 0x2 and reading localEventTime clears 0x4. A repeated key
        // clears the same bit again and its later value overwrites the earlier one.
        var mask0 = -1
        while (hasNext()) {
            when (selectName(options)) {
                0 -> {
                    applicationState = appStateAdapter.fromJson(this)
                    if (applicationState == null) {
                        throw Util.unexpectedNull("applicationState", "applicationState",
                                this)
                    }
                }
                1 -> {
                    eventTime = instantAdapter.fromJson(this)
                    if (eventTime == null) {
                        throw Util.unexpectedNull("eventTime", "eventTime", this)
                    }
                    mask0 = mask0 and (0x00000002.inv())
                }
                2 -> {
                    localEventTime = stringAdapter.fromJson(this)
                    if (localEventTime == null) {
                        throw Util.unexpectedNull("localEventTime", "localEventTime", this)
                    }
                    mask0 = mask0 and (0x00000004.inv())
                }
                -1 -> {
                    // Unknown name, skip it.
                    skipName()
                    // Unknown keys and their values, nested objects included, are skipped, so
                    // extra fields do not cause an error.
                    skipValue()
                }
            }
        }
        endObject()
        // The target is -7 (0xfffffff9). Example: a payload with only applicationState leaves the
        // mask at -1, which differs from -7, so the reflective path runs and both timing fields
        // take their defaults.
        if (mask0 == (0xfffffff8.toInt() or 0b0000_0001)) {
            // All parameters with defaults are set, invoke the constructor directly
            return TriggerEvent.SdkResetEvent(
                    applicationState = applicationState ?: throw
                            Util.missingProperty("applicationState", "applicationState", this),
                    eventTime = eventTime!!,
                    localEventTime = localEventTime!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST") val localConstructor:
                    Constructor<TriggerEvent.SdkResetEvent> =
                    this@TriggerEvent_SdkResetEventJsonAdapter.constructorRef ?:
                    TriggerEvent.SdkResetEvent::class.java.getDeclaredConstructor(AppState::class.java,
                    Instant::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this@TriggerEvent_SdkResetEventJsonAdapter.constructorRef = it }
            // A missing applicationState throws here before the reflective call, because that
            // parameter has no default to fall back on.
            return localConstructor.newInstance(
                    applicationState ?: throw
                            Util.missingProperty("applicationState", "applicationState", this),
                    eventTime,
                    localEventTime,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: TriggerEvent.SdkResetEvent?): Unit = writer.run {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // The key order written matches the options table, but fromJson accepts any order.
        beginObject()
        name("applicationState")
        appStateAdapter.toJson(writer, value.applicationState)
        name("eventTime")
        instantAdapter.toJson(writer, value.eventTime)
        name("localEventTime")
        stringAdapter.toJson(writer, value.localEventTime)
        endObject()
    }
}
