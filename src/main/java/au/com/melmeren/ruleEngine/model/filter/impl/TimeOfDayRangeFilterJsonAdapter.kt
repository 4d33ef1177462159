/*
 * Converts TimeOfDayRangeFilter to and from a JSON object with Moshi. fromJson matches each name
 * by its index in options and records, in a bit mask, which of the three constructor parameters
 * were present. It then builds the filter through the plain constructor when all three are
 * present, or through Kotlin's synthetic defaults constructor otherwise.
 * cachedCriterionProviderKeys and lastEvaluation are set on the result after construction. toJson
 * writes all five properties in a fixed order.
 */
package au.com.melmeren.ruleEngine.model.filter.impl

import au.com.melmeren.schedule.model.range.TimeOfDayRange
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TimeOfDayRangeFilterJsonAdapter(moshi: Moshi) : JsonAdapter<TimeOfDayRangeFilter>() {
    /**
     * Each name's position here is its case number in fromJson's when, so reordering these names
     * means renumbering the cases.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("timeOfDayRange", "filterType", "criterionProviderKey", "cachedCriterionProviderKeys", "lastEvaluation")

    private val timeOfDayRangeAdapter: JsonAdapter<TimeOfDayRange> =
        moshi.adapter(TimeOfDayRange::class.java, emptySet(), "timeOfDayRange")

    /**
     * Shared by filterType and criterionProviderKey.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "filterType")

    private val stringSetAdapter: JsonAdapter<Set<String>> = moshi.adapter(Types.newParameterizedType(Set::class.java, String::class.java), emptySet(), "cachedCriterionProviderKeys")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "lastEvaluation")

    /**
     * Volatile so that a constructor found by one thread is seen by the others; a race only
     * repeats the same lookup.
     */
    @Volatile
    private var cachedConstructor: Constructor<TimeOfDayRangeFilter>? = null

    override fun fromJson(reader: JsonReader): TimeOfDayRangeFilter {
        var timeOfDayRange: TimeOfDayRange? = null
        var filterType: String? = null
        var criterionProviderKey: String? = null
        var cachedCriterionProviderKeys: Set<String>? = null
        var lastEvaluation: Boolean? = null
        // Starts with all bits set. Reading timeOfDayRange, filterType or criterionProviderKey
        // clears bit 1, 2 or 4 in turn. Example: if only timeOfDayRange is given, the mask becomes
        // -1 and not 1 = -2.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 ->{
                    timeOfDayRange = timeOfDayRangeAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("timeOfDayRange", "timeOfDayRange", reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    filterType = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("filterType", "filterType", reader)
                    mask = mask and 2.inv()
                }
                2 ->{
                    criterionProviderKey = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("criterionProviderKey", "criterionProviderKey", reader)
                    mask = mask and 4.inv()
                }
                // The optional fields leave the mask alone because they are applied after
                // construction; an explicit JSON null for them still throws.
                3 -> cachedCriterionProviderKeys = stringSetAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("cachedCriterionProviderKeys", "cachedCriterionProviderKeys", reader)
                4 -> lastEvaluation = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("lastEvaluation", "lastEvaluation", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -8 means the low three bits are all clear, so every constructor parameter was read and
        // the !! casts cannot fail. The return inside this branch leaves fromJson at once.
        val localConstructor: Constructor<TimeOfDayRangeFilter> = if(mask == -8){
            return TimeOfDayRangeFilter(timeOfDayRange!!, filterType!!, criterionProviderKey!!).apply {
                this.cachedCriterionProviderKeys = cachedCriterionProviderKeys ?: this.cachedCriterionProviderKeys
                this.lastEvaluation = lastEvaluation ?: this.lastEvaluation
            }
        } else {
            // The synthetic constructor takes the three parameters, then the mask, then a marker
            // passed as null. A set mask bit selects that parameter's declared default. With mask
            // -2, filterType and criterionProviderKey get their defaults, while the read
            // timeOfDayRange is kept.
            cachedConstructor ?: TimeOfDayRangeFilter::class.java
                .getDeclaredConstructor(
                    TimeOfDayRange::class.java, String::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    cachedConstructor = it }

        }

        // Absent parameters arrive as null placeholders, and the synthetic constructor replaces
        // each one with its default according to mask.
        return localConstructor.newInstance(timeOfDayRange, filterType, criterionProviderKey, mask, null).apply {
            // Optional fields that were absent keep whatever value construction gave them.
            this.cachedCriterionProviderKeys = cachedCriterionProviderKeys ?: this.cachedCriterionProviderKeys
            this.lastEvaluation = lastEvaluation ?: this.lastEvaluation
        }

    }

    override fun toJson(writer: JsonWriter, value_: TimeOfDayRangeFilter?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Names are written in this fixed order, whatever order they were read in.
        writer.name("timeOfDayRange")
        timeOfDayRangeAdapter.toJson(writer, value_.timeOfDayRange)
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

    override fun toString(): String {
        return "GeneratedJsonAdapter(TimeOfDayRangeFilter)"
    }
}
