/*
 * Moshi adapter that reads and writes DevicePoint as an object with "latitude", "longitude" and
 * "geometryType" keys. Parsing works like the Circle adapter: each key read clears one bit of a
 * mask, unknown keys are skipped, and the mask decides between the direct constructor and a cached
 * reflective defaults constructor. Because longitude always passes through DevicePoint's
 * constructor, the modulo rule applies to parsed values, and toJson writes the already reduced
 * value.
 */
package au.com.melmeren.model.geo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * DevicePoint Moshi adapter
 */
class DevicePointJsonAdapter(moshi: Moshi) : JsonAdapter<DevicePoint>() {
  private val options: JsonReader.Options = JsonReader.Options.of("latitude", "longitude",
      "geometryType")

  /**
   * One Double adapter serves both latitude and longitude; a JSON null for either throws instead
   * of falling back to a default.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "latitude")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "geometryType")

  @Volatile
  private var constructorRef: Constructor<DevicePoint>? = null

  public override fun fromJson(reader: JsonReader): DevicePoint {
    // Placeholders only; each value is used only once its mask bit has been cleared.
    var latitude: Double? = 0.0
    var longitude: Double? = 0.0
    var geometryType: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          latitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latitude",
              "latitude", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          longitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("longitude",
              "longitude", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          geometryType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("geometryType",
              "geometryType", reader)
          // Bits 0, 1 and 2 stand for latitude, longitude and geometryType, in constructor order.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 has the three low bits cleared, so all keys were present. For example, omitting
    // geometryType leaves mask0 at 0xfffffffc, and the reflective path supplies "Point".
    return if (mask0 == 0xfffffff8.toInt()) {
      DevicePoint(
          latitude!!,
          longitude!!,
          geometryType!!
      )
    } else {
      val localConstructor: Constructor<DevicePoint>? = this.constructorRef
      val constructor: Constructor<DevicePoint> =
          if (localConstructor == null) {
            val constructor = DevicePoint::class.java.getDeclaredConstructor(Double::class.javaPrimitiveType,
                Double::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = constructor
            constructor
          } else {
            localConstructor
          }
      // geometryType may be null here; the set bit 2 makes the constructor use its default.
      constructor.newInstance(latitude, longitude, geometryType, mask0, null)
    }
  }

  public override fun toJson(writer: JsonWriter, value_: DevicePoint?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("latitude")
    doubleAdapter.toJson(writer, value_.latitude)
    writer.name("longitude")
    // Writes the reduced longitude, so an input of 370 comes back out as 10.
    doubleAdapter.toJson(writer, value_.longitude)
    writer.name("geometryType")
    stringAdapter.toJson(writer, value_.geometryType)
    writer.endObject()
  }

  public override fun toString(): String = "GeneratedJsonAdapter(DevicePoint)"
}
