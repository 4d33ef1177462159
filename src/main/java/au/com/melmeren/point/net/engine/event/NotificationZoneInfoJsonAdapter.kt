/*
 * Converts NotificationZoneInfo to and from a JSON object with the keys id, name and customData,
 * handing each value to an adapter fetched once from the supplied Moshi instance. fromJson
 * collects values into nullable locals as keys arrive, in any order, and builds the object only
 * after the closing brace. toJson writes the three keys in a fixed order.
 */
package au.com.melmeren.point.net.engine.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.util.UUID

class NotificationZoneInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<NotificationZoneInfo>() {
  /**
   * A name's position in this list is the index selectName returns, so the when branches 0, 1 and
   * 2 in fromJson depend on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name",
      "customData")

  private val uUIDAdapter: JsonAdapter<UUID> = moshi.adapter(UUID::class.java, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val mapOfStringStringAdapter: JsonAdapter<Map<String, String>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, String::class.java), emptySet(), "customData")

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("NotificationZoneInfo").append(')') }

  override fun fromJson(reader: JsonReader): NotificationZoneInfo {
    var id: UUID? = null
    var name: String? = null
    var customData: Map<String, String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null throws here instead of leaving id unset, and a repeated key overwrites the
          // earlier value.
          id = uUIDAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id",
              "id", reader)
        }
        1 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
              reader)
        }
        2 -> {
          customData = mapOfStringStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("customData", "customData", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All three fields are required, so any key missing from the object throws missingProperty.
    return NotificationZoneInfo(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        customData = customData ?: throw Util.missingProperty("customData", "customData", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: NotificationZoneInfo?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    uUIDAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("customData")
    mapOfStringStringAdapter.toJson(writer, value_.customData)
    writer.endObject()
  }
}
