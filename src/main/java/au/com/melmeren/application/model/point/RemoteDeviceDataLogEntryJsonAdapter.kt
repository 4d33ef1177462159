/*
 * Converts RemoteDeviceDataLogEntry to and from a JSON object for Moshi. fromJson matches each key
 * against a fixed name table, keeps the values in nullable locals, and tracks in an int bitmask
 * which of the six defaulted properties were read. That mask chooses between the primary
 * constructor and a defaults-filling constructor that is found by reflection and cached in
 * constructorRef. toJson writes all fourteen properties in declaration order through the three
 * delegate adapters, so how dates and locations look depends on the adapters the given Moshi
 * supplies.
 */
package au.com.melmeren.application.model.point

import au.com.melmeren.model.geo.Location

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor
import java.util.Date

/**
 * [RemoteDeviceDataLogEntry] JSON adapter.
 */
internal class RemoteDeviceDataLogEntryJsonAdapter(moshi: Moshi) : JsonAdapter<RemoteDeviceDataLogEntry>() {
    /**
     * The position of each name here is the index selectName returns, so the when branches in
     * fromJson depend on this order and must be renumbered if it changes.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "timeStamp", "osVersion", "sdkVersion", "geoLocation", "apiKey", "installationRef",
        "batteryStatus", "backLightStatus", "platform", "speed", "deviceType", "lastUpdateTime", "exceptionTraceLog",
        "state")
    /**
     * Delegates are fetched once per adapter instance; the trailing string only labels the
     * property in Moshi error messages, and this one adapter serves both Date properties.
     */
    private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, setOf(), "timeStamp")
    /**
     * Shared by all eleven String properties.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, setOf(), "osVersion")
    private val locationAdapter: JsonAdapter<Location> = moshi.adapter(Location::class.java, setOf(), "geoLocation")

    /**
     * Filled on the first decode where a defaulted key is absent; volatile so other threads see
     * the cached value, and a race only repeats an equivalent lookup.
     */
    @Volatile
    private var constructorRef: Constructor<RemoteDeviceDataLogEntry>? = null

    /**
     * Capacity 46 is the exact length of the text: 21 + 24 + 1 characters.
     */
    override fun toString(): String = buildString(capacity = 46) {
        append("GeneratedJsonAdapter(").append("RemoteDeviceDataLogEntry").append(')')
    }

    override fun fromJson(reader: JsonReader): RemoteDeviceDataLogEntry {
        reader.beginObject()
        var timeStamp: Date? = null
        var osVersion: String? = null
        var sdkVersion: String? = null
        var geoLocation: Location? = null
        var apiKey: String? = null
        var installationRef: String? = null
        var batteryStatus: String? = null
        var backLightStatus: String? = null
        var platform: String? = null
        var speed: String? = null
        var deviceType: String? = null
        var lastUpdateTime: Date? = null
        var exceptionTraceLog: String? = null
        var state: String? = null
        // All bits start set; reading the defaulted property at constructor position n clears bit
        // n, for positions 0, 1, 2, 8, 11 and 13.
        var mask = -1
        while (reader.hasNext()) {
            // A key repeated in the input simply overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields are
                    // ignored.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null throws even though the property has a default; only an
                    // absent key falls back to the default.
                    timeStamp = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timeStamp", "timeStamp", reader)
                    mask = mask and 0x00000001.inv()
                }
                1 -> {
                    osVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("osVersion", "osVersion", reader)
                    mask = mask and 0x00000002.inv()
                }
                2 -> {
                    sdkVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sdkVersion", "sdkVersion", reader)
                    mask = mask and 0x00000004.inv()
                }
                // Required properties leave the mask alone; whether they are absent is checked
                // after the loop.
                3 -> geoLocation = locationAdapter.fromJson(reader) ?: throw Util.unexpectedNull("geoLocation", "geoLocation", reader)
                4 -> apiKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("apiKey", "apiKey", reader)
                5 -> installationRef = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("installationRef", "installationRef", reader)
                6 -> batteryStatus = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("batteryStatus", "batteryStatus", reader)
                7 -> backLightStatus = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("backLightStatus", "backLightStatus", reader)
                8 -> {
                    platform = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("platform", "platform", reader)
                    mask = mask and 0x00000100.inv()
                }
                9 -> speed = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("speed", "speed", reader)
                10 -> deviceType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceType", "deviceType", reader)
                11 -> {
                    lastUpdateTime = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastUpdateTime", "lastUpdateTime", reader)
                    mask = mask and 0x00000800.inv()
                }
                12 -> exceptionTraceLog = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("exceptionTraceLog", "exceptionTraceLog", reader)
                13 -> {
                    state = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("state", "state", reader)
                    mask = mask and 0x00002000.inv()
                }

            }
        }
        // When all six defaulted keys were read, mask is -1 with 0x1, 0x2, 0x4, 0x100, 0x800 and
        // 0x2000 cleared, which equals the inverse of 0x2907.
        reader.endObject()
        // All properties with defaults were present: call the primary constructor directly
        return if (mask == 0x00002907.inv()) {
            // Here the casts hold because a bit is cleared only right after a non-null assignment;
            // required properties are checked in argument order, so the first missing one in that
            // order is reported.
            RemoteDeviceDataLogEntry(
                timeStamp = timeStamp as Date, osVersion = osVersion as String, sdkVersion = sdkVersion as String,
                geoLocation = geoLocation ?: throw Util.missingProperty("geoLocation", "geoLocation", reader),
                apiKey = apiKey ?: throw Util.missingProperty("apiKey", "apiKey", reader),
                installationRef = installationRef ?: throw Util.missingProperty("installationRef", "installationRef", reader),
                batteryStatus = batteryStatus ?: throw Util.missingProperty("batteryStatus", "batteryStatus", reader),
                backLightStatus = backLightStatus ?: throw Util.missingProperty("backLightStatus", "backLightStatus", reader),
                platform = platform as String,
                speed = speed ?: throw Util.missingProperty("speed", "speed", reader),
                deviceType = deviceType ?: throw Util.missingProperty("deviceType", "deviceType", reader),
                lastUpdateTime = lastUpdateTime as Date,
                exceptionTraceLog = exceptionTraceLog ?: throw Util.missingProperty("exceptionTraceLog", "exceptionTraceLog", reader),
                state = state as String)
        } else {
            // Example: input without "state" keeps bit 13 (0x2000) set, so the mask differs from
            // the inverse of 0x2907 and decoding comes here, where the state default is used.
            val localConstructor = constructorRef
                ?: ({
                    // Sixteen slots: the fourteen property types in declaration order, an Int for
                    // the default mask and the marker class; any mismatch with the
                    // defaults-filling constructor makes getDeclaredConstructor throw
                    // NoSuchMethodException.
                    val cs = arrayOfNulls<Class<*>>(16)
                    cs[0] = Date::class.java
                    cs[1] = String::class.java
                    cs[2] = String::class.java
                    cs[3] = Location::class.java
                    cs[4] = String::class.java
                    cs[5] = String::class.java
                    cs[6] = String::class.java
                    cs[7] = String::class.java
                    cs[8] = String::class.java
                    cs[9] = String::class.java
                    cs[10] = String::class.java
                    cs[11] = Date::class.java
                    cs[12] = String::class.java
                    cs[13] = String::class.java
                    cs[14] = Int::class.javaPrimitiveType
                    cs[15] = Util.DEFAULT_CONSTRUCTOR_MARKER
                    RemoteDeviceDataLogEntry::class.java.getDeclaredConstructor(*cs)
                        .also { this.constructorRef = it }
                })()
            // Defaulted values may still be null here; their set bits in mask make the constructor
            // use the declared defaults instead, and the trailing null fills the marker parameter.
            localConstructor.newInstance(
                timeStamp,
                osVersion,
                sdkVersion,
                geoLocation ?: throw Util.missingProperty("geoLocation", "geoLocation", reader),
                apiKey ?: throw Util.missingProperty("apiKey", "apiKey", reader),
                installationRef ?: throw Util.missingProperty("installationRef", "installationRef", reader),
                batteryStatus ?: throw Util.missingProperty("batteryStatus", "batteryStatus", reader),
                backLightStatus ?: throw Util.missingProperty("backLightStatus", "backLightStatus", reader),
                platform,
                speed ?: throw Util.missingProperty("speed", "speed", reader),
                deviceType ?: throw Util.missingProperty("deviceType", "deviceType", reader),
                lastUpdateTime,
                exceptionTraceLog ?: throw Util.missingProperty("exceptionTraceLog", "exceptionTraceLog", reader),
                state,
                mask,
                null)
        }
    }

    /**
     * Writes a single entry; the keys match the options table, so fromJson reads the output back.
     */
    override fun toJson(writer: JsonWriter, value: RemoteDeviceDataLogEntry?) {
        // Null values are refused; callers needing null output must use nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written, so output decoded again by fromJson always takes the
        // primary-constructor path and keeps the stored timestamps and state instead of fresh
        // defaults.
        writer.beginObject()
        writer.name("timeStamp")
        dateAdapter.toJson(writer, value.timeStamp)
        writer.name("osVersion")
        stringAdapter.toJson(writer, value.osVersion)
        writer.name("sdkVersion")
        stringAdapter.toJson(writer, value.sdkVersion)
        writer.name("geoLocation")
        locationAdapter.toJson(writer, value.geoLocation)
        writer.name("apiKey")
        stringAdapter.toJson(writer, value.apiKey)
        writer.name("installationRef")
        stringAdapter.toJson(writer, value.installationRef)
        writer.name("batteryStatus")
        stringAdapter.toJson(writer, value.batteryStatus)
        writer.name("backLightStatus")
        stringAdapter.toJson(writer, value.backLightStatus)
        writer.name("platform")
        stringAdapter.toJson(writer, value.platform)
        writer.name("speed")
        stringAdapter.toJson(writer, value.speed)
        writer.name("deviceType")
        stringAdapter.toJson(writer, value.deviceType)
        writer.name("lastUpdateTime")
        dateAdapter.toJson(writer, value.lastUpdateTime)
        writer.name("exceptionTraceLog")
        stringAdapter.toJson(writer, value.exceptionTraceLog)
        writer.name("state")
        stringAdapter.toJson(writer, value.state)
        writer.endObject()
    }
}
