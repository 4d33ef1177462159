/*
 * Converts DeviceCredentials to and from a JSON object with the keys apiKey and platformName,
 * using one String adapter for both. Reading matches keys against a prebuilt options table, skips
 * unknown keys, and builds the object only after the closing brace; writing emits both keys in a
 * fixed order.
 */
package au.com.melmeren.application.model.credentials

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DeviceCredentialsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DeviceCredentials>() {
  /**
   * selectName returns a position in this list: 0 for apiKey, 1 for platformName, and -1 for any
   * other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("apiKey", "platformName")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "apiKey")

  public override fun fromJson(reader: JsonReader): DeviceCredentials {
    var apiKey: String? = null
    var platformName: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> apiKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("apiKey",
            "apiKey", reader)
        1 -> platformName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "platformName", "platformName", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared leaves its local null and fails here as a missing property; an
    // explicit JSON null already failed inside the loop.
    return DeviceCredentials(
        apiKey = apiKey ?: throw Util.missingProperty("apiKey", "apiKey", reader),
        platformName = platformName ?: throw Util.missingProperty("platformName", "platformName",
            reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: DeviceCredentials?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("apiKey")
    stringAdapter.toJson(writer, value_.apiKey)
    writer.name("platformName")
    stringAdapter.toJson(writer, value_.platformName)
    writer.endObject()
  }

  /**
   * The capacity of 39 is the exact length of the text: 21 + 17 + 1 characters.
   */
  public override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("DeviceCredentials").append(')')
    }
}
