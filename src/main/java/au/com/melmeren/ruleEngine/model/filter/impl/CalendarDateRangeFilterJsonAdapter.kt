/*
 * Converts CalendarDateRangeFilter objects to and from JSON objects with five fields, and leaves
 * the nested range to whatever adapter Moshi supplies for CalendarDateRange. fromJson records in
 * mask0 which of the three constructor fields appeared. It then builds the filter with the plain
 * constructor or a cached reflective defaults constructor, and overlays
 * cachedCriterionProviderKeys and lastEvaluation when they are present. toJson emits the same five
 * keys in order.
 */
package au.com.melmeren.ruleEngine.model.filter.impl

import au.com.melmeren.schedule.model.range.CalendarDateRange

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class CalendarDateRangeFilterJsonAdapter(moshi: Moshi) : JsonAdapter<CalendarDateRangeFilter>() {
    /**
     * Positions here must match the when cases in fromJson, from 0 for calendarDateRange up to 4
     * for lastEvaluation.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("calendarDateRange", "filterType",
            "criterionProviderKey", "cachedCriterionProviderKeys", "lastEvaluation")

    /**
     * The nested range's JSON shape is defined by the adapter Moshi has registered for
     * CalendarDateRange, not here.
     */
    private val calendarDateRangeAdapter: JsonAdapter<CalendarDateRange> = moshi.adapter(CalendarDateRange::class.java,
            emptySet(), "calendarDateRange")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "filterType")

    private val stringSetAdapter: JsonAdapter<Set<String>> =
            moshi.adapter(Types.newParameterizedType(MutableSet::class.java, String::class.java),
            emptySet(), "cachedCriterionProviderKeys")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "lastEvaluation")

    @Volatile
    private var constructorCache: Constructor<CalendarDateRangeFilter>? = null

    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("CalendarDateRangeFilter").append(')')
    }

    override fun fromJson(reader: JsonReader): CalendarDateRangeFilter {
        // This stays null when the key is absent; its mask bit then stays set, and the defaults
        // constructor substitutes the declared default range.
        var calendarDateRange: CalendarDateRange? = null
        var filterType: String? = null
        var criterionProviderKey: String? = null
        var cachedCriterionProviderKeys: Set<String>? = null
        var lastEvaluation: Boolean? = null
        // Bits 0, 1 and 2 track calendarDateRange, filterType and criterionProviderKey, and a
        // cleared bit means the value came from the JSON.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options))  {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null here throws through Util.unexpectedNull instead of using the
                    // default range.
                    calendarDateRange = calendarDateRangeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("calendarDateRange", "calendarDateRange", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    filterType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("filterType", "filterType", reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    criterionProviderKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("criterionProviderKey", "criterionProviderKey", reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    cachedCriterionProviderKeys = stringSetAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cachedCriterionProviderKeys", "cachedCriterionProviderKeys", reader)
                }
                4 -> {
                    lastEvaluation = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastEvaluation", "lastEvaluation", reader)
                }
            }
        }
        reader.endObject()

        // -8 is -1 with bits 0 to 2 cleared, meaning all three constructor fields were present, so
        // the casts below cannot meet a null.
        val result = if (mask0 == -8) {
            CalendarDateRangeFilter(calendarDateRange as CalendarDateRange, filterType as String, criterionProviderKey as String)
        } else {
            val localConstructor = this.constructorCache ?: CalendarDateRangeFilter::class.java.getDeclaredConstructor(CalendarDateRange::class.java,
                    String::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorCache = it }

            // Example: JSON holding only calendarDateRange gives mask0 = -1 and not 1 = -2, so the
            // parsed range is used while filterType and criterionProviderKey take their declared
            // defaults.
            localConstructor.newInstance(calendarDateRange,  filterType, criterionProviderKey, mask0, null)
        }

        // Keys absent from the JSON leave whatever value the newly constructed object already
        // holds.
        result.cachedCriterionProviderKeys = cachedCriterionProviderKeys ?: result.cachedCriterionProviderKeys
        result.lastEvaluation = lastEvaluation ?: result.lastEvaluation

        return result
    }

    /**
     * A null filter throws here; callers that need JSON null must wrap this adapter with nullSafe.
     */
    override fun toJson(writer: JsonWriter, value_: CalendarDateRangeFilter?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("calendarDateRange")
        calendarDateRangeAdapter.toJson(writer, value_.calendarDateRange)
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
