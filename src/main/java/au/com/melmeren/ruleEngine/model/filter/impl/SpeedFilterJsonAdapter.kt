/*
 * Converts SpeedFilter to and from a JSON object with Moshi. fromJson matches each name by its
 * index in options and records, in a bit mask, which of the four constructor parameters were
 * present. It then builds the filter through the plain constructor when all four are present, or
 * through Kotlin's synthetic defaults constructor otherwise. cachedCriterionProviderKeys and
 * lastEvaluation are not constructor parameters; they are set on the built object afterwards.
 * toJson writes all six properties in a fixed order. The reflective constructor is looked up once
 * and kept in a volatile field.
 */
package au.com.melmeren.ruleEngine.model.filter.impl

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SpeedFilterJsonAdapter(moshi: Moshi) : JsonAdapter<SpeedFilter>() {
    /**
     * Each name's position here is its case number in fromJson's when, so reordering these names
     * means renumbering the cases.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("maximumSpeed", "minimumSpeed", "criterionProviderKey", "filterType",
            "cachedCriterionProviderKeys", "lastEvaluation")

    /**
     * Shared by maximumSpeed and minimumSpeed, and read as a primitive double.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
        emptySet(), "maximumSpeed")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "criterionProviderKey")

    private val stringSetAdapter: JsonAdapter<Set<String>> = moshi.adapter(Types.newParameterizedType(Set::class.java, String::class.java), emptySet(), "cachedCriterionProviderKeys")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "lastEvaluation")

    /**
     * Volatile so that a constructor found by one thread is seen by the others; if two threads
     * race, each looks up the same constructor.
     */
    @Volatile
    private var cachedConstructor: Constructor<SpeedFilter>? = null

    override fun fromJson(reader: JsonReader): SpeedFilter {
        var maximumSpeed = 0.0
        var minimumSpeed = 0.0
        var criterionProviderKey: String? = null
        var filterType: String? = null
        var lastEvaluation: Boolean? = null
        var cachedCriterionProviderKeys: Set<String>? = null
        // Starts with all bits set; reading each constructor parameter clears its own bit (1, 2, 4
        // or 8). Example: if only maximumSpeed and filterType are present, bits 1 and 8 are
        // cleared, giving -1 and not 1 and not 8 = -10.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for any name that is not in options.
            when (reader.selectName(options)) {
                0 -> {
                    maximumSpeed =
                        doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maximumSpeed",
                            "maximumSpeed", reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    minimumSpeed =
                        doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("minimumSpeed",
                            "minimumSpeed", reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    criterionProviderKey =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("criterionProviderKey", "criterionProviderKey", reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    filterType =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("filterType",
                            "filterType", reader)
                    mask = mask and 8.inv()
                }
                // These optional fields leave the mask alone because they are applied after
                // construction; an explicit JSON null for them still throws.
                4 -> cachedCriterionProviderKeys = stringSetAdapter.fromJson(reader)?: throw Util.unexpectedNull("cachedCriterionProviderKeys", "cachedCriterionProviderKeys", reader)
                5 -> lastEvaluation =
                    booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastEvaluation", "lastEvaluation", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -16 means the low four bits are all clear, so every constructor parameter was read and
        // the !! casts cannot fail. The return inside this branch leaves fromJson at once.
        val localConstructor: Constructor<SpeedFilter> = if (mask == -16){
            return SpeedFilter(maximumSpeed, minimumSpeed, criterionProviderKey!!, filterType!!).apply {
                this.cachedCriterionProviderKeys = cachedCriterionProviderKeys ?: this.cachedCriterionProviderKeys
                this.lastEvaluation = lastEvaluation ?: this.lastEvaluation
            }
        } else {
            // The synthetic constructor takes the mask as an extra Int, where a set bit tells it
            // to use the declared default for that parameter, followed by a marker argument that
            // is passed as null.
            cachedConstructor ?: SpeedFilter::class.java
                .getDeclaredConstructor(
                    Double::class.javaPrimitiveType, Double::class.javaPrimitiveType,
                    String::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    cachedConstructor = it}

        }

        // Absent parameters arrive as their placeholders (0.0 or null), and the synthetic
        // constructor replaces each one with its default according to mask.
        return localConstructor.newInstance(maximumSpeed, minimumSpeed, criterionProviderKey,
            filterType, mask, null).apply {
            // Optional fields that were absent keep whatever value construction gave them.
            this.cachedCriterionProviderKeys = cachedCriterionProviderKeys ?: this.cachedCriterionProviderKeys
            this.lastEvaluation = lastEvaluation ?: this.lastEvaluation
        }
    }

    override fun toJson(writer: JsonWriter, value_: SpeedFilter?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Names are written in this fixed order, whatever order they were read in.
        writer.name("maximumSpeed")
        doubleAdapter.toJson(writer, value_.maximumSpeed)
        writer.name("minimumSpeed")
        doubleAdapter.toJson(writer, value_.minimumSpeed)
        writer.name("criterionProviderKey")
        stringAdapter.toJson(writer, value_.criterionProviderKey)
        writer.name("filterType")
        stringAdapter.toJson(writer, value_.filterType)
        writer.name("cachedCriterionProviderKeys")
        stringSetAdapter.toJson(writer, value_.cachedCriterionProviderKeys)
        writer.name("lastEvaluation")
        booleanAdapter.toJson(writer, value_.lastEvaluation)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(SpeedFilter)"
    }
}
