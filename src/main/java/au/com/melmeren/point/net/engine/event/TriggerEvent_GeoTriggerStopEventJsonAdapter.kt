/*
 * Serializes TriggerEvent.GeoTriggerStopEvent to a JSON object and back, using adapters obtained
 * from Moshi for AppState, Instant and String. While reading, fromJson clears one mask bit each
 * for eventTime and localEventTime. When both are found, it constructs the event directly. When
 * either is absent, it invokes a lazily cached reflective constructor, and the mask selects which
 * of those two take their defaults.
 */
package au.com.melmeren.point.net.engine.event

import au.com.melmeren.point.net.engine.AppState
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import org.threeten.bp.Instant

class TriggerEvent_GeoTriggerStopEventJsonAdapter(moshi: Moshi) : JsonAdapter<TriggerEvent.GeoTriggerStopEvent>() {
  /**
   * The when branches in fromJson use these positions as indexes, so the list order must stay in
   * step with them.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("applicationState", "eventTime",
      "localEventTime")

  private val appStateAdapter: JsonAdapter<AppState> = moshi.adapter(AppState::class.java,
      emptySet(), "applicationState")

  private val instantAdapter: JsonAdapter<Instant> = moshi.adapter(Instant::class.java, emptySet(),
      "eventTime")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "localEventTime")

  /**
   * Marked volatile so a constructor stored by one thread is seen by others, sparing them the
   * reflective lookup.
   */
  @Volatile
  private var constructorRef: Constructor<TriggerEvent.GeoTriggerStopEvent>? = null

  override fun fromJson(reader: JsonReader): TriggerEvent.GeoTriggerStopEvent {
    // -1 has every bit set. Bit 1 is cleared for eventTime (mask ~0x2) and bit 2 for
    // localEventTime (mask ~0x4).
    var mask0 = -1
    var applicationState: AppState? = null
    var eventTime: Instant? = null
    var localEventTime: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // Names outside the options table return -1 and are skipped along with their values; a
      // duplicate known name keeps its last value.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          applicationState = appStateAdapter.fromJson(reader)
          if (applicationState == null) {
            throw Util.unexpectedNull("applicationState", "applicationState", reader)
          }
        }
        1 -> {
          eventTime = instantAdapter.fromJson(reader)
          if (eventTime == null) {
            throw Util.unexpectedNull("eventTime", "eventTime", reader)
          }

          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          localEventTime = stringAdapter.fromJson(reader)
          if (localEventTime == null) {
            throw Util.unexpectedNull("localEventTime", "localEventTime", reader)
          }

          mask0 = mask0 and 0xfffffffb.toInt()
        }
      }
    }
    reader.endObject()
    // Equality with ~0x6 means both defaultable fields were read, so the direct constructor call
    // needs no defaults.
    if (mask0 == 0xfffffff9.toInt()) {
      // All parameters present, invoke constructor and return.
      return TriggerEvent.GeoTriggerStopEvent(
          applicationState ?: throw Util.missingProperty("applicationState", "applicationState",
              reader),
          eventTime as Instant,
          localEventTime as String
      )
    } else {
      // Reflectively invoke constructor with defaults.
      var constructor = this.constructorRef
      // The lookup matches the three field types followed by the Int mask and the marker type.
      if (constructor == null) {
        constructor = TriggerEvent.GeoTriggerStopEvent::class.java.getDeclaredConstructor(AppState::class.java,
            Instant::class.java, String::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER)
        this.constructorRef = constructor
      }
      // If only eventTime arrived, mask0 is ~0x2, so bit 2 asks for localEventTime's default. A
      // missing applicationState still throws missingProperty before the call.
      val result = constructor!!.newInstance(
          applicationState ?: throw Util.missingProperty("applicationState", "applicationState",
              reader),
          eventTime,
          localEventTime,
          mask0,
          null
      )
      return result
    }
  }

  override fun toJson(writer: JsonWriter, value_: TriggerEvent.GeoTriggerStopEvent?) {
    // Null input throws; nullable values need the adapter wrapped in nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("applicationState")
    appStateAdapter.toJson(writer, value_.applicationState)
    writer.name("eventTime")
    instantAdapter.toJson(writer, value_.eventTime)
    writer.name("localEventTime")
    stringAdapter.toJson(writer, value_.localEventTime)
    writer.endObject()
  }

  /**
   * 54 = 21 for the prefix + 32 for the type name + 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(54) {
      append("GeneratedJsonAdapter(").append("TriggerEvent.GeoTriggerStopEvent").append(')')
  }
}
