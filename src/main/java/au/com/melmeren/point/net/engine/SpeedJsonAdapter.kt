/*
 * Converts Speed to and from a JSON object with "magnitude" and "accuracy" float fields. Reading
 * skips unknown names, rejects explicit nulls, and records which fields appeared in a bitmask that
 * selects the constructor path. Writing emits both fields in a fixed order and rejects a null
 * Speed.
 */
package au.com.melmeren.point.net.engine

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class SpeedJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Speed>() {
  /**
   * Option index 0 selects magnitude and index 1 selects accuracy, matching the branches in
   * fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("magnitude", "accuracy")

  private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.java, emptySet(),
      "magnitude")

  /**
   * Looked up lazily and cached; two threads racing here would only repeat the reflection lookup.
   */
  @Volatile
  private var constructorRef: Constructor<Speed>? = null

  public override fun toString(): String = "GeneratedJsonAdapter(Speed)"

  public override fun fromJson(reader: JsonReader): Speed {
    var magnitude: Float? = 0f
    var accuracy: Float? = 0f
    // Each cleared bit marks a property read from JSON; set bits fall back to defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          magnitude = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("magnitude",
              "magnitude", reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          accuracy = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("accuracy",
              "accuracy", reader)
          mask0 = mask0 and 2.inv()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -4 is -1 with bits 0 and 1 cleared, meaning both fields were read; JSON with only magnitude
    // leaves -2 and takes the defaults path.
    if (mask0 == -4) {
      return Speed(
          magnitude = magnitude as Float,
          accuracy = accuracy as Float
          )
    }
    // Some properties were absent: use the synthetic defaults constructor.
    val localConstructor: Constructor<Speed> = this.constructorRef
        ?: Speed::class.java.getDeclaredConstructor(Float::class.javaPrimitiveType,
            Float::class.javaPrimitiveType, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // The mask tells the synthetic constructor which arguments to replace with their declared
    // defaults.
    return localConstructor.newInstance(magnitude, accuracy, mask0, null)
  }

  public override fun toJson(writer: JsonWriter, value_: Speed?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("magnitude")
    floatAdapter.toJson(writer, value_.magnitude)
    writer.name("accuracy")
    floatAdapter.toJson(writer, value_.accuracy)
    writer.endObject()
  }
}
