/*
 * Moshi adapter that reads and writes ZoneCheckInOutAction as a flat JSON object of seven fields.
 * fromJson matches each key by its index in options and records which defaulted parameters arrived
 * in a bitmask. It then calls the plain constructor when every defaulted parameter was present.
 * Otherwise it calls the reflective defaults constructor, which is looked up once and cached.
 * toJson writes all seven fields in a fixed order, so its output always carries suppressionSeconds
 * and actionType.
 */
package au.com.melmeren.ruleEngine.model.action

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/** GeneratedJsonAdapter for [ZoneCheckInOutAction] */
internal class ZoneCheckInOutActionJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ZoneCheckInOutAction>() {
  /**
   * The position of each name here is the index that selectName returns in fromJson, so reordering
   * this list means renumbering the when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("checkOut",
      "notifyApplication", "suppressionSeconds", "zoneId", "zoneName", "zoneDescription",
      "actionType")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "checkOut")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "suppressionSeconds")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "zoneId")

  @Volatile
  private var cachedConstructor: Constructor<ZoneCheckInOutAction>? = null

  override fun fromJson(reader: JsonReader): ZoneCheckInOutAction {
    var checkOut: Boolean? = null
    var notifyApplication: Boolean? = null
    // The 0.0 only fills the primitive slot when the key is absent; the constructor then applies
    // its own default because the mask bit stays set.
    var suppressionSeconds: Double? = 0.0
    var zoneId: String? = null
    var zoneName: String? = null
    var zoneDescription: String? = null
    var actionType: String? = null
    // All bits start set, meaning "use default"; bit 0x4 (suppressionSeconds, parameter 2) and bit
    // 0x40 (actionType, parameter 6) are cleared when their keys are read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // An explicit JSON null for any known key throws unexpectedNull at once, even for the two
      // fields that have defaults.
      when (reader.selectName(options)) {
        0 -> checkOut = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("checkOut",
            "checkOut", reader)

        1 -> notifyApplication = booleanAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("notifyApplication", "notifyApplication", reader)

        2 -> {
          suppressionSeconds = doubleAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("suppressionSeconds", "suppressionSeconds", reader)
          // $mask = $mask and 0xfffffffffffffffb
          mask0 = mask0 and 0x4.inv()
        }
        3 -> zoneId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("zoneId", "zoneId",
            reader)

        4 -> zoneName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("zoneName",
            "zoneName", reader)

        5 -> zoneDescription = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("zoneDescription", "zoneDescription", reader)

        6 -> {
          actionType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("actionType",
              "actionType", reader)
          // $mask = $mask and 0xffffffffffffffbf
          mask0 = mask0 and 0x40.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are skipped with their values, so extra fields do not fail the read.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -1 with 0x4 and 0x40 cleared is -0x45, so this branch runs only when both suppressionSeconds
    // and actionType were read. For example, a document missing only actionType leaves the mask at
    // -0x5 and takes the reflective path.
    if (mask0 == -0x45) {
      // All parameters with defaults are set, invoke the constructor directly
      return ZoneCheckInOutAction(
          checkOut = checkOut ?: throw Util.missingProperty("checkOut", "checkOut", reader),
          notifyApplication = notifyApplication ?:
              throw Util.missingProperty("notifyApplication", "notifyApplication", reader),
          suppressionSeconds = suppressionSeconds!!,
          zoneId = zoneId ?: throw Util.missingProperty("zoneId", "zoneId", reader),
          zoneName = zoneName ?: throw Util.missingProperty("zoneName", "zoneName", reader),
          zoneDescription = zoneDescription ?:
              throw Util.missingProperty("zoneDescription", "zoneDescription", reader),
          actionType = actionType as String
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor for defaults
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ZoneCheckInOutAction> = this.cachedConstructor ?:
          ZoneCheckInOutAction::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
              Boolean::class.javaPrimitiveType, Double::class.javaPrimitiveType, String::class.java,
              String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.cachedConstructor = it }
      // The mask tells the synthetic constructor which arguments to replace with defaults, so the
      // placeholder suppressionSeconds or a null actionType are ignored. The other five fields are
      // required and throw missingProperty when absent.
      return localConstructor.newInstance(
          checkOut ?: throw Util.missingProperty("checkOut", "checkOut", reader),
          notifyApplication ?: throw Util.missingProperty("notifyApplication",
              "notifyApplication", reader),
          suppressionSeconds,
          zoneId ?: throw Util.missingProperty("zoneId", "zoneId", reader),
          zoneName ?: throw Util.missingProperty("zoneName", "zoneName", reader),
          zoneDescription ?: throw Util.missingProperty("zoneDescription", "zoneDescription",
              reader),
          actionType,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ZoneCheckInOutAction?) {
    // Nulls are rejected here; a caller that must write null has to wrap this adapter with
    // nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("checkOut")
    booleanAdapter.toJson(writer, value_.checkOut)
    writer.name("notifyApplication")
    booleanAdapter.toJson(writer, value_.notifyApplication)
    writer.name("suppressionSeconds")
    doubleAdapter.toJson(writer, value_.suppressionSeconds)
    writer.name("zoneId")
    stringAdapter.toJson(writer, value_.zoneId)
    writer.name("zoneName")
    stringAdapter.toJson(writer, value_.zoneName)
    writer.name("zoneDescription")
    stringAdapter.toJson(writer, value_.zoneDescription)
    writer.name("actionType")
    stringAdapter.toJson(writer, value_.actionType)
    writer.endObject()
  }

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("ZoneCheckInOutAction").append(')') }
}
