/*
 * Reads and writes FenceFilter as a JSON object with nine keys: the seven constructor parameters
 * plus cachedCriterionProviderKeys and lastEvaluation. fromJson stores each value in a nullable
 * local and clears a bit in mask0 when a defaulted parameter is present. After the closing brace
 * it picks a path: the plain constructor when every defaulted parameter was supplied, otherwise a
 * cached reflective call to the synthetic defaults constructor so Kotlin fills the gaps. Both
 * paths then assign the two values that are not constructor parameters.
 */
package au.com.melmeren.application.model.filter.impl

import au.com.melmeren.application.model.geo.Fence
import au.com.melmeren.model.geo.ISpatialObject

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class FenceFilterJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FenceFilter>() {
  /**
   * The when branches in fromJson use these positions, so reordering this list means renumbering
   * those branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("fence", "name", "id", "filterType",
      "criterionProviderKey", "fences", "spatialObject", "cachedCriterionProviderKeys",
      "lastEvaluation")

  private val fenceAdapter: JsonAdapter<Fence> = moshi.adapter(Fence::class.java, emptySet(), "fence")

  /**
   * One adapter serves all four String properties: name, id, filterType and criterionProviderKey.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val setOfFenceAdapter: JsonAdapter<Set<Fence>> =
      moshi.adapter(Types.newParameterizedType(Set::class.java, Fence::class.java), emptySet(),
      "fences")

  private val iSpatialObjectAdapter: JsonAdapter<ISpatialObject> =
      moshi.adapter(ISpatialObject::class.java, emptySet(), "spatialObject")

  private val mutableSetOfStringAdapter: JsonAdapter<Set<String>> =
      moshi.adapter(Types.newParameterizedType(Set::class.java, String::class.java), emptySet(),
      "cachedCriterionProviderKeys")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "lastEvaluation")

  @Volatile
  private var constructorRef: Constructor<FenceFilter>? = null

  public override fun fromJson(reader: JsonReader): FenceFilter {
    var fence: Fence? = null
    var name: String? = null
    var id: String? = null
    var filterType: String? = null
    var criterionProviderKey: String? = null
    var fences: Set<Fence>? = null
    var spatialObject: ISpatialObject? = null
    var cachedCriterionProviderKeys: Set<String>? = null
    var lastEvaluation: Boolean? = null
    // All bits start set, meaning "use the default". Bits 2 to 6 match the defaulted parameters
    // id, filterType, criterionProviderKey, fences and spatialObject, and each bit is cleared when
    // its key is read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for any key fails at once with unexpectedNull rather than falling
        // back to a default.
        0 -> fence = fenceAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fence", "fence",
            reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        2 -> {
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          // 0xFFFFFFFB has only bit 2 clear, so the AND records that id was supplied.
          mask0 = mask0 and 0xFFFFFFFB.toInt()
        }
        3 -> {
          filterType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("filterType",
              "filterType", reader)
          mask0 = mask0 and 0xFFFFFFF7.toInt()
        }
        4 -> {
          criterionProviderKey = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("criterionProviderKey", "criterionProviderKey", reader)
          mask0 = mask0 and 0xFFFFFFEF.toInt()
        }
        5 -> {
          fences = setOfFenceAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fences",
              "fences", reader)
          mask0 = mask0 and 0xFFFFFFDF.toInt()
        }
        6 -> {
          spatialObject = iSpatialObjectAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("spatialObject", "spatialObject", reader)
          mask0 = mask0 and 0xFFFFFFBF.toInt()
        }
        // This is not a constructor parameter, so it has no mask bit; it is applied to the built
        // object afterwards.
        7 -> {
          cachedCriterionProviderKeys = mutableSetOfStringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("cachedCriterionProviderKeys", "cachedCriterionProviderKeys",
              reader)
        }
        8 -> lastEvaluation = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("lastEvaluation", "lastEvaluation", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Clearing bits 2 through 6 removes 0x7C from the low byte 0xFF, which leaves 0xFFFFFF83.
    // Equality therefore means all five defaulted keys were present. A missing fence or name is
    // still caught by missingProperty.
    if (mask0 == 0xFFFFFF83.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return FenceFilter(
          fence = fence ?: throw Util.missingProperty("fence", "fence", reader),
          name = name ?: throw Util.missingProperty("name", "name", reader),
          id = id as String,
          filterType = filterType as String,
          criterionProviderKey = criterionProviderKey as String,
          fences = fences as Set<Fence>,
          spatialObject = spatialObject as ISpatialObject
      ).apply {
        // A key that was absent keeps the value the new instance already holds instead of
        // overwriting it with null.
        this.cachedCriterionProviderKeys = cachedCriterionProviderKeys ?:
          this.cachedCriterionProviderKeys
        this.lastEvaluation = lastEvaluation ?: this.lastEvaluation
      }
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<FenceFilter> = this.constructorRef ?:
          FenceFilter::class.java.getDeclaredConstructor(Fence::class.java, String::class.java,
              String::class.java, String::class.java, String::class.java, Set::class.java,
              ISpatialObject::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it
            }
      // Unread defaulted parameters are passed as null. Their mask bits are still set, so the
      // synthetic constructor evaluates the defaults instead; for example, a missing fences
      // becomes a set holding only fence. The trailing null fills the marker slot.
      return localConstructor.newInstance(
          fence ?: throw Util.missingProperty("fence", "fence", reader),
          name ?: throw Util.missingProperty("name", "name", reader),
          id,
          filterType,
          criterionProviderKey,
          fences,
          spatialObject,
          mask0,
          null
      ).apply {
        this.cachedCriterionProviderKeys = cachedCriterionProviderKeys ?:
          this.cachedCriterionProviderKeys
        this.lastEvaluation = lastEvaluation ?: this.lastEvaluation
      }
    }
  }

  public override fun toJson(writer: JsonWriter, value_: FenceFilter?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in the same order as the options list and include the two non-constructor
    // properties, which fromJson assigns back after construction.
    writer.beginObject()
    writer.name("fence")
    fenceAdapter.toJson(writer, value_.fence)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("filterType")
    stringAdapter.toJson(writer, value_.filterType)
    writer.name("criterionProviderKey")
    stringAdapter.toJson(writer, value_.criterionProviderKey)
    writer.name("fences")
    setOfFenceAdapter.toJson(writer, value_.fences)
    writer.name("spatialObject")
    iSpatialObjectAdapter.toJson(writer, value_.spatialObject)
    writer.name("cachedCriterionProviderKeys")
    mutableSetOfStringAdapter.toJson(writer, value_.cachedCriterionProviderKeys)
    writer.name("lastEvaluation")
    booleanAdapter.toJson(writer, value_.lastEvaluation)
    writer.endObject()
  }

  /**
   * The capacity of 33 is the exact length of the text: 21 + 11 + 1 characters.
   */
  public override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("FenceFilter").append(')')
    }
}
