/*
 * Converts ClientData to and from a JSON object with Moshi. Reading matches each key against a
 * fixed name table and routes it to one branch per property. A required property read as JSON null
 * fails at once, and one that never appears fails after the object closes. backLightStatus may be
 * null or absent. Writing emits all seven properties in a fixed order, and unknown keys in the
 * input are skipped.
 */
package au.com.melmeren.application.model.point

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ClientDataJsonAdapter(moshi: Moshi) : JsonAdapter<ClientData>() {

    /**
     * The position of each name here is the index that selectName returns, so the when branches 0
     * to 6 in fromJson depend on this order; reordering the list would put values into the wrong
     * properties.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "installationRef",
        "locationMethod",
        "batteryStatus",
        "backLightStatus",
        "deviceType",
        "osVersion",
        "speed"
    )

    /**
     * This is typed as nullable so a JSON null comes back as null, and each caller then rejects it
     * for the required properties.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java as Class<*>, emptySet(), "installationRef")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java as Class<*>, emptySet(), "backLightStatus")

    private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.java as Class<*>, emptySet(), "speed")

    /**
     * Returns a fully checked ClientData or throws; it never returns a partial object.
     */
    override fun fromJson(reader: JsonReader): ClientData {
        // Every local starts as null so that, after the loop, null means the key never appeared.
        // If a key appears twice, the later value overwrites the earlier one.
        var installationRef: String? = null
        var locationMethod: String? = null
        var batteryStatus: String? = null
        var backLightStatus: String? = null
        var deviceType: String? = null
        var osVersion: String? = null
        var speed: Float? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // For example, {"installationRef": null} throws unexpectedNull here, before
                    // the rest of the object is read.
                    installationRef = stringAdapter.fromJson(reader)
                    if (installationRef == null) {
                        throw Util.unexpectedNull(
                            "installationRef",
                            "installationRef",
                            reader
                        )
                    }
                }
                1 -> {
                    locationMethod = stringAdapter.fromJson(reader)
                    if (locationMethod == null) {
                        throw Util.unexpectedNull(
                            "locationMethod",
                            "locationMethod",
                            reader
                        )
                    }
                }
                2 -> {
                    batteryStatus = stringAdapter.fromJson(reader)
                    if (batteryStatus == null) {
                        throw Util.unexpectedNull(
                            "batteryStatus",
                            "batteryStatus",
                            reader
                        )
                    }
                }
                // No null check here: an explicit null or an absent key both leave backLightStatus
                // null in the result.
                3 -> backLightStatus = nullableStringAdapter.fromJson(reader)
                4 -> {
                    deviceType = stringAdapter.fromJson(reader)
                    if (deviceType == null) {
                        throw Util.unexpectedNull(
                            "deviceType",
                            "deviceType",
                            reader
                        )
                    }
                }
                5 -> {
                    osVersion = stringAdapter.fromJson(reader)
                    if (osVersion == null) {
                        throw Util.unexpectedNull(
                            "osVersion",
                            "osVersion",
                            reader
                        )
                    }
                }
                6 -> {
                    // speed is checked for null like the required strings, so a null speed fails
                    // here and never reaches the constructor.
                    speed = floatAdapter.fromJson(reader)
                    if (speed == null) {
                        throw Util.unexpectedNull(
                            "speed",
                            "speed",
                            reader
                        )
                    }
                }
            }
        }
        reader.endObject()

        // These checks catch required keys that were absent. For example, an object with every key
        // except "speed" reaches this point and then throws missingProperty for speed.
        if (installationRef == null) {
            throw Util.missingProperty("installationRef", "installationRef", reader)
        }
        if (locationMethod == null) {
            throw Util.missingProperty("locationMethod", "locationMethod", reader)
        }
        if (batteryStatus == null) {
            throw Util.missingProperty("batteryStatus", "batteryStatus", reader)
        }
        if (deviceType == null) {
            throw Util.missingProperty("deviceType", "deviceType", reader)
        }
        if (osVersion == null) {
            throw Util.missingProperty("osVersion", "osVersion", reader)
        }
        if (speed == null) {
            throw Util.missingProperty("speed", "speed", reader)
        }
        // The casts only restate what the checks above already established, so none of them can
        // fail at this point.
        return ClientData(
            installationRef = installationRef as String,
            locationMethod = locationMethod as String,
            batteryStatus = batteryStatus as String,
            backLightStatus = backLightStatus,
            deviceType = deviceType as String,
            osVersion = osVersion as String,
            speed = speed
        )
    }

    override fun toJson(writer: JsonWriter, value_: ClientData?) {
        // A null ClientData cannot be written directly; callers that need null support must wrap
        // this adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Every property name is always written. Whether a null backLightStatus appears as null or
        // is left out depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("installationRef")
        stringAdapter.toJson(writer, value_.installationRef)
        writer.name("locationMethod")
        stringAdapter.toJson(writer, value_.locationMethod)
        writer.name("batteryStatus")
        stringAdapter.toJson(writer, value_.batteryStatus)
        writer.name("backLightStatus")
        nullableStringAdapter.toJson(writer, value_.backLightStatus)
        writer.name("deviceType")
        stringAdapter.toJson(writer, value_.deviceType)
        writer.name("osVersion")
        stringAdapter.toJson(writer, value_.osVersion)
        writer.name("speed")
        floatAdapter.toJson(writer, value_.speed)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ClientData)"
    }

}
