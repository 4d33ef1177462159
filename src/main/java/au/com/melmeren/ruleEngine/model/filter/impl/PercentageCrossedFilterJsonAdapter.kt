/*
 * Converts PercentageCrossedFilter objects to and from JSON, covering both the constructor
 * arguments and the crossing state held in crossedFences, cachedCriterionProviderKeys and
 * lastEvaluation. fromJson collects values by key in any order and requires percentage,
 * timeOutSeconds and filters. It tracks only filterType in a bit mask, because that is the one
 * argument with a default. The instance is built through the plain constructor or a looked-up
 * defaults constructor, and the state fields are then overwritten from the JSON where present.
 * toJson writes all seven keys, so saved crossing state survives a round trip.
 */
package au.com.melmeren.ruleEngine.model.filter.impl

import au.com.melmeren.point.model.CrossedFenceDetails
import au.com.melmeren.ruleEngine.model.filter.Filter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PercentageCrossedFilterJsonAdapter(moshi: Moshi) : JsonAdapter<PercentageCrossedFilter>() {
    /**
     * selectName returns indexes 0 to 6 in this order. The key crossedFilters is read into and
     * written from the crossedFences property.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "percentage", "timeOutSeconds", "filters", "filterType", "crossedFilters",
        "cachedCriterionProviderKeys", "lastEvaluation"
    )

    private val doubleAdapter: JsonAdapter<kotlin.Double> = moshi.adapter(Double::class.java,
            emptySet(), "percentage")

    private val longAdapter: JsonAdapter<kotlin.Long> = moshi.adapter(Long::class.java, emptySet(),
            "timeOutSeconds")

    private val filtersAdapter: JsonAdapter<List<Filter>> = moshi.adapter(Types.newParameterizedType(List::class.java,
            Filter::class.java), emptySet(), "filters")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "filterType")

    private val mapOfFilterCrossedFenceDetailsAdapter: JsonAdapter<Map<Filter, CrossedFenceDetails>> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, Filter::class.java, CrossedFenceDetails::class.java),
            emptySet(), "crossedFilters")

    private val setOfStringAdapter: JsonAdapter<Set<String>> = moshi.adapter(Types.newParameterizedType(Set::class.java,
            String::class.java), emptySet(), "cachedCriterionProviderKeys")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
            "lastEvaluation")

    /**
     * Defaults constructor, looked up only when filterType is absent and then reused; volatile so
     * the cached reference is visible across threads.
     */
    @Volatile
    private var constructorRef: Constructor<PercentageCrossedFilter>? = null

    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter").append("(").append("PercentageCrossedFilter").append(")")
    }

    override fun fromJson(reader: JsonReader): PercentageCrossedFilter {
        var percentage: Double? = null
        var timeOutSeconds: Long? = null
        var filters: List<Filter>? = null
        var filterType: String? = null
        var crossedFilters: Map<Filter, CrossedFenceDetails>? = null
        var cachedCriterionProviderKeys: Set<String>? = null
        var lastEvaluation: kotlin.Boolean? = null
        // Only bit 3 is ever cleared, matching filterType, the fourth constructor parameter and
        // the only one with a default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A key present with a JSON null throws unexpectedNull. A key left out entirely
            // instead reaches the checks after endObject.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    percentage = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("percentage",
                            "percentage", reader)
                }

                1 -> {
                    timeOutSeconds = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timeOutSeconds",
                            "timeOutSeconds", reader)
                }

                2 -> {
                    filters = filtersAdapter.fromJson(reader) ?: throw Util.unexpectedNull("filters",
                            "filters", reader)
                }

                3 -> {
                    filterType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("filterType",
                            "filterType", reader)
                    // 0xfffffff7 is ~8, so this clears bit 3 to mark filterType as supplied.
                    mask0 = mask0 and 0xfffffff7.toInt()
                }

                4 -> {
                    crossedFilters = mapOfFilterCrossedFenceDetailsAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("crossedFilters", "crossedFilters", reader)
                }

                5 -> {
                    cachedCriterionProviderKeys = setOfStringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("cachedCriterionProviderKeys", "cachedCriterionProviderKeys",
                                reader)
                }

                6 -> {
                    lastEvaluation = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastEvaluation",
                            "lastEvaluation", reader)
                }
            }
        }
        reader.endObject()
        // The three required arguments have no defaults, so a missing key fails here with
        // missingProperty naming it.
        val localPercentage = percentage ?: throw Util.missingProperty("percentage", "percentage", reader)
        val localTimeOutSeconds = timeOutSeconds ?: throw Util.missingProperty("timeOutSeconds", "timeOutSeconds",
                reader)
        val localFilters = filters ?: throw Util.missingProperty("filters", "filters", reader)
        val result: PercentageCrossedFilter
        // -1 with bit 3 cleared is -9, so the direct call happens only when filterType was read.
        // Without filterType, mask0 stays -1 and the reflective call substitutes
        // FilterType.PERCENTAGE_CROSSED.jsonName.
        if (mask0 == -9) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("DEPRECATION")
            result = PercentageCrossedFilter(
                    percentage = localPercentage,
                    timeOutSeconds = localTimeOutSeconds,
                    filters = localFilters,
                    filterType = filterType as String
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<PercentageCrossedFilter> = this.constructorRef ?:
                    PercentageCrossedFilter::class.java.getDeclaredConstructor(
                    kotlin.Double::class.javaPrimitiveType,
                    kotlin.Long::class.javaPrimitiveType,
                    List::class.java,
                    kotlin.String::class.java,
                    kotlin.Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            // filterType is null here only when bit 3 is still set, in which case the defaults
            // constructor ignores it and uses the default; the trailing null fills the marker
            // parameter.
            result = localConstructor.newInstance(
                    localPercentage,
                    localTimeOutSeconds,
                    localFilters,
                    filterType,
                    mask0,
                    null
            )
        }
        // The decoded map is copied with toMutableMap before being stored. When the key is absent,
        // the instance keeps the crossedFences it was constructed with.
        result.crossedFences = crossedFilters?.toMutableMap() ?: result.crossedFences
        // Absent keys leave the constructed instance's own cachedCriterionProviderKeys in place.
        result.cachedCriterionProviderKeys = cachedCriterionProviderKeys
                ?: result.cachedCriterionProviderKeys
        // Same fallback for lastEvaluation: the constructed value stays unless the JSON supplied
        // one.
        result.lastEvaluation = lastEvaluation ?: result.lastEvaluation
        return result
    }

    /**
     * Null input throws; to write null, callers must wrap this adapter with nullSafe. All seven
     * keys are written in the order of options, including the crossing state that fromJson
     * restores.
     */
    override fun toJson(writer: JsonWriter, value_: PercentageCrossedFilter?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("percentage")
        doubleAdapter.toJson(writer, value_.percentage)
        writer.name("timeOutSeconds")
        longAdapter.toJson(writer, value_.timeOutSeconds)
        writer.name("filters")
        filtersAdapter.toJson(writer, value_.filters)
        writer.name("filterType")
        stringAdapter.toJson(writer, value_.filterType)
        writer.name("crossedFilters")
        mapOfFilterCrossedFenceDetailsAdapter.toJson(writer, value_.crossedFences)
        writer.name("cachedCriterionProviderKeys")
        setOfStringAdapter.toJson(writer, value_.cachedCriterionProviderKeys)
        writer.name("lastEvaluation")
        booleanAdapter.toJson(writer, value_.lastEvaluation)
        writer.endObject()
    }
}
