/*
 * Converts PointRequest.RulesRequest to and from a JSON object of eight keys, passing each value
 * to nested Moshi adapters, with one Int adapter shared by maxNumberOfFencesToReturn and radius.
 * fromJson reads keys in any order into locals and clears mask bits for radius and requestType as
 * they appear. It then builds the object directly when both were read, or otherwise through a
 * reflectively found Kotlin defaults constructor cached in constructorRef. Missing required keys
 * throw, and so do explicit nulls for non-null keys; only reason may be null or absent. toJson
 * writes all eight keys in a fixed order.
 */
package au.com.melmeren.application.model.point

import au.com.melmeren.application.model.credentials.DeviceCredentials
import au.com.melmeren.model.geo.Point
import au.com.melmeren.util.Version

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

internal class PointRequest_RulesRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<PointRequest.RulesRequest>() {
    /**
     * Positions 0 to 7 in this list are the branch numbers in fromJson, so adding or reordering
     * keys must keep both in step.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("clientData",
        "currentDevicePosition", "maxNumberOfFencesToReturn", "radius", "version", "credentials",
        "requestType", "reason")

    private val clientDataAdapter: JsonAdapter<ClientData> =
        moshi.adapter<ClientData>(ClientData::class.java, emptySet(), "clientData")

    private val pointAdapter: JsonAdapter<Point> =
        moshi.adapter<Point>(Point::class.java, emptySet(), "currentDevicePosition")

    /**
     * This one adapter serves both Int keys; the name given here only labels it.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter<Int>(Int::class.java, emptySet(), "maxNumberOfFencesToReturn")

    private val versionAdapter: JsonAdapter<Version> =
        moshi.adapter<Version>(Version::class.java, emptySet(), "version")

    private val deviceCredentialsAdapter: JsonAdapter<DeviceCredentials> =
        moshi.adapter<DeviceCredentials>(DeviceCredentials::class.java, emptySet(), "credentials")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, emptySet(), "requestType")

    /**
     * This is kept apart from stringAdapter so that reason accepts JSON null instead of throwing
     * unexpectedNull.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(), "reason")

    @Volatile
    private var constructorRef: Constructor<PointRequest.RulesRequest>? = null

    override fun fromJson(reader: JsonReader): PointRequest.RulesRequest {
        var clientData0: ClientData? = null
        var currentDevicePosition1: Point? = null
        // Kept nullable so that an absent key can be detected and reported by missingProperty,
        // unlike radius.
        var maxNumberOfFencesToReturn2: Int? = null
        // Zero is only a placeholder. When radius is absent its mask bit stays set, and the
        // defaults constructor replaces the zero with the declared default.
        var radius3: Int = 0
        var version4: Version? = null
        var credentials5: DeviceCredentials? = null
        var requestType6: String? = null
        var reason7: String? = null
        // Only bit 3 (radius, fourth parameter) and bit 6 (requestType, seventh parameter) are
        // ever cleared; every other bit stays set.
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
                    clientData0 = clientDataAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("clientData", "clientData", reader)
                }
                1 -> {
                    currentDevicePosition1 = pointAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("currentDevicePosition",
                            "currentDevicePosition", reader)
                }
                2 -> {
                    maxNumberOfFencesToReturn2 = intAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("maxNumberOfFencesToReturn",
                            "maxNumberOfFencesToReturn", reader)
                }
                3 -> {
                    // Unlike maxNumberOfFencesToReturn, radius needs no null tracking, because the
                    // mask records whether it was read.
                    radius3 = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("radius",
                        "radius", reader)
                    // $mask = $mask and (0x00000008 and MASK).inv()
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    version4 = versionAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("version", "version", reader)
                }
                5 -> {
                    credentials5 = deviceCredentialsAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("credentials", "credentials", reader)
                }
                6 -> {
                    requestType6 = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("requestType", "requestType", reader)
                    // $mask = $mask and (0x00000040 and MASK).inv()
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    // There is no mask bit and no null check, so an absent key and an explicit
                    // null both leave reason7 null, and that null goes to the constructor as is.
                    reason7 = nullableStringAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()
        // 0xffffffb7 is -1 with bits 0x08 and 0x40 cleared, which is reached only when both radius
        // and requestType were read. With only radius present, mask0 is 0xfffffff7, so the
        // reflective branch runs and requestType gets its default.
        if (mask0 == 0xffffffb7.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return PointRequest.RulesRequest(
                clientData = clientData0 ?: throw Util.missingProperty("clientData", "clientData",
                    reader),
                currentDevicePosition = currentDevicePosition1 ?: throw
                    Util.missingProperty("currentDevicePosition", "currentDevicePosition", reader),
                maxNumberOfFencesToReturn = maxNumberOfFencesToReturn2 ?: throw
                    Util.missingProperty("maxNumberOfFencesToReturn",
                        "maxNumberOfFencesToReturn", reader),
                radius = radius3,
                version = version4 ?: throw Util.missingProperty("version", "version", reader),
                credentials = credentials5 ?: throw Util.missingProperty("credentials",
                    "credentials", reader),
                requestType = requestType6 as String,
                reason = reason7
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<PointRequest.RulesRequest> = this.constructorRef ?:
                PointRequest.RulesRequest::class.java.getDeclaredConstructor(
                    ClientData::class.java,
                    Point::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Version::class.java,
                    DeviceCredentials::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Arguments follow the parameter types listed above: the eight properties, then mask0,
            // then null for the marker. The placeholders (radius3 at 0, requestType6 at null) are
            // ignored wherever their bits are set.
            return localConstructor.newInstance(
                clientData0 ?: throw Util.missingProperty("clientData", "clientData", reader),
                currentDevicePosition1 ?: throw Util.missingProperty("currentDevicePosition",
                    "currentDevicePosition", reader),
                maxNumberOfFencesToReturn2 ?: throw
                    Util.missingProperty("maxNumberOfFencesToReturn",
                        "maxNumberOfFencesToReturn", reader),
                radius3,
                version4 ?: throw Util.missingProperty("version", "version", reader),
                credentials5 ?: throw Util.missingProperty("credentials", "credentials", reader),
                requestType6,
                reason7,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: PointRequest.RulesRequest?) {
        // A null top-level value is refused; wrap the adapter with nullSafe() to write JSON null.
        if (value === null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("clientData")
        clientDataAdapter.toJson(writer, value.clientData)
        writer.name("currentDevicePosition")
        pointAdapter.toJson(writer, value.currentDevicePosition)
        writer.name("maxNumberOfFencesToReturn")
        intAdapter.toJson(writer, value.maxNumberOfFencesToReturn)
        writer.name("radius")
        intAdapter.toJson(writer, value.radius)
        writer.name("version")
        versionAdapter.toJson(writer, value.version)
        writer.name("credentials")
        deviceCredentialsAdapter.toJson(writer, value.credentials)
        writer.name("requestType")
        stringAdapter.toJson(writer, value.requestType)
        // Whether a null reason appears as JSON null or is dropped depends on the writer's
        // serializeNulls setting.
        writer.name("reason")
        nullableStringAdapter.toJson(writer, value.reason)
        writer.endObject()
    }

    /**
     * 47 is the exact length: the 21-character prefix, the 25-character type name and the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("PointRequest.RulesRequest").append(')') }
}
