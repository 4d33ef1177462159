/*
 * Converts DeviceInfo to and from a JSON object holding three string members. Reading collects
 * each known member and records in a bit mask which ones appeared. It then builds the object
 * either directly or through a reflective constructor that fills absent members from defaults;
 * that constructor is looked up once and cached in a field shared by later reads. Writing always
 * emits all three members in a fixed order.
 */
package au.com.melmeren.point.net.engine.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class DeviceInfoJsonAdapter(moshi: Moshi) : JsonAdapter<DeviceInfo>() {
    /**
     * The position of each name here is the index that selectName returns, so the when branches in
     * fromJson depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("os", "osVersion",
            "deviceType")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "os")

    @Volatile
    private var constructorRef: Constructor<DeviceInfo>? = null

    override fun fromJson(reader: JsonReader): DeviceInfo {
        var os: String? = null
        var osVersion: String? = null
        var deviceType: String? = null
        // Starts with every bit set, and each member read clears its own bit (os bit 0, osVersion
        // bit 1, deviceType bit 2), so a bit still set marks a member that was absent.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown names are skipped along with their values rather than rejected.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null throws at once; only a member that is absent
                    // altogether falls through to the defaults path.
                    os = (stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("os", "os",
                            reader))
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    osVersion = (stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("osVersion", "osVersion", reader))
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    deviceType = (stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("deviceType", "deviceType", reader))
                    mask = mask and 0xfffffffb.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffffff8 is -1 with its low three bits cleared, meaning all three members were read.
        // Example: with only os present the mask is 0xfffffffe, so the reflective branch runs with
        // the osVersion and deviceType bits still set.
        if (mask == 0xfffffff8.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return DeviceInfo(
                    os = os as String,
                    osVersion = osVersion as String,
                    deviceType = deviceType as String
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<DeviceInfo> = this.constructorRef ?:
            DeviceInfo::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // The mask tells the synthetic constructor which parameters to replace with their
            // defaults, absent members are passed as null, and the trailing null fills the marker
            // parameter.
            return localConstructor.newInstance(
                    os,
                    osVersion,
                    deviceType,
                    mask,
                    null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: DeviceInfo?) {
        if (value_ == null) {
            // Null values are rejected here; callers wanting null output must use the nullSafe
            // wrapper.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("os")
        stringAdapter.toJson(writer, value_.os)

        writer.name("osVersion")
        stringAdapter.toJson(writer, value_.osVersion)

        writer.name("deviceType")
        stringAdapter.toJson(writer, value_.deviceType)

        writer.endObject()
    }

    /**
     * A capacity of 32 exactly fits the 32-character result GeneratedJsonAdapter(DeviceInfo).
     */
    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("DeviceInfo").append(')') }
}
