/*
 * Converts TriggerEvent.FenceExitedEvent to and from a JSON object with Moshi, handing each
 * field's value to an adapter obtained from the Moshi instance when the adapter is built. fromJson
 * matches keys against a fixed options table and collects the values in local nullable variables.
 * It also keeps a bitmask recording whether the two defaultable fields, eventTime and
 * localEventTime, were seen. If both appeared, it calls the constructor directly; otherwise it
 * looks up, caches and invokes the constructor that takes the mask and fills in defaults. toJson
 * writes all nine fields back in a fixed order.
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
import java.lang.reflect.Constructor
import java.util.UUID
import org.threeten.bp.Instant

class TriggerEvent_FenceExitedEventJsonAdapter(moshi: Moshi) : JsonAdapter<TriggerEvent.FenceExitedEvent>() {
  /**
   * selectName returns positions in this list, and the when branches in fromJson depend on them: 0
   * is fenceId and 8 is localEventTime. Reordering these names means renumbering every branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("fenceId", "fenceName", "distance",
      "distanceRequired", "dwellTime", "locations", "applicationState", "eventTime",
      "localEventTime")

  private val uUIDAdapter: JsonAdapter<UUID> = moshi.adapter(UUID::class.java, emptySet(), "fenceId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "fenceName")

  /**
   * A single adapter is shared by distance and distanceRequired, just as stringAdapter serves both
   * fenceName and localEventTime.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "distance")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "dwellTime")

  private val listOfLocationDetailsAdapter: JsonAdapter<List<LocationDetails>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, LocationDetails::class.java),
      emptySet(), "locations")

  private val appStateAdapter: JsonAdapter<AppState> = moshi.adapter(AppState::class.java,
      emptySet(), "applicationState")

  private val instantAdapter: JsonAdapter<Instant> = moshi.adapter(Instant::class.java, emptySet(),
      "eventTime")

  /**
   * Caches the mask-taking constructor after the first reflective lookup. Concurrent first calls
   * may each perform the lookup and store a result; both refer to the same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<TriggerEvent.FenceExitedEvent>? = null

  override fun fromJson(reader: JsonReader): TriggerEvent.FenceExitedEvent {
    // Starts with every bit set. Bit 7 (0x80) is cleared when eventTime is read and bit 8 (0x100)
    // when localEventTime is read, matching their parameter positions 7 and 8.
    var mask0 = -1
    var fenceId: UUID? = null
    var fenceName: String? = null
    var distance: Double? = null
    var distanceRequired: Double? = null
    var dwellTime: Long? = null
    var locations: List<LocationDetails>? = null
    var applicationState: AppState? = null
    var eventTime: Instant? = null
    var localEventTime: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value. A JSON null throws unexpectedNull at once,
      // while an absent key is only caught after endObject, through missingProperty.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes the unknown key's value; without it the next selectName would read
          // that value as a name.
          reader.skipValue()
        }
        0 -> {
          fenceId = uUIDAdapter.fromJson(reader)
          if (fenceId == null) {
            throw Util.unexpectedNull("fenceId", "fenceId", reader)
          }
        }
        1 -> {
          fenceName = stringAdapter.fromJson(reader)
          if (fenceName == null) {
            throw Util.unexpectedNull("fenceName", "fenceName", reader)
          }
        }
        2 -> {
          distance = doubleAdapter.fromJson(reader)
          if (distance == null) {
            throw Util.unexpectedNull("distance", "distance", reader)
          }
        }
        3 -> {
          distanceRequired = doubleAdapter.fromJson(reader)
          if (distanceRequired == null) {
            throw Util.unexpectedNull("distanceRequired", "distanceRequired", reader)
          }
        }
        4 -> {
          dwellTime = longAdapter.fromJson(reader)
          if (dwellTime == null) {
            throw Util.unexpectedNull("dwellTime", "dwellTime", reader)
          }
        }
        5 -> {
          locations = listOfLocationDetailsAdapter.fromJson(reader)
          if (locations == null) {
            throw Util.unexpectedNull("locations", "locations", reader)
          }
        }
        6 -> {
          applicationState = appStateAdapter.fromJson(reader)
          if (applicationState == null) {
            throw Util.unexpectedNull("applicationState", "applicationState", reader)
          }
        }
        7 -> {
          eventTime = instantAdapter.fromJson(reader)
          if (eventTime == null) {
            throw Util.unexpectedNull("eventTime", "eventTime", reader)
          }

          // Only the defaultable fields touch the mask. The other seven are required and are
          // checked with the elvis throws after the loop.
          mask0 = mask0 and 0x80.inv()
        }
        8 -> {
          localEventTime = stringAdapter.fromJson(reader)
          if (localEventTime == null) {
            throw Util.unexpectedNull("localEventTime", "localEventTime", reader)
          }

          mask0 = mask0 and 0x100.inv()
        }
      }
    }
    reader.endObject()
    // The mask equals ~0x180 only when bits 7 and 8 were both cleared. With both fields present
    // this holds and the direct call is taken, which makes the casts of eventTime and
    // localEventTime below non-null.
    if (mask0 == 0x180.inv()) {
      // All parameters present, invoke constructor and return.
      return TriggerEvent.FenceExitedEvent(
          fenceId ?: throw Util.missingProperty("fenceId", "fenceId", reader),
          fenceName ?: throw Util.missingProperty("fenceName", "fenceName", reader),
          distance ?: throw Util.missingProperty("distance", "distance", reader),
          distanceRequired ?: throw Util.missingProperty("distanceRequired", "distanceRequired",
              reader),
          dwellTime ?: throw Util.missingProperty("dwellTime", "dwellTime", reader),
          locations ?: throw Util.missingProperty("locations", "locations", reader),
          applicationState ?: throw Util.missingProperty("applicationState", "applicationState",
              reader),
          eventTime as Instant,
          localEventTime as String
      )
    } else {
      // Reflectively invoke constructor with defaults.
      var constructor = this.constructorRef
      // The signature is the nine field types plus an Int mask and Moshi's marker type, the shape
      // of Kotlin's default-arguments constructor.
      if (constructor == null) {
        constructor = TriggerEvent.FenceExitedEvent::class.java.getDeclaredConstructor(UUID::class.java,
            String::class.java, Double::class.javaPrimitiveType, Double::class.javaPrimitiveType,
            Long::class.javaPrimitiveType, List::class.java, AppState::class.java, Instant::class.java,
            String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        this.constructorRef = constructor
      }
      // Bits still set in mask0 tell the constructor which parameters to default. For example,
      // with only eventTime present, mask0 is ~0x80 and bit 8 stays set, so localEventTime gets
      // its default and the null passed for it is ignored. Missing required fields still throw
      // here, and the trailing null fills the marker parameter.
      val result = constructor!!.newInstance(
          fenceId ?: throw Util.missingProperty("fenceId", "fenceId", reader),
          fenceName ?: throw Util.missingProperty("fenceName", "fenceName", reader),
          distance ?: throw Util.missingProperty("distance", "distance", reader),
          distanceRequired ?: throw Util.missingProperty("distanceRequired", "distanceRequired",
              reader),
          dwellTime ?: throw Util.missingProperty("dwellTime", "dwellTime", reader),
          locations ?: throw Util.missingProperty("locations", "locations", reader),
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

  override fun toJson(writer: JsonWriter, value_: TriggerEvent.FenceExitedEvent?) {
    // A null value is rejected rather than written as JSON null; nullSafe() is the wrapper for
    // that.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Defaulted fields are written too, so every output object carries all nine keys.
    writer.beginObject()
    writer.name("fenceId")
    uUIDAdapter.toJson(writer, value_.fenceId)
    writer.name("fenceName")
    stringAdapter.toJson(writer, value_.fenceName)
    writer.name("distance")
    doubleAdapter.toJson(writer, value_.distance)
    writer.name("distanceRequired")
    doubleAdapter.toJson(writer, value_.distanceRequired)
    writer.name("dwellTime")
    longAdapter.toJson(writer, value_.dwellTime)
    writer.name("locations")
    listOfLocationDetailsAdapter.toJson(writer, value_.locations)
    writer.name("applicationState")
    appStateAdapter.toJson(writer, value_.applicationState)
    writer.name("eventTime")
    instantAdapter.toJson(writer, value_.eventTime)
    writer.name("localEventTime")
    stringAdapter.toJson(writer, value_.localEventTime)
    writer.endObject()
  }

  /**
   * The capacity 51 is the exact length: 21 characters for the prefix, 29 for the type name and 1
   * for the closing parenthesis.
   */
  override fun toString(): String = buildString(51) {
      append("GeneratedJsonAdapter(").append("TriggerEvent.FenceExitedEvent").append(')')
  }
}
