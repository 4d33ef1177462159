/*
 * Reads and writes LocationDetails as JSON, treating the four required fields and the four
 * nullable fields with defaults differently. While reading, a bit mask records which optional keys
 * appeared. If all four appeared, the public constructor runs. Otherwise the Kotlin synthetic
 * defaults constructor is found by reflection, cached, and told through the mask which parameters
 * to default. Writing always emits all eight keys in declaration order.
 */
package au.com.melmeren.point.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import org.threeten.bp.Instant
import java.lang.reflect.Constructor

internal class LocationDetailsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<LocationDetails>() {
  /**
   * Positions in this list match the when branches 0 to 7 and the constructor parameter order, so
   * reordering one means reordering all of them.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("longitude", "latitude", "horizontalAccuracy", "time",
      "altitude", "verticalAccuracy", "bearing", "speed")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter<Double>(Double::class.java,
      emptySet(), "longitude")

  private val floatAdapter: JsonAdapter<Float> = moshi.adapter<Float>(Float::class.java, emptySet(),
      "horizontalAccuracy")

  private val instantAdapter: JsonAdapter<Instant> = moshi.adapter<Instant>(Instant::class.java,
      emptySet(), "time")

  /**
   * Boxed types let a JSON null come back as a Kotlin null instead of failing.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter<Double?>(Double::class.javaObjectType,
      emptySet(), "altitude")

  private val nullableFloatAdapter: JsonAdapter<Float?> = moshi.adapter<Float?>(Float::class.javaObjectType,
      emptySet(), "verticalAccuracy")

  /**
   * Cached after the first reflective lookup; two threads racing here only repeat the lookup and
   * store an equal constructor.
   */
  @Volatile
  private var constructorRef: Constructor<LocationDetails>? = null

  override fun toString(): String = "GeneratedJsonAdapter(LocationDetails)"

  override fun fromJson(reader: JsonReader): LocationDetails {
    var longitude: Double? = null
    var latitude: Double? = null
    var horizontalAccuracy: Float? = null
    var time: Instant? = null
    var altitude: Double? = null
    var verticalAccuracy: Float? = null
    var bearing: Float? = null
    var speed: Float? = null
    // All 32 bits start set, and each optional key that is seen clears the bit at its parameter
    // index, 4 through 7.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> longitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("longitude",
            "longitude", reader)
        1 -> latitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latitude",
            "latitude", reader)
        2 -> horizontalAccuracy = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "horizontalAccuracy", "horizontalAccuracy", reader)
        3 -> time = instantAdapter.fromJson(reader) ?: throw Util.unexpectedNull("time", "time",
            reader)
        4 -> {
          // A JSON null that is present still clears the bit, so null is passed explicitly rather
          // than as a default.
          altitude = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          verticalAccuracy = nullableFloatAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          bearing = nullableFloatAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          speed = nullableFloatAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // Required fields are checked only after endObject, so a missing one fails with
    // missingProperty, while a JSON null fails earlier with unexpectedNull.
    reader.endObject()
    // 0xffffff0f is the starting value with bits 4 to 7 cleared, which means every optional key
    // was present.
    if (mask0 == 0xffffff0f.toInt()) {
      // All parameters with defaults are present.
      return LocationDetails(
          longitude = longitude ?: throw Util.missingProperty("longitude", "longitude", reader),
          latitude = latitude ?: throw Util.missingProperty("latitude", "latitude", reader),
          horizontalAccuracy = horizontalAccuracy ?: throw Util.missingProperty("horizontalAccuracy", "horizontalAccuracy", reader),
          time = time ?: throw Util.missingProperty("time", "time", reader),
          altitude = altitude,
          verticalAccuracy = verticalAccuracy,
          bearing = bearing,
          speed = speed
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<LocationDetails> = this.constructorRef ?:
          LocationDetails::class.java.getDeclaredConstructor(Double::class.java, Double::class.java,
          Float::class.java, Instant::class.java, Double::class.javaObjectType, Float::class.javaObjectType,
          Float::class.javaObjectType, Float::class.javaObjectType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The synthetic constructor uses the default for each parameter whose bit is still set. For
      // example, with only "altitude" present the mask is 0xffffffef, so verticalAccuracy, bearing
      // and speed take their defaults. The trailing null fills the marker parameter.
      return localConstructor.newInstance(
          longitude ?: throw Util.missingProperty("longitude", "longitude", reader),
          latitude ?: throw Util.missingProperty("latitude", "latitude", reader),
          horizontalAccuracy ?: throw Util.missingProperty("horizontalAccuracy", "horizontalAccuracy", reader),
          time ?: throw Util.missingProperty("time", "time", reader),
          altitude,
          verticalAccuracy,
          bearing,
          speed,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: LocationDetails?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("longitude")
    doubleAdapter.toJson(writer, value_.longitude)
    writer.name("latitude")
    doubleAdapter.toJson(writer, value_.latitude)
    writer.name("horizontalAccuracy")
    floatAdapter.toJson(writer, value_.horizontalAccuracy)
    writer.name("time")
    instantAdapter.toJson(writer, value_.time)
    // A null optional value is written as JSON null, which the writer may drop together with its
    // name unless it serializes nulls.
    writer.name("altitude")
    nullableDoubleAdapter.toJson(writer, value_.altitude)
    writer.name("verticalAccuracy")
    nullableFloatAdapter.toJson(writer, value_.verticalAccuracy)
    writer.name("bearing")
    nullableFloatAdapter.toJson(writer, value_.bearing)
    writer.name("speed")
    nullableFloatAdapter.toJson(writer, value_.speed)
    writer.endObject()
  }
}
