/*
 * Reads and writes BearingFilter objects as JSON objects with six named fields. fromJson reads the
 * object once, storing each decoded value in a local and clearing a bit in mask0 for every
 * constructor field it finds. It then builds the filter with the plain constructor if all four
 * constructor fields were present, and otherwise with a reflectively found defaults constructor.
 * After that it copies the two non-constructor fields onto the result. toJson writes all six
 * fields in a fixed order.
 */
package au.com.melmeren.ruleEngine.model.filter.impl

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class BearingFilterJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BearingFilter>() {
    /**
     * The index of each name here is the case number that selectName returns in fromJson, so
     * reordering this list means renumbering those cases.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("fromAngle", "toAngle",
            "filterType", "criterionProviderKey", "cachedCriterionProviderKeys", "lastEvaluation")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
            emptySet(), "fromAngle")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "filterType")

    private val stringSetAdapter: JsonAdapter<Set<String>> =
            moshi.adapter(Types.newParameterizedType(MutableSet::class.java, String::class.java),
            emptySet(), "cachedCriterionProviderKeys")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "lastEvaluation")

    /**
     * The constructor is found by reflection on first use and then reused; if two threads race on
     * the first lookup, each finds it and the last store wins.
     */
    @Volatile
    private var constructorCache: Constructor<BearingFilter>? = null

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("BearingFilter").append(')')
    }

    override fun fromJson(reader: JsonReader): BearingFilter {
        var fromAngle: Double = 0.0
        var toAngle: Double = 0.0
        var filterType: String? = null
        var criterionProviderKey: String? = null
        var cachedCriterionProviderKeys: Set<String>? = null
        var lastEvaluation: Boolean? = null
        // Starting from -1, every bit is set; bit n stays set while constructor parameter n
        // (fromAngle, toAngle, filterType, criterionProviderKey) is absent.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys give -1 and are skipped together with their values, while a known key
            // holding JSON null throws instead of falling back to a default.
            when (reader.selectName(options))  {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    fromAngle = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fromAngle", "fromAngle", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    toAngle = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("toAngle", "toAngle", reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    filterType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("filterType", "filterType", reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    criterionProviderKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("criterionProviderKey", "criterionProviderKey", reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    cachedCriterionProviderKeys = stringSetAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cachedCriterionProviderKeys", "cachedCriterionProviderKeys", reader)
                }
                5 -> {
                    lastEvaluation = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastEvaluation", "lastEvaluation", reader)
                }
            }
        }
        reader.endObject()

        // -16 is -1 with only bits 0 to 3 cleared, so this branch runs only when all four
        // constructor fields were read.
        val result = if (mask0 == -16) {
            BearingFilter(fromAngle as Double, toAngle as Double, filterType as String, criterionProviderKey as String)
        } else {
            val localConstructor = this.constructorCache ?: BearingFilter::class.java.getDeclaredConstructor(Double::class.javaPrimitiveType,
                    Double::class.javaPrimitiveType, String::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorCache = it }

            // Example: JSON with only fromAngle and toAngle leaves mask0 at -1 and not 1 and not
            // 2, which is -4; bits 2 and 3 stay set, so the declared defaults replace the null
            // filterType and criterionProviderKey, and the trailing null fills the marker
            // parameter.
            localConstructor.newInstance(fromAngle, toAngle, filterType, criterionProviderKey, mask0, null)
        }

        // These two fields are not constructor parameters, so they are assigned afterwards and
        // only when the JSON held them; otherwise the constructed value is kept.
        result.cachedCriterionProviderKeys = cachedCriterionProviderKeys ?: result.cachedCriterionProviderKeys
        result.lastEvaluation = lastEvaluation ?: result.lastEvaluation

        return result
    }

    /**
     * Writes the two fields that fromJson sets after construction as well, so a written filter
     * reads back with them. A null value throws rather than producing JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: BearingFilter?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("fromAngle")
        doubleAdapter.toJson(writer, value_.fromAngle)
        writer.name("toAngle")
        doubleAdapter.toJson(writer, value_.toAngle)
        writer.name("filterType")
        stringAdapter.toJson(writer, value_.filterType)
        writer.name("criterionProviderKey")
        stringAdapter.toJson(writer, value_.criterionProviderKey)
        writer.name("cachedCriterionProviderKeys")
        stringSetAdapter.toJson(writer, value_.cachedCriterionProviderKeys)
        writer.name("lastEvaluation")
        booleanAdapter.toJson(writer, value_.lastEvaluation)
        writer.endObject()
    }
}
