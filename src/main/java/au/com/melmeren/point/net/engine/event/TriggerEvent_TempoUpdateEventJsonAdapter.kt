/*
 * Reads and writes a TriggerEvent.TempoUpdateEvent as a JSON object with five keys, passing each
 * value to an adapter obtained from the Moshi instance at construction. fromJson collects fields
 * into locals and tracks in a bit mask whether the defaulted parameters eventTime and
 * localEventTime were present. When both were read, it calls the constructor directly. Otherwise
 * it calls the defaults constructor, looked up by reflection and cached in constructorRef. toJson
 * writes all five fields in a fixed order.
 */
package au.com.melmeren.point.net.engine.event

import au.com.melmeren.point.model.LocationDetails
import au.com.melmeren.point.net.engine.AppState
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import org.threeten.bp.Instant
import java.lang.reflect.Constructor

public class TriggerEvent_TempoUpdateEventJsonAdapter(moshi: Moshi) :
    JsonAdapter<TriggerEvent.TempoUpdateEvent>() {
  /**
   * Key order fixes the index that selectName returns, so positions 0 to 4 must stay aligned with
   * the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("destinationId", "locations",
      "applicationState", "eventTime", "localEventTime")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "destinationId")

  private val listOfLocationDetailsAdapter: JsonAdapter<List<LocationDetails>> =
      moshi.adapter<List<LocationDetails>>(Types.newParameterizedType(List::class.java,
      LocationDetails::class.java), emptySet(), "locations")

  private val appStateAdapter: JsonAdapter<AppState> = moshi.adapter<AppState>(AppState::class.java,
      emptySet(), "applicationState")

  private val instantAdapter: JsonAdapter<Instant> = moshi.adapter<Instant>(Instant::class.java,
      emptySet(), "eventTime")

  /**
   * Filled lazily on the first read that omits a defaulted field; volatile so other threads see
   * the stored constructor, and a race only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<TriggerEvent.TempoUpdateEvent>? = null

  override fun toString(): String = "GeneratedJsonAdapter(TriggerEvent.TempoUpdateEvent)"

  @Suppress("UNCHECKED_CAST")
  public override fun fromJson(reader: JsonReader): TriggerEvent.TempoUpdateEvent {
    var destinationId: String? = null
    var locations: List<LocationDetails>? = null
    var applicationState: AppState? = null
    var eventTime: Instant? = null
    var localEventTime: String? = null
    // All bits start set; bit 3 (eventTime) and bit 4 (localEventTime) are cleared when those keys
    // are read, and any bit still set tells the defaults constructor to use that parameter's
    // default.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys and their values, including nested objects, are skipped rather than
          // rejected.
          reader.skipName()
          reader.skipValue()
        }
        // A key present with a JSON null throws at once, while a key that is absent is caught only
        // after the loop as a missing property.
        0 -> destinationId = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("destinationId", "destinationId", reader)
        1 -> locations = listOfLocationDetailsAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("locations", "locations", reader)
        2 -> applicationState = appStateAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("applicationState", "applicationState", reader)
        3 -> {
          eventTime = instantAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("eventTime", "eventTime", reader)
          // Example: with eventTime read but no localEventTime, mask ends as 0xfffffff7, so bit 4
          // stays set and the reflective path supplies localEventTime's default.
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          localEventTime = stringAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("localEventTime", "localEventTime", reader)
          mask = mask and 0xffffffef.toInt()
        }
      }
    }
    reader.endObject()
    // 0xffffffe7 means bits 3 and 4 are both cleared, so both defaulted fields were read and the
    // non-null assertions below cannot fail.
    if (mask == 0xffffffe7.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return TriggerEvent.TempoUpdateEvent(
          destinationId = destinationId ?: throw Util.missingProperty("destinationId",
              "destinationId", reader),
          locations = locations ?: throw Util.missingProperty("locations", "locations", reader),
          applicationState = applicationState ?: throw Util.missingProperty("applicationState",
              "applicationState", reader),
          eventTime = eventTime!!,
          localEventTime = localEventTime!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (some parameters have defaults)
      val localConstructor: Constructor<TriggerEvent.TempoUpdateEvent> = this.constructorRef ?:
          TriggerEvent.TempoUpdateEvent::class.java.getDeclaredConstructor(String::class.java,
          List::class.java, AppState::class.java, Instant::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      // Required fields still throw when absent; absent defaulted fields are passed as null and
      // replaced by their defaults according to mask.
      return localConstructor.newInstance(
          destinationId ?: throw Util.missingProperty("destinationId", "destinationId", reader),
          locations ?: throw Util.missingProperty("locations", "locations", reader),
          applicationState ?: throw Util.missingProperty("applicationState", "applicationState",
              reader),
          eventTime,
          localEventTime,
          mask,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value: TriggerEvent.TempoUpdateEvent?) {
    // Null input is rejected; callers that want JSON null must wrap the adapter with nullSafe.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("destinationId")
    stringAdapter.toJson(writer, value.destinationId)
    writer.name("locations")
    listOfLocationDetailsAdapter.toJson(writer, value.locations)
    writer.name("applicationState")
    appStateAdapter.toJson(writer, value.applicationState)
    writer.name("eventTime")
    instantAdapter.toJson(writer, value.eventTime)
    writer.name("localEventTime")
    stringAdapter.toJson(writer, value.localEventTime)
    writer.endObject()
  }
}
