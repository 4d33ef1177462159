/*
 * Converts SequenceFilter to and from JSON with Moshi, covering the four constructor values and
 * the crossing state the filter keeps between evaluations. fromJson collects each known key into a
 * local variable. It builds the instance through the primary constructor when filterType is
 * present, or through the default-arguments constructor found by reflection when it is not, and
 * then assigns the remaining state on the built object. toJson writes all eight keys on every
 * call, so its output holds every key fromJson reads.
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

class SequenceFilterJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SequenceFilter>() {
  /**
   * Option indexes 0 to 7 match the when branches in fromJson; reordering these names changes
   * which branch handles each key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("percentage",
      "timeOutSeconds", "filters", "filterType", "lastCrossedFilter",
      "crossedFilters", "cachedCriterionProviderKeys", "lastEvaluation")

  private val percentageAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java,
      emptySet(), "percentage")

  private val timeOutSecondsAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
      emptySet(), "timeOutSeconds")

  private val filtersAdapter: JsonAdapter<List<Filter>> = moshi.adapter(Types.newParameterizedType(List::class.java,
      Filter::class.java), emptySet(), "filters")

  private val filterTypeAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "filterType")

  private val lastCrossedFilterAdapter: JsonAdapter<Filter?> = moshi.adapter(Filter::class.java,
      emptySet(), "lastCrossedFilter")

  /**
   * Used for the filter's crossedFences, which are read and written under the name crossedFilters.
   */
  private val crossedFiltersAdapter: JsonAdapter<Map<Filter, CrossedFenceDetails>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, Filter::class.java,
      CrossedFenceDetails::class.java), emptySet(), "crossedFilters")

  private val cachedCriterionProviderKeysAdapter: JsonAdapter<Set<String>> =
      moshi.adapter(Types.newParameterizedType(Set::class.java, String::class.java), emptySet(),
      "cachedCriterionProviderKeys")

  private val lastEvaluationAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "lastEvaluation")

  /**
   * Holds the reflected default-arguments constructor after its first lookup, so later reads that
   * lack filterType skip the reflection.
   */
  @Volatile
  private var constructorRef: Constructor<SequenceFilter>? = null

  override fun fromJson(reader: JsonReader): SequenceFilter {
    var percentage: Double? = null
    var timeOutSeconds: Long? = null
    var filters: List<Filter>? = null
    var filterType: String? = null
    var lastCrossedFilters: Filter? = null
    // Tracks whether the lastCrossedFilter key appeared at all, so an explicit JSON null can be
    // told apart from an absent key.
    var localMask_lastCrossedFilter = false
    var crossedFilters: Map<Filter, CrossedFenceDetails>? = null
    var cachedCriterionProviderKeys: Set<String>? = null
    var lastEvaluation: Boolean? = null
    // Bit mask of constructor parameters that should take their defaults; it starts with every bit
    // set, and bit 3 (value 8) stands for filterType.
    var localMask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns -1 for any name not in options.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // Required keys throw when given JSON null; a key missing entirely is caught after the
        // loop.
        0 -> {
          // percentage
          percentage = percentageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("percentage",
              "percentage", reader)
        }
        1 -> {
          // timeOutSeconds
          timeOutSeconds = timeOutSecondsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timeOutSeconds", "timeOutSeconds", reader)
        }
        2 -> {
          // filters
          filters = filtersAdapter.fromJson(reader) ?: throw Util.unexpectedNull("filters", "filters", reader)
        }
        // A non-null filterType clears bit 3, because and -9 keeps every bit except 8, which
        // leaves localMask at -9.
        3 -> {
          // filterType
          filterType = filterTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("filterType", "filterType", reader)
          // Mask off the following properties from the constructor.
          localMask = localMask and -9
        }
        4 -> {
          // lastCrossedFilter
          lastCrossedFilters = lastCrossedFilterAdapter.fromJson(reader)
          // Set even when the value read is null, so an explicit null is assigned later.
          localMask_lastCrossedFilter = true
        }
        5 -> {
          // crossedFilters
          crossedFilters = crossedFiltersAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("crossedFilters", "crossedFilters", reader)
        }
        6 -> {
          // cachedCriterionProviderKeys
          cachedCriterionProviderKeys = cachedCriterionProviderKeysAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("cachedCriterionProviderKeys",
                  "cachedCriterionProviderKeys", reader)
        }
        7 -> {
          // lastEvaluation
          lastEvaluation = lastEvaluationAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("lastEvaluation", "lastEvaluation", reader)
        }
      }
    }
    reader.endObject()
    // A mask of -9 (0xfffffff7) means filterType was read, so the primary constructor is used; any
    // other mask means it was absent and the default-arguments constructor fills in its default.
    val localConstructor: Constructor<SequenceFilter>? = (if (localMask == 0xfffffff7.toInt()) {
      null
    } else {
      @Suppress("UNCHECKED_CAST")
      this.constructorRef ?: SequenceFilter::class.java.getDeclaredConstructor(Double::class.javaPrimitiveType,
          Long::class.javaPrimitiveType, List::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        constructorRef = it
      }
    })
    // Absent required keys throw missingProperty here, after the whole object is consumed.
    val percentage1 = percentage ?: throw Util.missingProperty("percentage", "percentage", reader)
    val timeOutSeconds1 = timeOutSeconds ?: throw Util.missingProperty("timeOutSeconds", "timeOutSeconds", reader)
    val filters1 = filters ?: throw Util.missingProperty("filters", "filters", reader)
    // filterType is non-null in this branch, since a null constructor means its key was read and
    // that branch throws on null.
    val localInstance = if (localConstructor == null) {
      SequenceFilter(
          percentage = percentage1,
          timeOutSeconds = timeOutSeconds1,
          filters = filters1,
          filterType = filterType!!
      )
    } else {
      // The trailing null fills the DefaultConstructorMarker slot; filterType is null here but
      // ignored because its mask bit is still set.
      localConstructor.newInstance(
          percentage1,
          timeOutSeconds1,
          filters1,
          filterType,
          localMask,
          null
      )
    }
  if (localMask_lastCrossedFilter) {
      // lastCrossedFilter
      localInstance.lastCrossedFilter = lastCrossedFilters
  }
  // Absent keys keep the value the new instance already holds; crossedFilters is copied into a
  // mutable map before it is assigned.
  localInstance.crossedFences = crossedFilters?.toMutableMap() ?: localInstance.crossedFences
  localInstance.cachedCriterionProviderKeys = cachedCriterionProviderKeys ?:
      localInstance.cachedCriterionProviderKeys
  localInstance.lastEvaluation = lastEvaluation ?: localInstance.lastEvaluation
  return localInstance
}
override fun toJson(writer: JsonWriter, value_: SequenceFilter?) {
  // A null value is rejected instead of being written as JSON null.
  if (value_ == null) {
    throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
  }
  // Keys are always written in this fixed order, including the inherited crossing state and a
  // possibly null lastCrossedFilter.
  writer.beginObject()
  writer.name("percentage")
  percentageAdapter.toJson(writer, value_.percentage)
  writer.name("timeOutSeconds")
  timeOutSecondsAdapter.toJson(writer, value_.timeOutSeconds)
  writer.name("filters")
  filtersAdapter.toJson(writer, value_.filters)
  writer.name("filterType")
  filterTypeAdapter.toJson(writer, value_.filterType)
  writer.name("lastCrossedFilter")
  lastCrossedFilterAdapter.toJson(writer, value_.lastCrossedFilter)
  writer.name("crossedFilters")
  crossedFiltersAdapter.toJson(writer, value_.crossedFences)
  writer.name("cachedCriterionProviderKeys")
  cachedCriterionProviderKeysAdapter.toJson(writer, value_.cachedCriterionProviderKeys)
  writer.name("lastEvaluation")
  lastEvaluationAdapter.toJson(writer, value_.lastEvaluation)
  writer.endObject()
}

/**
 * The 36 is only an initial buffer capacity.
 */
override fun toString(): String = buildString(36) {
  append("GeneratedJsonAdapter").append('(').append("SequenceFilter").append(')')
}
}
