/*
 * Converts between JSON objects and AppInfo values using Moshi. fromJson reads each property into
 * a local and skips unknown names. Required properties are rejected when they are an explicit null
 * or absent. A bit mask records whether sdkVersion appeared: if it did, the primary constructor is
 * called directly; otherwise a reflected defaults constructor, cached in constructorRef, builds
 * the object. toJson writes all seven properties back in fixed order and refuses a null value.
 */
package au.com.melmeren.point.net.engine.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AppInfoJsonAdapter(moshi: Moshi) : JsonAdapter<AppInfo>() {
    /**
     * selectName returns the index of a matched name in this table, so this order must stay
     * aligned with the when branches 0 to 6 in fromJson.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("customerApplicationId",
                    "appBuildVersion",
                    "customEventMetaData",
                    "minSdkVersion",
                    "compileSdkVersion",
                    "targetSdkVersion",
                    "sdkVersion")

    /**
     * Shared by every non-nullable String property, not only the one named here; the callers turn
     * null results into errors.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "customerApplicationId")

    private val mapOfStringStringAdapter: JsonAdapter<Map<String, String>> =
            moshi.adapter<Map<String, String>>(Types.newParameterizedType(Map::class.java, String::class.java,
                    String::class.java), emptySet(), "customEventMetaData")

    /**
     * Used for the two properties whose JSON null is accepted and stored as null rather than
     * rejected.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "minSdkVersion")

    /**
     * Holds the reflected defaults constructor after the first lookup so later reads skip
     * getDeclaredConstructor; concurrent first reads may each look it up, and the last store
     * remains.
     */
    @Volatile
    private var constructorRef: Constructor<AppInfo>? = null

    /**
     * Capacity 29 is exactly the length of the finished text: 21 + 7 + 1 characters.
     */
    override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("AppInfo").append(')') }

    override fun fromJson(reader: JsonReader): AppInfo {
        var customerApplicationId: String? = null
        var appBuildVersion: String? = null
        var customEventMetaData: Map<String, String>? = null
        var minSdkVersion: String? = null
        var compileSdkVersion: String? = null
        var targetSdkVersion: String? = null
        var sdkVersion: String? = null
        // Starts with all bits set; clearing bit 6 (0x40) marks the seventh constructor parameter,
        // sdkVersion, as supplied, which is the convention Kotlin's defaults constructor reads.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Index -1 is any name not in options; its name and value are both skipped, so extra
            // fields are ignored.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null for a required property throws unexpectedNull here, while
                // an absent key is caught after the loop by missingProperty.
                0 -> customerApplicationId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("customerApplicationId",
                            "customerApplicationId", reader)
                1 -> appBuildVersion = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("appBuildVersion", "appBuildVersion",
                                reader)
                2 -> customEventMetaData = mapOfStringStringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("customEventMetaData",
                            "customEventMetaData",
                            reader)
                // No null check: both a JSON null and an absent key leave these as null.
                3 -> minSdkVersion = nullableStringAdapter.fromJson(reader)
                4 -> compileSdkVersion = nullableStringAdapter.fromJson(reader)
                5 -> targetSdkVersion = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("targetSdkVersion", "targetSdkVersion",
                            reader)
                6 -> {
                    sdkVersion = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("sdkVersion", "sdkVersion", reader)
                    mask = mask and 0xffffffbf.toInt()
                }
            }
        }
        reader.endObject()
        // Example: if sdkVersion was read, mask is 0xffffffbf and this branch calls the
        // constructor directly; if it was absent, mask stays -1 and the reflection branch lets the
        // constructor supply the default for sdkVersion.
        if (mask == 0xffffffbf.toInt()) {
            if (customerApplicationId == null)
                throw Util.missingProperty("customerApplicationId", "customerApplicationId", reader)
            if (appBuildVersion == null)
                throw Util.missingProperty("appBuildVersion", "appBuildVersion", reader)
            if (customEventMetaData == null)
                throw Util.missingProperty("customEventMetaData",
            "customEventMetaData",
            reader)
            if (targetSdkVersion == null)
                throw Util.missingProperty("targetSdkVersion", "targetSdkVersion", reader)
            // The cast holds because the mask only reaches this value after sdkVersion was
            // assigned a non-null string.
            return AppInfo(
                    customerApplicationId,
            appBuildVersion,
            customEventMetaData,
            minSdkVersion,
            compileSdkVersion,
            targetSdkVersion,
            sdkVersion as String
            )
        } else {
            // The parameter list mirrors the seven properties plus the Int mask and the marker
            // type of a Kotlin defaults constructor, so it must change whenever AppInfo's
            // constructor does.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<AppInfo> = this.constructorRef ?:
                    AppInfo::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, Map::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }

            if (customerApplicationId == null)
                throw Util.missingProperty("customerApplicationId", "customerApplicationId", reader)
            if (appBuildVersion == null)
                throw Util.missingProperty("appBuildVersion", "appBuildVersion", reader)
            if (customEventMetaData == null)
                throw Util.missingProperty("customEventMetaData",
            "customEventMetaData",
            reader)
            if (targetSdkVersion == null)
                throw Util.missingProperty("targetSdkVersion", "targetSdkVersion", reader)
            // sdkVersion is null here and mask keeps bit 6 set, so the constructor uses its
            // default instead; the trailing null fills the marker slot.
            return localConstructor.newInstance(customerApplicationId, appBuildVersion,
            customEventMetaData, minSdkVersion, compileSdkVersion, targetSdkVersion, sdkVersion,
            mask,
            null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: AppInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("customerApplicationId")
        stringAdapter.toJson(writer, value_.customerApplicationId)
        writer.name("appBuildVersion")
        stringAdapter.toJson(writer, value_.appBuildVersion)
        writer.name("customEventMetaData")
        mapOfStringStringAdapter.toJson(writer, value_.customEventMetaData)
        // Whether these pairs appear when null depends on the writer's serializeNulls setting.
        writer.name("minSdkVersion")
        nullableStringAdapter.toJson(writer, value_.minSdkVersion)
        writer.name("compileSdkVersion")
        nullableStringAdapter.toJson(writer, value_.compileSdkVersion)
        writer.name("targetSdkVersion")
        stringAdapter.toJson(writer, value_.targetSdkVersion)
        writer.name("sdkVersion")
        stringAdapter.toJson(writer, value_.sdkVersion)
        writer.endObject()
    }
}
