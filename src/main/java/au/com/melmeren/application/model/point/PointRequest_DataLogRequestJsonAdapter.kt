/*
 * Converts PointRequest.DataLogRequest to and from a JSON object with the keys
 * remoteDeviceDataLogEntry, version, credentials and requestType. Each value is handed to a nested
 * Moshi adapter taken from the Moshi instance passed in. fromJson collects the fields into locals
 * and uses a bit mask to note whether requestType was seen. If it was, fromJson calls the
 * constructor directly; if not, it calls the Kotlin defaults constructor, found by reflection and
 * cached in constructorRef. toJson writes all four keys in a fixed order.
 */
package au.com.melmeren.application.model.point

import au.com.melmeren.application.model.credentials.DeviceCredentials
import au.com.melmeren.util.Version

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

internal class PointRequest_DataLogRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<PointRequest.DataLogRequest>() {
    /**
     * selectName returns a key's position in this list, so the order here must match the numbered
     * branches in fromJson; any other key gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("remoteDeviceDataLogEntry",
        "version", "credentials", "requestType")

    private val remoteDeviceDataLogEntryAdapter:
        JsonAdapter<RemoteDeviceDataLogEntry> =
        moshi.adapter<RemoteDeviceDataLogEntry>(RemoteDeviceDataLogEntry::class.java, emptySet(),
            "remoteDeviceDataLogEntry")

    private val versionAdapter: JsonAdapter<Version> =
        moshi.adapter<Version>(Version::class.java, emptySet(), "version")

    private val deviceCredentialsAdapter: JsonAdapter<DeviceCredentials> =
        moshi.adapter<DeviceCredentials>(DeviceCredentials::class.java, emptySet(), "credentials")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, emptySet(), "requestType")

    @Volatile
    private var constructorRef: Constructor<PointRequest.DataLogRequest>? = null

    override fun fromJson(reader: JsonReader): PointRequest.DataLogRequest {
        var remoteDeviceDataLogEntry0: RemoteDeviceDataLogEntry? = null
        var version1: Version? = null
        var credentials2: DeviceCredentials? = null
        var requestType3: String? = null
        // Every bit starts set, and bit 3 (requestType, the fourth parameter) is cleared only when
        // that key is read. A set bit later tells the defaults constructor to use requestType's
        // default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for this key throws at once, while a key that never
                    // appears is caught after the loop by missingProperty. A repeated key
                    // overwrites the earlier value.
                    remoteDeviceDataLogEntry0 = remoteDeviceDataLogEntryAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("remoteDeviceDataLogEntry",
                            "remoteDeviceDataLogEntry", reader)
                }
                1 -> {
                    version1 = versionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
                        "version", reader)
                }
                2 -> {
                    credentials2 = deviceCredentialsAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("credentials", "credentials", reader)
                }
                3 -> {
                    requestType3 = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("requestType", "requestType", reader)
                    // $mask = $mask and (0x00000008 and MASK).inv()
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
            }
        }
        reader.endObject()
        // This equals 0xfffffff7 only when requestType was read, so every argument is known. For
        // example, a body without requestType leaves mask0 at -1 and takes the reflective branch.
        if (mask0 == 0xfffffff7.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return PointRequest.DataLogRequest(
                remoteDeviceDataLogEntry = remoteDeviceDataLogEntry0 ?: throw
                    Util.missingProperty("remoteDeviceDataLogEntry", "remoteDeviceDataLogEntry",
                        reader),
                version = version1 ?: throw Util.missingProperty("version", "version", reader),
                credentials = credentials2 ?: throw Util.missingProperty("credentials",
                    "credentials", reader),
                requestType = requestType3 as String
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<PointRequest.DataLogRequest> = this.constructorRef ?:
                PointRequest.DataLogRequest::class.java.getDeclaredConstructor(
                    RemoteDeviceDataLogEntry::class.java,
                    Version::class.java,
                    DeviceCredentials::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Here requestType3 is null, but with bit 3 set in mask0 the defaults constructor
            // ignores that slot and uses the declared default. The trailing null fills the marker
            // parameter.
            return localConstructor.newInstance(remoteDeviceDataLogEntry0 ?: throw
                Util.missingProperty("remoteDeviceDataLogEntry", "remoteDeviceDataLogEntry", reader),
                version1 ?: throw Util.missingProperty("version", "version", reader),
                credentials2 ?: throw Util.missingProperty("credentials", "credentials", reader),
                requestType3,
                mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: PointRequest.DataLogRequest?) {
        // Null is rejected rather than written as JSON null; callers who want null output wrap
        // this adapter with nullSafe().
        if (value === null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("remoteDeviceDataLogEntry")
        remoteDeviceDataLogEntryAdapter.toJson(writer, value.remoteDeviceDataLogEntry)
        writer.name("version")
        versionAdapter.toJson(writer, value.version)
        writer.name("credentials")
        deviceCredentialsAdapter.toJson(writer, value.credentials)
        writer.name("requestType")
        stringAdapter.toJson(writer, value.requestType)
        writer.endObject()
    }

    /**
     * The capacity of 49 is the exact length: a 21-character prefix, a 27-character type name and
     * the closing parenthesis.
     */
    override fun toString(): String = buildString(49) {
        append("GeneratedJsonAdapter(").append("PointRequest.DataLogRequest").append(')') }
}
