/*
 * Turns TriggerEvent.TempoStopEvent into JSON and back using five keys: destinationId, stopReason,
 * applicationState, eventTime and localEventTime. fromJson sends each value to a per-type adapter
 * taken from Moshi once at construction, and one String adapter serves both string fields. It
 * tracks the two timing fields in a bit mask and afterwards chooses the direct constructor or a
 * cached reflective one that fills defaults. The first three properties have no default, and if
 * any is absent or null the call throws. toJson writes all five keys.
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

class TriggerEvent_TempoStopEventJsonAdapter(moshi: Moshi) :
        JsonAdapter<TriggerEvent.TempoStopEvent>() {
    /**
     * Positions 0 to 4 in this table are the values the when in fromJson switches on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("destinationId", "stopReason",
            "applicationState", "eventTime", "localEventTime")

    /**
     * The "destinationId" argument only labels this lookup; the same adapter also reads and writes
     * localEventTime.
     */
    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter<String>(String::class.java, emptySet(), "destinationId")

    /**
     * Decodes and encodes the StopReason values through whatever adapter Moshi supplies for that
     * type.
     */
    private val stopReasonAdapter: JsonAdapter<TriggerEvent.TempoStopEvent.StopReason> =
            moshi.adapter<TriggerEvent.TempoStopEvent.StopReason>(TriggerEvent.TempoStopEvent.StopReason::class.java,
            emptySet(), "stopReason")

    private val appStateAdapter: JsonAdapter<AppState> =
            moshi.adapter<AppState>(AppState::class.java, emptySet(), "applicationState")

    private val instantAdapter: JsonAdapter<Instant> =
            moshi.adapter<Instant>(Instant::class.java, emptySet(), "eventTime")

    /**
     * Set only on a decode whose payload lacked eventTime or localEventTime; later such decodes
     * skip getDeclaredConstructor.
     */
    @Volatile
    private var constructorRef: Constructor<TriggerEvent.TempoStopEvent>? = null
    /**
     * 49 equals 21 for "GeneratedJsonAdapter(", 27 for "TriggerEvent.TempoStopEvent" and 1 for
     * ")".
     */
    override fun toString(): String = buildString(49) {
            append("GeneratedJsonAdapter(").append("TriggerEvent.TempoStopEvent").append(')') }

    override fun fromJson(reader: JsonReader): TriggerEvent.TempoStopEvent = reader.run {
        beginObject()
        var destinationId: String? = null
        var stopReason: TriggerEvent.TempoStopEvent.StopReason? = null
        var applicationState: AppState? = null
        var eventTime: Instant? = null
        var localEventTime: String? = null
        // Bits 0 to 2 belong to the three properties without defaults and stay set. Bit 3 (0x8) is
        // cleared by eventTime and bit 4 (0x10) by localEventTime.
        var mask0 = -1
        while (hasNext()) {
            when (selectName(options)) {
                0 -> {
                    destinationId = stringAdapter.fromJson(this)
                    // Null checks here cover only JSON nulls; absent keys for the required
                    // properties are detected when the event is built.
                    if (destinationId == null) {
                        throw Util.unexpectedNull("destinationId", "destinationId",
                                this)
                    }
                }
                1 -> {
                    stopReason = stopReasonAdapter.fromJson(this)
                    if (stopReason == null) {
                        throw Util.unexpectedNull("stopReason", "stopReason", this)
                    }
                }
                2 -> {
                    applicationState = appStateAdapter.fromJson(this)
                    if (applicationState == null) {
                        throw Util.unexpectedNull("applicationState", "applicationState",
                                this)
                    }
                }
                3 -> {
                    eventTime = instantAdapter.fromJson(this)
                    if (eventTime == null) {
                        throw Util.unexpectedNull("eventTime", "eventTime", this)
                    }
                    mask0 = mask0 and (0x00000008.inv())
                }
                4 -> {
                    localEventTime = stringAdapter.fromJson(this)
                    if (localEventTime == null) {
                        throw Util.unexpectedNull("localEventTime", "localEventTime", this)
                    }
                    mask0 = mask0 and (0x00000010.inv())
                }
                -1 -> {
                    // Unknown name, skip it.
                    skipName()
                    // skipValue consumes the whole value, including nested arrays or objects, so
                    // unknown keys never shift the reader out of step.
                    skipValue()
                }
            }
        }
        endObject()
        // 0xffffffe7 or 0 is -25: bits 3 and 4 clear, the rest set. If both timing keys are
        // present the mask is -25. If neither is present it stays -1 and the defaults constructor
        // fills both. If only localEventTime is present it is -17 (0xffffffef) and only eventTime
        // is defaulted.
        if (mask0 == (0xffffffe7.toInt() or 0b0000_0000)) {
            // All parameters with defaults are set, invoke the constructor directly
            return TriggerEvent.TempoStopEvent(
                    destinationId = destinationId ?: throw
                            Util.missingProperty("destinationId", "destinationId", this),
                    stopReason = stopReason ?: throw
                            Util.missingProperty("stopReason", "stopReason", this),
                    applicationState = applicationState ?: throw
                            Util.missingProperty("applicationState", "applicationState", this),
                    eventTime = eventTime!!,
                    localEventTime = localEventTime!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST") val localConstructor:
                    Constructor<TriggerEvent.TempoStopEvent> = this@TriggerEvent_TempoStopEventJsonAdapter.constructorRef
                            ?: TriggerEvent.TempoStopEvent::class.java.getDeclaredConstructor(String::class.java,
                    TriggerEvent.TempoStopEvent.StopReason::class.java, AppState::class.java,
                    Instant::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        // Concurrent first decodes may each do the lookup and store a result; each
                        // stored value is a constructor for the same signature.
                        this@TriggerEvent_TempoStopEventJsonAdapter.constructorRef = it
                    }
            // Arguments follow the parameter order given to getDeclaredConstructor: the five
            // properties, then the mask, then null for the marker type. Changing the event's
            // constructor means updating both lists together.
            return localConstructor.newInstance(
                    destinationId ?: throw Util.missingProperty("destinationId", "destinationId",
                            this),
                    stopReason ?: throw Util.missingProperty("stopReason", "stopReason", this),
                    applicationState ?: throw
                            Util.missingProperty("applicationState", "applicationState", this),
                    eventTime,
                    localEventTime,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: TriggerEvent.TempoStopEvent?): Unit = writer.run {
        // Throws instead of writing a JSON null for a null event, so writing a nullable value
        // needs a wrapped adapter.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        beginObject()
        // All five keys are always emitted, so decoding this output takes the direct constructor
        // branch.
        name("destinationId")
        stringAdapter.toJson(writer, value.destinationId)
        name("stopReason")
        stopReasonAdapter.toJson(writer, value.stopReason)
        name("applicationState")
        appStateAdapter.toJson(writer, value.applicationState)
        name("eventTime")
        instantAdapter.toJson(writer, value.eventTime)
        name("localEventTime")
        stringAdapter.toJson(writer, value.localEventTime)
        endObject()
    }
}
