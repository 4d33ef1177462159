/*
 * Maps RemoteConfig to and from a JSON object with twelve keys, one per constructor property,
 * using one Moshi adapter per value type, so the three Boolean fields share an adapter and the
 * five Double fields another. Reading fills one local per property and clears a bit in mask0 for
 * each key seen. After the object closes, the mask decides the path: the constructor is called
 * directly when every key was present, otherwise the default-argument constructor is called by
 * reflection so that each missing key takes the default declared on RemoteConfig. Writing emits
 * all twelve keys in declaration order.
 */
package au.com.melmeren.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class RemoteConfigJsonAdapter(moshi: Moshi) : JsonAdapter<RemoteConfig>() {
    /**
     * The position of each name is both the index selectName returns and the bit fromJson clears,
     * so index 0 maps to bit 0 (0xfffffffe) and index 11 to bit 11 (0xfffff7ff). These names, the
     * when branches and the constructor parameter order must stay aligned.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("applicationLoggingEnabled",
            "checkoutDistanceAccuracy", "checkoutTimeAccuracy", "enableAlarmClock", "filteringEnabled",
            "heartbeat", "tempo", "trackingOnGpsAccuracyThreshold", "triggeringOnGpsAccuracyThreshold",
            "triggeringOnWifiAccuracyThreshold", "useCaseType", "remoteConfigUpdateInterval")

    /**
     * Reused for all three Boolean keys, although requested with the first key's name.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
            moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType, emptySet(), "applicationLoggingEnabled")

    private val doubleAdapter: JsonAdapter<Double> =
            moshi.adapter<Double>(Double::class.javaPrimitiveType, emptySet(), "checkoutDistanceAccuracy")

    private val heartbeatAdapter: JsonAdapter<HeartBeatConfig> =
            moshi.adapter<HeartBeatConfig>(HeartBeatConfig::class.java, emptySet(), "heartbeat")

    private val tempoAdapter: JsonAdapter<TempoConfig> =
            moshi.adapter<TempoConfig>(TempoConfig::class.java, emptySet(), "tempo")

    private val useCaseTypeAdapter: JsonAdapter<CategoryType> =
            moshi.adapter<CategoryType>(CategoryType::class.java, emptySet(), "useCaseType")

    private val intAdapter: JsonAdapter<Int> =
            moshi.adapter<Int>(Int::class.javaPrimitiveType, emptySet(), "remoteConfigUpdateInterval")

    @Volatile
    private var constructorRef: Constructor<RemoteConfig>? = null

    override fun fromJson(reader: JsonReader): RemoteConfig? {
        // These starting values are placeholders. An absent key leaves its bit set, and the
        // default-argument constructor then ignores the placeholder and uses the declared default,
        // for example 50.0 rather than 0.0 for checkoutDistanceAccuracy.
        var applicationLoggingEnabled: Boolean? = false
        var checkoutDistanceAccuracy: Double? = 0.0
        var checkoutTimeAccuracy: Double? = 0.0
        var enableAlarmClock: Boolean? = false
        var filteringEnabled: Boolean? = false
        // The object-typed fields start as null and only become non-null once their key is read,
        // which the mask check below guarantees before the casts.
        var heartbeat: HeartBeatConfig? = null
        var tempo: TempoConfig? = null
        var trackingOnGpsAccuracyThreshold: Double? = 0.0
        var triggeringOnGpsAccuracyThreshold: Double? = 0.0
        var triggeringOnWifiAccuracyThreshold: Double? = 0.0
        var useCaseType: CategoryType? = null
        var remoteConfigUpdateInterval: Int? = 0
        // -1 sets all 32 bits, but only the low 12 correspond to properties. The upper 20 stay set
        // throughout, which is why the all-present value is 0xfffff000 rather than 0.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for any key throws instead of falling back to the default. A key
                    // repeated in the object overwrites the earlier value and clears the same bit
                    // again.
                    applicationLoggingEnabled = booleanAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("applicationLoggingEnabled",
                                    "applicationLoggingEnabled", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    checkoutDistanceAccuracy = doubleAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("checkoutDistanceAccuracy",
                                    "checkoutDistanceAccuracy", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    checkoutTimeAccuracy = doubleAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("checkoutTimeAccuracy",
                                    "checkoutTimeAccuracy", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    enableAlarmClock = booleanAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("enableAlarmClock",
                                    "enableAlarmClock", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    filteringEnabled = booleanAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("filteringEnabled",
                                    "filteringEnabled", reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    heartbeat = heartbeatAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("heartbeat", "heartbeat", reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    tempo = tempoAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("tempo", "tempo", reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    trackingOnGpsAccuracyThreshold = doubleAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("trackingOnGpsAccuracyThreshold",
                                    "trackingOnGpsAccuracyThreshold", reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    triggeringOnGpsAccuracyThreshold = doubleAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("triggeringOnGpsAccuracyThreshold",
                                    "triggeringOnGpsAccuracyThreshold", reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    triggeringOnWifiAccuracyThreshold = doubleAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("triggeringOnWifiAccuracyThreshold",
                                    "triggeringOnWifiAccuracyThreshold", reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    useCaseType = useCaseTypeAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("useCaseType", "useCaseType", reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    remoteConfigUpdateInterval = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("remoteConfigUpdateInterval",
                                    "remoteConfigUpdateInterval", reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are consumed without touching mask0, so extra keys never change
                    // which constructor path is taken.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Equality holds only when all twelve keys were read. For example, an object holding only
        // "tempo" leaves mask0 as 0xffffffbf, so the else branch runs and every property except
        // tempo takes its declared default, such as heartbeat = HeartBeatConfig() and
        // remoteConfigUpdateInterval = 86400.
        if (mask0 == 0xfffff000.toInt()) {
            // Arguments are positional and must follow RemoteConfig's parameter order. The ?:
            // fallbacks are never reached here, because every local was assigned a non-null value.
            return RemoteConfig(
                    applicationLoggingEnabled ?: false,
                    checkoutDistanceAccuracy ?: 0.0,
                    checkoutTimeAccuracy ?: 0.0,
                    enableAlarmClock ?: false,
                    filteringEnabled ?: false,
                    heartbeat as HeartBeatConfig,
                    tempo as TempoConfig,
                    trackingOnGpsAccuracyThreshold ?: 0.0,
                    triggeringOnGpsAccuracyThreshold ?: 0.0,
                    triggeringOnWifiAccuracyThreshold ?: 0.0,
                    useCaseType as CategoryType,
                    remoteConfigUpdateInterval ?: 0
            )
        } else {
            // The reflective constructor takes the twelve property types, then the Int mask, then
            // the marker. It is looked up on first use and kept in the volatile field, so later
            // reads skip the lookup.
            var localConstructorRef = this.constructorRef
            if (localConstructorRef == null) {
                localConstructorRef =
                        RemoteConfig::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                                Double::class.javaPrimitiveType, Double::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                                Boolean::class.javaPrimitiveType, HeartBeatConfig::class.java, TempoConfig::class.java,
                                Double::class.javaPrimitiveType, Double::class.javaPrimitiveType, Double::class.javaPrimitiveType,
                                CategoryType::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructorRef
            }
            // Set bits in mask0 tell the constructor which arguments to discard in favour of
            // defaults. That is why a null heartbeat, tempo or useCaseType reaches this call only
            // for keys that were absent.
            return localConstructorRef.newInstance(applicationLoggingEnabled,
                    checkoutDistanceAccuracy, checkoutTimeAccuracy, enableAlarmClock,
                    filteringEnabled, heartbeat, tempo, trackingOnGpsAccuracyThreshold,
                    triggeringOnGpsAccuracyThreshold, triggeringOnWifiAccuracyThreshold,
                    useCaseType, remoteConfigUpdateInterval,
                    mask0, null
            )
        }
    }

    /**
     * A null value is rejected rather than written as JSON null, so callers needing null output
     * must wrap the adapter with nullSafe(). Every property is written, including ones still at
     * their defaults, so reading the output back takes the direct constructor path.
     */
    override fun toJson(writer: JsonWriter, value_: RemoteConfig?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("applicationLoggingEnabled")
        booleanAdapter.toJson(writer, value_.applicationLoggingEnabled)
        writer.name("checkoutDistanceAccuracy")
        doubleAdapter.toJson(writer, value_.checkoutDistanceAccuracy)
        writer.name("checkoutTimeAccuracy")
        doubleAdapter.toJson(writer, value_.checkoutTimeAccuracy)
        writer.name("enableAlarmClock")
        booleanAdapter.toJson(writer, value_.enableAlarmClock)
        writer.name("filteringEnabled")
        booleanAdapter.toJson(writer, value_.filteringEnabled)
        writer.name("heartbeat")
        heartbeatAdapter.toJson(writer, value_.heartbeat)
        writer.name("tempo")
        tempoAdapter.toJson(writer, value_.tempo)
        writer.name("trackingOnGpsAccuracyThreshold")
        doubleAdapter.toJson(writer, value_.trackingOnGpsAccuracyThreshold)
        writer.name("triggeringOnGpsAccuracyThreshold")
        doubleAdapter.toJson(writer, value_.triggeringOnGpsAccuracyThreshold)
        writer.name("triggeringOnWifiAccuracyThreshold")
        doubleAdapter.toJson(writer, value_.triggeringOnWifiAccuracyThreshold)
        writer.name("useCaseType")
        useCaseTypeAdapter.toJson(writer, value_.useCaseType)
        writer.name("remoteConfigUpdateInterval")
        intAdapter.toJson(writer, value_.remoteConfigUpdateInterval)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(RemoteConfig)"
}
