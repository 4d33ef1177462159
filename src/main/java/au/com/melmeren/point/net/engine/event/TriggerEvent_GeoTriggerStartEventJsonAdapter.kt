/*
 * Reads and writes TriggerEvent.GeoTriggerStartEvent as a JSON object with the three keys
 * applicationState, eventTime and localEventTime. fromJson keeps the values in nullable locals and
 * clears mask bits 1 and 2 as the two defaultable fields arrive. A fully populated object goes
 * straight to the constructor. Otherwise a cached reflective constructor receives the mask and
 * supplies defaults for the fields that are still flagged.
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

class TriggerEvent_GeoTriggerStartEventJsonAdapter(moshi: Moshi) : JsonAdapter<TriggerEvent.GeoTriggerStartEvent>() {
  /**
   * Branch numbers in fromJson follow this order: 0 applicationState, 1 eventTime, 2
   * localEventTime.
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
   * Holds the reflectively found default-arguments constructor so the lookup runs only until it is
   * first stored.
   */
  @Volatile
  private var constructorRef: Constructor<TriggerEvent.GeoTriggerStartEvent>? = null

  override fun fromJson(reader: JsonReader): TriggerEvent.GeoTriggerStartEvent {
    // All bits start set. 0xfffffffd is ~0x2 (bit 1, eventTime) and 0xfffffffb is ~0x4 (bit 2,
    // localEventTime).
    var mask0 = -1
    var applicationState: AppState? = null
    var eventTime: Instant? = null
    var localEventTime: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // Keys may come in any order. A repeated key replaces the earlier value, and an explicit
      // null throws unexpectedNull.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // applicationState is required, so it never clears a mask bit; its absence surfaces as
          // missingProperty after the loop.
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
    // 0xfffffff9 is ~0x6, reached only when bits 1 and 2 are both cleared, so the casts below
    // cannot meet null.
    if (mask0 == 0xfffffff9.toInt()) {
      // All parameters present, invoke constructor and return.
      return TriggerEvent.GeoTriggerStartEvent(
          applicationState ?: throw Util.missingProperty("applicationState", "applicationState",
              reader),
          eventTime as Instant,
          localEventTime as String
      )
    } else {
      // Reflectively invoke constructor with defaults.
      var constructor = this.constructorRef
      if (constructor == null) {
        constructor = TriggerEvent.GeoTriggerStartEvent::class.java.getDeclaredConstructor(AppState::class.java,
            Instant::class.java, String::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER)
        this.constructorRef = constructor
      }
      // With only localEventTime present, mask0 is ~0x4 and bit 1 stays set, so the constructor
      // defaults eventTime and ignores the null passed for it.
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

  override fun toJson(writer: JsonWriter, value_: TriggerEvent.GeoTriggerStartEvent?) {
    // Writing a null value requires wrapping the adapter with nullSafe(); here it throws.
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
   * 55 = 21 for the prefix + 33 for the type name + 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(55) {
      append("GeneratedJsonAdapter(").append("TriggerEvent.GeoTriggerStartEvent").append(')')
  }
}
