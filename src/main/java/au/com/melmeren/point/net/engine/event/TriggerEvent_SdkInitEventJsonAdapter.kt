/*
 * Converts a TriggerEvent.SdkInitEvent to and from a JSON object with the keys applicationState,
 * eventTime and localEventTime. fromJson accepts the keys in any order and records in a bit mask
 * which of the two timing fields it read. It then calls the plain constructor, or a reflective
 * constructor that fills in defaults, which it caches in the adapter. toJson writes all three
 * fields back in a fixed order. The cached constructor is the only state that changes after
 * construction.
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

class TriggerEvent_SdkInitEventJsonAdapter(moshi: Moshi) : JsonAdapter<TriggerEvent.SdkInitEvent>() {
    /**
     * selectName returns a key's index in this table, so the when branches 0, 1 and 2 in fromJson
     * depend on this exact key order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("applicationState", "eventTime",
            "localEventTime")

    private val appStateAdapter: JsonAdapter<AppState> =
            moshi.adapter<AppState>(AppState::class.java, emptySet(), "applicationState")

    private val instantAdapter: JsonAdapter<Instant> =
            moshi.adapter<Instant>(Instant::class.java, emptySet(), "eventTime")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter<String>(String::class.java, emptySet(), "localEventTime")

    @Volatile
    private var constructorRef: Constructor<TriggerEvent.SdkInitEvent>? = null
    /**
     * The capacity of 47 is the exact result length: 21 characters of prefix, 25 of type name and
     * 1 closing parenthesis.
     */
    override fun toString(): String = buildString(47) {
            append("GeneratedJsonAdapter(").append("TriggerEvent.SdkInitEvent").append(')') }

    override fun fromJson(reader: JsonReader): TriggerEvent.SdkInitEvent = reader.run {
        beginObject()
        var applicationState: AppState? = null
        var eventTime: Instant? = null
        var localEventTime: String? = null
        // Every bit starts set. Bit 1 stands for eventTime and bit 2 for localEventTime, and each
        // is cleared once its key is read. applicationState is bit 0, has no default and is never
        // cleared.
        var mask0 = -1
        while (hasNext()) {
            when (selectName(options)) {
                0 -> {
                    applicationState = appStateAdapter.fromJson(this)
                    // An explicit JSON null fails here at once, while an absent applicationState
                    // key is only reported after the object has ended.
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
                    skipValue()
                }
            }
        }
        endObject()
        // 0xfffffff8 or 1 gives 0xfffffff9, which is -7, with only bits 1 and 2 clear. If both
        // timing keys were read the mask is -7 and the direct call runs. If only eventTime was
        // read the mask is -3, so the defaults path supplies localEventTime.
        if (mask0 == (0xfffffff8.toInt() or 0b0000_0001)) {
            // All parameters with defaults are set, invoke the constructor directly
            return TriggerEvent.SdkInitEvent(
                    applicationState = applicationState ?: throw
                            Util.missingProperty("applicationState", "applicationState", this),
                    eventTime = eventTime!!,
                    localEventTime = localEventTime!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST") val localConstructor:
                    Constructor<TriggerEvent.SdkInitEvent> =
                    this@TriggerEvent_SdkInitEventJsonAdapter.constructorRef ?:
                    TriggerEvent.SdkInitEvent::class.java.getDeclaredConstructor(AppState::class.java,
                    Instant::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this@TriggerEvent_SdkInitEventJsonAdapter.constructorRef = it }
            // Set bits in the mask make the constructor use defaults for those arguments, so a
            // null passed for an absent timing field is ignored; the trailing null fills the
            // marker parameter.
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

    override fun toJson(writer: JsonWriter, value: TriggerEvent.SdkInitEvent?): Unit = writer.run {
        // A null value cannot become a JSON null here, so callers that may hold null must wrap the
        // adapter.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        beginObject()
        // Every property is written, even one that came from a default, so the result always holds
        // all three keys and its reader takes the direct constructor path.
        name("applicationState")
        appStateAdapter.toJson(writer, value.applicationState)
        name("eventTime")
        instantAdapter.toJson(writer, value.eventTime)
        name("localEventTime")
        stringAdapter.toJson(writer, value.localEventTime)
        endObject()
    }
}
