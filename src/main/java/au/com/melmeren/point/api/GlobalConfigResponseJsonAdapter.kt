/*
 * Converts GlobalConfigResponse to and from JSON with Moshi. fromJson matches each object key
 * against a fixed options table and collects the five values into locals. It builds the object
 * only after the closing brace, so required fields are checked once the whole object has been
 * read. toJson writes the same five names in the same order.
 */
package au.com.melmeren.point.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class GlobalConfigResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GlobalConfigResponse>() {
   /**
    * The order of these names sets the indices that selectName returns, and the when branches in
    * fromJson depend on that order.
    */
   private val options: JsonReader.Options = JsonReader.Options.of("pointApiUrl", "notificationUrl",
      "sdkConfigUrl", "rezolveChatApiUrl", "rezolveChatApiKey")

   private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "pointApiUrl")

   private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "rezolveChatApiUrl")

   override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("GlobalConfigResponse").append(')')
   }

   override fun fromJson(reader: JsonReader): GlobalConfigResponse {
      reader.beginObject()
      var pointApiUrl: String? = null
      var notificationUrl: String? = null
      var sdkConfigUrl: String? = null
      var rezolveChatApiUrl: String? = null
      var rezolveChatApiKey: String? = null

      // If a key appears twice, the later value wins.
      while (reader.hasNext()) {
         when (reader.selectName(options)) {
            -1 -> {
               // Unknown name, skip it.
               reader.skipName()
               reader.skipValue()
            }
            // A JSON null for a required field throws immediately through unexpectedNull.
            0 -> pointApiUrl = stringAdapter.fromJson(reader)
               ?: throw Util.unexpectedNull("pointApiUrl", "pointApiUrl", reader)
            1 -> notificationUrl = stringAdapter.fromJson(reader)
               ?: throw Util.unexpectedNull("notificationUrl", "notificationUrl", reader)
            2 -> sdkConfigUrl = stringAdapter.fromJson(reader)
               ?: throw Util.unexpectedNull("sdkConfigUrl", "sdkConfigUrl", reader)
            // The optional fields accept either null or absence, and in both cases stay null.
            3 -> rezolveChatApiUrl = nullableStringAdapter.fromJson(reader)
            4 -> rezolveChatApiKey = nullableStringAdapter.fromJson(reader)
         }
      }

      reader.endObject()
      // A required field never seen in the object throws missingProperty. For example, an object
      // with only pointApiUrl and notificationUrl fails on sdkConfigUrl.
      return GlobalConfigResponse(
         pointApiUrl = pointApiUrl
            ?: throw Util.missingProperty("pointApiUrl", "pointApiUrl", reader),
         notificationUrl = notificationUrl
            ?: throw Util.missingProperty("notificationUrl", "notificationUrl", reader),
         sdkConfigUrl = sdkConfigUrl
            ?: throw Util.missingProperty("sdkConfigUrl", "sdkConfigUrl", reader),
         rezolveChatApiUrl = rezolveChatApiUrl,
         rezolveChatApiKey = rezolveChatApiKey
      )
   }

   override fun toJson(writer: JsonWriter, value_: GlobalConfigResponse?) {
      if (value_ == null) {
         throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("pointApiUrl")
      stringAdapter.toJson(writer, value_.pointApiUrl)
      writer.name("notificationUrl")
      stringAdapter.toJson(writer, value_.notificationUrl)
      writer.name("sdkConfigUrl")
      stringAdapter.toJson(writer, value_.sdkConfigUrl)
      // Unless the writer serialises nulls, Moshi drops a name that is followed by a null value,
      // so null optional fields are left out of the output.
      writer.name("rezolveChatApiUrl")
      nullableStringAdapter.toJson(writer, value_.rezolveChatApiUrl)
      writer.name("rezolveChatApiKey")
      nullableStringAdapter.toJson(writer, value_.rezolveChatApiKey)
      writer.endObject()
   }
}
