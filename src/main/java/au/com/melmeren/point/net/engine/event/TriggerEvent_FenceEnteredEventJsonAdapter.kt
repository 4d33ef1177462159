/*
 * Converts a TriggerEvent.FenceEnteredEvent to and from a JSON object with seven properties, using
 * Moshi adapters looked up once when this adapter is built. fromJson gathers values by key
 * position and uses a bitmask to record which of the two properties with defaults, eventTime and
 * localEventTime, were present. It then calls either the plain constructor or a defaults
 * constructor found by reflection and cached. toJson writes all seven properties in a fixed order.
 * The UUID, String and Instant adapters are shared by every field of their type.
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

class TriggerEvent_FenceEnteredEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TriggerEvent.FenceEnteredEvent>() {

    /**
     * selectName returns these positions, and the branches 0 to 6 in fromJson expect this order.
     * The positions of eventTime and localEventTime, 5 and 6, also match the constructor parameter
     * indexes used as bits in mask0.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "fenceId",
        "fenceName",
        "locations",
        "crossedFences",
        "applicationState",
        "eventTime",
        "localEventTime"
    )

    private val uUIDAdapter: JsonAdapter<UUID> =
        moshi.adapter(UUID::class.java, emptySet(), "fenceId")

    /**
     * Shared by fenceName and localEventTime, both when reading and when writing.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "fenceName")

    private val listOfLocationDetailsAdapter: JsonAdapter<List<LocationDetails>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                LocationDetails::class.java
            ), emptySet(), "locations"
        )

    private val listOfCrossedFenceAdapter: JsonAdapter<List<CrossedFence>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                CrossedFence::class.java
            ), emptySet(), "crossedFences"
        )

    private val appStateAdapter: JsonAdapter<AppState> =
        moshi.adapter(AppState::class.java, emptySet(), "applicationState")

    private val instantAdapter: JsonAdapter<Instant> =
        moshi.adapter(Instant::class.java, emptySet(), "eventTime")

    /**
     * Caches the reflective defaults constructor; volatile so that a value stored by one thread is
     * visible to others, and a race on the first lookup only stores an equivalent constructor
     * twice.
     */
    @Volatile
    private var constructorRef: Constructor<TriggerEvent.FenceEnteredEvent>? = null

    /**
     * Requires fenceId, fenceName, locations, crossedFences and applicationState. eventTime and
     * localEventTime may be left out and then take the class defaults, but a JSON null for any
     * property is an error.
     */
    override fun fromJson(reader: JsonReader): TriggerEvent.FenceEnteredEvent {
        var fenceId: UUID? = null
        var fenceName: String? = null
        var locations: List<LocationDetails>? = null
        var crossedFences: List<CrossedFence>? = null
        var applicationState: AppState? = null
        var eventTime: Instant? = null
        var localEventTime: String? = null
        // Starts with all bits set; bits 5 and 6 are cleared as eventTime and localEventTime
        // arrive.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the value read earlier.
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys not in options are skipped together with their values, so extra
                    // properties are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null is rejected at once; a property that is simply absent
                    // is only caught after the loop ends.
                    fenceId = uUIDAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "fenceId",
                        "fenceId",
                        reader
                    )
                }
                1 -> {
                    fenceName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "fenceName",
                        "fenceName",
                        reader
                    )
                }
                2 -> {
                    locations = listOfLocationDetailsAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "locations",
                        "locations",
                        reader
                    )
                }
                3 -> {
                    crossedFences = listOfCrossedFenceAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "crossedFences",
                        "crossedFences",
                        reader
                    )
                }
                4 -> {
                    applicationState = appStateAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "applicationState",
                        "applicationState",
                        reader
                    )
                }
                5 -> {
                    eventTime = instantAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "eventTime",
                        "eventTime",
                        reader
                    )
                    // eventTime is parameter 5: -1 and 0xffffffdf clears bit 0x20.
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    localEventTime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "localEventTime",
                        "localEventTime",
                        reader
                    )
                    // localEventTime is parameter 6, bit 0x40. With both read, the mask becomes
                    // 0xffffff9f, because 0x20 plus 0x40 is 0x60.
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
            }
        }
        reader.endObject()
        // The direct constructor is used only when both properties with defaults arrived. If only
        // eventTime came in, mask0 is 0xffffffdf, the test fails, and the reflective path fills
        // localEventTime from its default while keeping the parsed eventTime. The casts below hold
        // because each bit is cleared only after a non-null value is stored.
        if (mask0 == 0xffffff9f.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return TriggerEvent.FenceEnteredEvent(
                fenceId = fenceId ?: throw Util.missingProperty("fenceId", "fenceId", reader),
                fenceName = fenceName ?: throw Util.missingProperty("fenceName", "fenceName",
                    reader
                ),
                locations = locations ?: throw Util.missingProperty(
                    "locations",
                    "locations",
                    reader
                ),
                crossedFences = crossedFences ?: throw Util.missingProperty(
                    "crossedFences",
                    "crossedFences",
                    reader
                ),
                applicationState = applicationState ?: throw Util.missingProperty(
                    "applicationState",
                    "applicationState",
                    reader
                ),
                eventTime = eventTime as Instant,
                localEventTime = localEventTime as String
            )
        } else {
            // We have to use the constructor and provide default values
            val localConstructor: Constructor<TriggerEvent.FenceEnteredEvent> =
                this.constructorRef ?: TriggerEvent.FenceEnteredEvent::class.java.getDeclaredConstructor(
                    UUID::class.java,
                    String::class.java,
                    List::class.java,
                    List::class.java,
                    AppState::class.java,
                    Instant::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also {
                    // Stored after a successful lookup so later calls reuse it instead of using
                    // reflection again.
                    this.constructorRef = it
                }
            // An absent eventTime or localEventTime is passed as null and replaced by its default,
            // because its bit is still set in mask0. The last null fills the marker parameter.
            return localConstructor.newInstance(
                fenceId ?: throw Util.missingProperty("fenceId", "fenceId", reader),
                fenceName ?: throw Util.missingProperty("fenceName", "fenceName", reader),
                locations ?: throw Util.missingProperty("locations", "locations", reader),
                crossedFences ?: throw Util.missingProperty("crossedFences", "crossedFences",
                    reader
                ),
                applicationState ?: throw Util.missingProperty("applicationState",
                    "applicationState", reader
                ),
                eventTime,
                localEventTime,
                mask0,
                null
            )
        }
    }

    /**
     * Output always includes eventTime and localEventTime, so it reads back through the direct
     * constructor branch.
     */
    override fun toJson(writer: JsonWriter, value: TriggerEvent.FenceEnteredEvent?) {
        // A null value is refused; wrap this adapter with nullSafe() to write null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("fenceId")
        uUIDAdapter.toJson(writer, value.fenceId)
        writer.name("fenceName")
        stringAdapter.toJson(writer, value.fenceName)
        writer.name("locations")
        listOfLocationDetailsAdapter.toJson(writer, value.locations)
        writer.name("crossedFences")
        listOfCrossedFenceAdapter.toJson(writer, value.crossedFences)
        writer.name("applicationState")
        appStateAdapter.toJson(writer, value.applicationState)
        writer.name("eventTime")
        instantAdapter.toJson(writer, value.eventTime)
        writer.name("localEventTime")
        stringAdapter.toJson(writer, value.localEventTime)
        writer.endObject()
    }

    /**
     * Returns a fixed label naming the target type.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(TriggerEvent.FenceEnteredEvent)"
    }
}
