/*
 * Converts ApplicationNotificationAction to and from a JSON object with customData and actionType
 * keys. Both constructor parameters have defaults, so fromJson records in mask0 which keys were
 * seen. When both were seen, it calls the constructor directly. Otherwise it calls the defaults
 * constructor, found by reflection and cached in constructorRef, and passes the mask so that
 * absent fields take their defaults.
 */
package au.com.melmeren.ruleEngine.model.action

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ApplicationNotificationActionJsonAdapter(moshi: Moshi) :
    JsonAdapter<ApplicationNotificationAction>() {
  private val options: JsonReader.Options = JsonReader.Options.of("customData", "actionType")

  private val mapOfStringStringAdapter:
      JsonAdapter<Map<String, String>> =
      moshi.adapter<Map<String, String>>(Types.newParameterizedType(Map::class.java, String::class.java,
      String::class.java), emptySet(), "customData")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "actionType")

  /**
   * Looked up once, on the first read that omits a field; volatile so the stored constructor is
   * visible across threads.
   */
  @Volatile
  private var constructorRef: Constructor<ApplicationNotificationAction>? = null

  override fun toString(): String = "GeneratedJsonAdapter(ApplicationNotificationAction)"

  @Suppress("UNCHECKED_CAST")
  public override fun fromJson(reader: JsonReader): ApplicationNotificationAction {
    var t_customData: Map<String, String>? = null
    var t_actionType: String? = null
    // Bit 0 tracks customData and bit 1 tracks actionType; a bit stays set while its key is
    // missing.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are skipped together with their values.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A present key holding JSON null throws instead of falling back to the default.
          t_customData = mapOfStringStringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("customData", "customData", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          t_actionType = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("actionType", "actionType", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc means both bits were cleared, so the casts below see non-null values. Example: a
    // body with only customData leaves mask0 at 0xfffffffe with bit 1 set, so actionType gets its
    // default through the reflective path; an empty object leaves -1 and defaults both.
    if (mask0 == 0xfffffffc.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ApplicationNotificationAction(
          customData = t_customData as Map<String, String>,
          actionType = t_actionType as String
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (some parameters have defaults)
      val localConstructor: Constructor<ApplicationNotificationAction> =
          this.constructorRef ?:
          ApplicationNotificationAction::class.java.getDeclaredConstructor(Map::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      return localConstructor.newInstance(
          t_customData,
          t_actionType,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value: ApplicationNotificationAction?) {
    // Null is rejected; wrap the adapter with nullSafe to write JSON null.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("customData")
    mapOfStringStringAdapter.toJson(writer, value.customData)
    writer.name("actionType")
    stringAdapter.toJson(writer, value.actionType)
    writer.endObject()
  }
}
