/*
 * Converts AppState to and from a JSON object with six named fields, handing each field's value to
 * an adapter that the given Moshi instance supplies at construction. fromJson accepts keys in any
 * order and matches each one by its index in the options table. It gathers the values in nullable
 * locals and builds AppState only after the object closes. toJson writes all six keys in one fixed
 * order. Only lastRuleUpdate may be null or missing; the other five must be present and non-null.
 */
package au.com.melmeren.point.net.engine

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import org.threeten.bp.Instant

class AppStateJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AppState>() {
    /**
     * selectName returns a key's position in this list, and the when branches in fromJson depend
     * on that position, so reordering these names without changing those branches would store
     * values in the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("locationPermission",
            "notificationPermission", "batteryLevel", "lastRuleUpdate", "viewState",
            "foregroundServiceEnabled")

    private val locationPermissionAdapter: JsonAdapter<LocationPermission> =
            moshi.adapter(LocationPermission::class.java, emptySet(), "locationPermission")

    private val notificationPermissionAdapter: JsonAdapter<AuthorizationStatus> =
            moshi.adapter(AuthorizationStatus::class.java, emptySet(), "notificationPermission")

    private val batteryLevelAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "batteryLevel")

    /**
     * This adapter is typed as nullable, so fromJson stores whatever it returns, null included,
     * with no unexpectedNull check.
     */
    private val lastRuleUpdateAdapter: JsonAdapter<Instant?> =
            moshi.adapter(Instant::class.java, emptySet(), "lastRuleUpdate")

    private val viewStateAdapter: JsonAdapter<ViewState> =
            moshi.adapter(ViewState::class.java, emptySet(), "viewState")

    private val foregroundServiceEnabledAdapter: JsonAdapter<Boolean> =
            moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "foregroundServiceEnabled")

    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("AppState").append(')')
    }

    override fun fromJson(reader: JsonReader): AppState {
        // Each local starts as null so that, after the loop, null means the key never appeared; if
        // a key appears twice, its later value overwrites the earlier one.
        var locationPermission: LocationPermission? = null
        var notificationPermission: AuthorizationStatus? = null
        var batteryLevel: Int? = null
        var lastRuleUpdate: Instant? = null
        var viewState: ViewState? = null
        var foregroundServiceEnabled: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for a required field fails here with unexpectedNull, while an absent
                // key only fails after the loop with missingProperty.
                0 -> locationPermission = locationPermissionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("locationPermission", "locationPermission", reader)
                1 -> notificationPermission = notificationPermissionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("notificationPermission",
                        "notificationPermission", reader)
                2 -> batteryLevel = batteryLevelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("batteryLevel", "batteryLevel",
                        reader)
                // Both "lastRuleUpdate": null and a missing key leave this as null, which AppState
                // receives unchanged.
                3 -> lastRuleUpdate = lastRuleUpdateAdapter.fromJson(reader)
                4 -> viewState = viewStateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("viewState", "viewState", reader)
                5 -> foregroundServiceEnabled = foregroundServiceEnabledAdapter.fromJson(reader) ?: throw Util.unexpectedNull("foregroundServiceEnabled",
                        "foregroundServiceEnabled", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // endObject is reached only after hasNext reports no more names, so every key has already
        // been consumed or skipped.
        reader.endObject()
        // Required fields are checked in parameter order. For example, input that lacks both
        // batteryLevel and viewState reports batteryLevel, because that check runs first.
        return AppState(
                locationPermission = locationPermission ?: throw Util.missingProperty("locationPermission", "locationPermission", reader),
                notificationPermission = notificationPermission ?: throw Util.missingProperty("notificationPermission", "notificationPermission",
                        reader),
                batteryLevel = batteryLevel ?: throw Util.missingProperty("batteryLevel", "batteryLevel", reader),
                lastRuleUpdate = lastRuleUpdate,
                viewState = viewState ?: throw Util.missingProperty("viewState", "viewState", reader),
                foregroundServiceEnabled = foregroundServiceEnabled ?: throw Util.missingProperty("foregroundServiceEnabled",
                        "foregroundServiceEnabled", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: AppState?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("locationPermission")
        locationPermissionAdapter.toJson(writer, value_.locationPermission)
        writer.name("notificationPermission")
        notificationPermissionAdapter.toJson(writer, value_.notificationPermission)
        writer.name("batteryLevel")
        batteryLevelAdapter.toJson(writer, value_.batteryLevel)
        writer.name("lastRuleUpdate")
        lastRuleUpdateAdapter.toJson(writer, value_.lastRuleUpdate)
        writer.name("viewState")
        viewStateAdapter.toJson(writer, value_.viewState)
        writer.name("foregroundServiceEnabled")
        foregroundServiceEnabledAdapter.toJson(writer, value_.foregroundServiceEnabled)
        writer.endObject()
    }
}
