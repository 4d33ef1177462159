/*
 * Moshi adapter that reads and writes a Circle as a JSON object with "center" and "radius" keys.
 * fromJson accepts the keys in any order, skips unknown ones, and records which fields appeared as
 * cleared bits in a mask. When both appeared it calls the primary constructor directly; otherwise
 * it reflects Kotlin's synthetic default-arguments constructor, cached in a volatile field, so
 * absent fields take Circle's defaults. toJson writes both fields, delegating center to the Point
 * adapter.
 */
package au.com.melmeren.model.geo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CircleJsonAdapter(moshi: Moshi) : JsonAdapter<Circle>() {
  /**
   * Option indices 0 and 1 must match the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("center", "radius")

  private val pointAdapter: JsonAdapter<Point> = moshi.adapter(Point::class.java,
      emptySet(), "center")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "radius")

  @Volatile
  private var constructorRef: Constructor<Circle>? = null

  public override fun fromJson(reader: JsonReader): Circle {
    var center: Point? = null
    var radius: Double? = 0.0
    // Starts with every bit set; a bit that is still set tells the defaults constructor to use the
    // default for that parameter.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          center = pointAdapter.fromJson(reader) ?: throw Util.unexpectedNull("center", "center",
              reader)
          // Clears bit 0 to mark center as read; a duplicate key simply overwrites the earlier
          // value.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          radius = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("radius", "radius",
              reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both low bits cleared means both fields were read. For example, JSON with only radius leaves
    // mask0 at 0xfffffffd, so the reflective path runs and center becomes Point(0.0, 0.0).
    if (mask0 == 0xfffffffc.toInt()) {
      return Circle(
          center as Point,
          radius!!)
    } else {
      val localConstructor: Constructor<Circle>? = this.constructorRef
      val constructor: Constructor<Circle> =
      if (localConstructor == null) {
        val constructor = Circle::class.java.getDeclaredConstructor(Point::class.java,
            Double::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        this.constructorRef = constructor
        constructor
      } else {
        localConstructor
      }
      // center may still be null here; the constructor ignores any argument whose mask bit is set.
      return constructor.newInstance(center, radius, mask0, null)
    }
  }

  public override fun toJson(writer: JsonWriter, value_: Circle?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("center")
    pointAdapter.toJson(writer, value_.center)
    writer.name("radius")
    doubleAdapter.toJson(writer, value_.radius)
    writer.endObject()
  }

  public override fun toString(): String = "GeneratedJsonAdapter(Circle)"
}
