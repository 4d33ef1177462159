/*
 * Converts Fence to and from a JSON object for Moshi. fromJson reads keys in any order into
 * nullable locals and tracks in a bitmask which defaulted parameters it saw. It then calls either
 * the plain constructor or a reflectively found default-argument constructor that fills in the
 * rest. toJson always writes all nine keys.
 */
package au.com.melmeren.application.model.geo

import au.com.melmeren.model.geo.Geometry
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor
import java.util.Date

class FenceJsonAdapter(moshi: Moshi) : JsonAdapter<Fence>() {
    /**
     * The order of these keys fixes the indices that selectName returns, and the when branches in
     * fromJson depend on them.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "name", "description", "color", "applicationId", "accuracy",
        "id", "geometry", "lastUpdateTime", "creationTime"
    )
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "name")
    private val accuracyAdapter: JsonAdapter<Accuracy> =
        moshi.adapter(Accuracy::class.java, emptySet(), "accuracy")
    private val geometryAdapter: JsonAdapter<Geometry> =
        moshi.adapter(Geometry::class.java, emptySet(), "geometry")
    /**
     * One adapter serves both date fields, so the Moshi instance must supply an adapter for
     * java.util.Date.
     */
    private val dateAdapter: JsonAdapter<Date> =
        moshi.adapter(Date::class.java, emptySet(), "lastUpdateTime")
    /**
     * Holds the reflective constructor after its first lookup, so later calls skip
     * getDeclaredConstructor.
     */
    @Volatile
    private var constructorRef: Constructor<Fence>? = null

    override fun fromJson(reader: JsonReader): Fence {
        reader.beginObject()
        // Starts with every bit set. Each defaulted parameter clears its own bit, which is its
        // position in the constructor, when it is read. Name (bit 0) and geometry (bit 6) never
        // clear a bit.
        var _mask0 = -1
        var name: String? = null
        var description: String? = null
        var color: String? = null
        var applicationId: String? = null
        var accuracy: Accuracy? = null
        var id: String? = null
        var geometry: Geometry? = null
        var lastUpdateTime: Date? = null
        var creationTime: Date? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null for a known key throws instead of falling back to a default, and a
                // repeated key overwrites the earlier value.
                0 -> name = stringAdapter.fromJson(reader)
                ?: throw unexpectedNull("name", "name", reader)
                1 -> {
                    description = stringAdapter.fromJson(reader)
                ?: throw unexpectedNull("description", "description", reader)
                    _mask0 = _mask0 and 0x2.inv()
                }
                2 -> {
                    color = stringAdapter.fromJson(reader)
                ?: throw unexpectedNull("color", "color", reader)
                    _mask0 = _mask0 and 0x4.inv()
                }
                3 -> {
                    applicationId = stringAdapter.fromJson(reader)
                    ?: throw unexpectedNull("applicationId", "applicationId", reader)
                    _mask0 = _mask0 and 0x8.inv()
                }
                4 -> {
                    accuracy = accuracyAdapter.fromJson(reader)
                    ?: throw unexpectedNull("accuracy", "accuracy", reader)
                    _mask0 = _mask0 and 0x10.inv()
                }
                5 -> {
                    id = stringAdapter.fromJson(reader)
                    ?: throw unexpectedNull("id", "id", reader)
                    _mask0 = _mask0 and 0x20.inv()
                }
                6 -> geometry = geometryAdapter.fromJson(reader)
                ?: throw unexpectedNull("geometry", "geometry", reader)
                7 -> {
                    lastUpdateTime = dateAdapter.fromJson(reader)
                    ?: throw unexpectedNull("lastUpdateTime", "lastUpdateTime", reader)
                    _mask0 = _mask0 and 0x80.inv()
                }
                8 -> {
                    creationTime = dateAdapter.fromJson(reader)
                    ?: throw unexpectedNull("creationTime", "creationTime", reader)
                    _mask0 = _mask0 and 0x100.inv()
                }
            }
        }
        // If all seven defaulted keys were read, the cleared bits 0x2, 0x4, 0x8, 0x10, 0x20, 0x80
        // and 0x100 add up to 446, leaving -1 - 446 = -447.
        reader.endObject()
        // Every property with a default value was present, so the primary constructor can be used directly
        if (_mask0 == -447) {
            // Each cleared bit means its variable was assigned, so the !! assertions hold. Name
            // and geometry are still checked, and a missing one throws.
            return Fence(
                name = name ?: throw missingProperty("name", "name", reader),
                description = description!!,
                color = color!!,
                applicationId = applicationId!!,
                accuracy = accuracy!!,
                id = id!!,
                geometry = geometry ?: throw missingProperty("geometry", "geometry", reader),
                lastUpdateTime = lastUpdateTime!!,
                creationTime = creationTime!!
            )
        } else {
            // The default-argument constructor takes the nine values, then the mask, then a marker
            // passed as null. For each bit still set it replaces the given null with the default.
            // For example, JSON holding only name and geometry keeps the mask at -1 and gets empty
            // strings, High, a new id and the current time.
            val localConstructor: Constructor<Fence>? = this.constructorRef
            val constructor: Constructor<Fence> = localConstructor ?:
            Fence::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                String::class.java, String::class.java, Accuracy::class.java, String::class.java,
                Geometry::class.java, Date::class.java, Date::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
            return constructor.newInstance(
                name ?: throw missingProperty("name", "name", reader),
                description,
                color,
                applicationId,
                accuracy,
                id,
                geometry ?: throw missingProperty("geometry", "geometry", reader),
                lastUpdateTime,
                creationTime,
                _mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: Fence?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Writes every field in options order, defaults included, so reading the output back takes
        // the direct-constructor path.
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("description")
        stringAdapter.toJson(writer, value_.description)
        writer.name("color")
        stringAdapter.toJson(writer, value_.color)
        writer.name("applicationId")
        stringAdapter.toJson(writer, value_.applicationId)
        writer.name("accuracy")
        accuracyAdapter.toJson(writer, value_.accuracy)
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("geometry")
        geometryAdapter.toJson(writer, value_.geometry)
        writer.name("lastUpdateTime")
        dateAdapter.toJson(writer, value_.lastUpdateTime)
        writer.name("creationTime")
        dateAdapter.toJson(writer, value_.creationTime)
        writer.endObject()
    }

    /**
     * The capacity of 27 is exactly the length of "GeneratedJsonAdapter(Fence)".
     */
    override fun toString(): String {
        return buildString(27) {
            append("GeneratedJsonAdapter(")
            append("Fence")
            append(')')
        }
    }
}
