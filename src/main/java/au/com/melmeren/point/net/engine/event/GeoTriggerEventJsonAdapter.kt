/*
 * Converts GeoTriggerEvent to and from a JSON object with eight members, delegating each member to
 * an adapter obtained from Moshi at construction. Reading fills one local per member as names
 * arrive in any order, then requires all eight before calling the constructor directly, with no
 * defaults path. Writing emits the same eight members in the order declared in the options list.
 * One UUID adapter serves installRef, projectId and triggerChainId.
 */
package au.com.melmeren.point.net.engine.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.util.UUID

internal class GeoTriggerEventJsonAdapter(moshi: Moshi) : JsonAdapter<GeoTriggerEvent>() {
    /**
     * The index in this list is what selectName returns and must match the when branches in
     * fromJson, from 0 for notificationType through 7 for zoneInfo.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("notificationType", "appInfo",
            "triggerEvents", "installRef", "projectId", "deviceInfo", "triggerChainId", "zoneInfo")

    private val notificationTypeAdapter: JsonAdapter<NotificationType> = moshi.adapter(
            NotificationType::class.java, emptySet(), "notificationType")

    private val appInfoAdapter: JsonAdapter<AppInfo> = moshi.adapter(AppInfo::class.java,
            emptySet(), "appInfo")

    /**
     * Built from a parameterized List<TriggerEvent> type so that Moshi supplies a list adapter
     * that delegates each element to the adapter for TriggerEvent.
     */
    private val listOfTriggerEventAdapter: JsonAdapter<List<TriggerEvent>> = moshi.adapter(Types.newParameterizedType(List::class.java, TriggerEvent::class.java), emptySet(), "triggerEvents")

    /**
     * Reused for all three UUID members, since the adapter depends only on the type.
     */
    private val uUIDAdapter: JsonAdapter<UUID> = moshi.adapter(UUID::class.java, emptySet(),
            "installRef")

    private val deviceInfoAdapter: JsonAdapter<DeviceInfo> = moshi.adapter(DeviceInfo::class.java,
            emptySet(), "deviceInfo")

    private val notificationZoneInfoAdapter: JsonAdapter<NotificationZoneInfo> = moshi.adapter(NotificationZoneInfo::class.java,
            emptySet(), "zoneInfo")

    override fun fromJson(reader: JsonReader): GeoTriggerEvent {
        // Each local stays null until its member appears; a repeated member overwrites the earlier
        // value.
        var notificationType: NotificationType? = null
        var appInfo: AppInfo? = null
        var triggerEvents: List<TriggerEvent>? = null
        var installRef: UUID? = null
        var projectId: UUID? = null
        var deviceInfo: DeviceInfo? = null
        var triggerChainId: UUID? = null
        var zoneInfo: NotificationZoneInfo? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown names are skipped with their values, so extra members do not break
                    // reading.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A member present with JSON null fails here, while a member absent altogether
                    // fails later when the constructor arguments are checked.
                    notificationType = (notificationTypeAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("notificationType", "notificationType",
                            reader))
                }
                1 -> {
                    appInfo = (appInfoAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("appInfo", "appInfo", reader))
                }
                2 -> {
                    triggerEvents = (listOfTriggerEventAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("triggerEvents", "triggerEvents", reader))
                }
                3 -> {
                    installRef = (uUIDAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("installRef", "installRef", reader))
                }
                4 -> {
                    projectId = (uUIDAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("projectId", "projectId", reader))
                }
                5 -> {
                    deviceInfo = (deviceInfoAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("deviceInfo", "deviceInfo", reader))
                }
                6 -> {
                    triggerChainId = (uUIDAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("triggerChainId", "triggerChainId",
                            reader))
                }
                7 -> {
                    zoneInfo = (notificationZoneInfoAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("zoneInfo", "zoneInfo", reader))
                }
            }
        }
        reader.endObject()
        // Presence is checked only after endObject, and arguments are evaluated in order, so the
        // error names the first missing member; for example, an object lacking both appInfo and
        // zoneInfo reports appInfo.
        return GeoTriggerEvent(
                notificationType = notificationType ?: throw Util.missingProperty("notificationType", "notificationType", reader),
                appInfo = appInfo ?: throw Util.missingProperty("appInfo", "appInfo", reader),
                triggerEvents = triggerEvents ?: throw Util.missingProperty("triggerEvents", "triggerEvents", reader),
                installRef = installRef ?: throw Util.missingProperty("installRef", "installRef", reader),
                projectId = projectId ?: throw Util.missingProperty("projectId", "projectId", reader),
                deviceInfo = deviceInfo ?: throw Util.missingProperty("deviceInfo", "deviceInfo", reader),
                triggerChainId = triggerChainId ?: throw Util.missingProperty("triggerChainId", "triggerChainId", reader),
                zoneInfo = zoneInfo ?: throw Util.missingProperty("zoneInfo", "zoneInfo", reader))
    }

    override fun toJson(writer: JsonWriter, value_: GeoTriggerEvent?) {
        // Null values are rejected here; callers wanting null output must use the nullSafe
        // wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Members are written in the same order as the options list, and every member is always
        // written.
        writer.beginObject()
        writer.name("notificationType")
        notificationTypeAdapter.toJson(writer, value_.notificationType)

        writer.name("appInfo")
        appInfoAdapter.toJson(writer, value_.appInfo)

        writer.name("triggerEvents")
        listOfTriggerEventAdapter.toJson(writer, value_.triggerEvents)

        writer.name("installRef")
        uUIDAdapter.toJson(writer, value_.installRef)

        writer.name("projectId")
        uUIDAdapter.toJson(writer, value_.projectId)

        writer.name("deviceInfo")
        deviceInfoAdapter.toJson(writer, value_.deviceInfo)

        writer.name("triggerChainId")
        uUIDAdapter.toJson(writer, value_.triggerChainId)

        writer.name("zoneInfo")
        notificationZoneInfoAdapter.toJson(writer, value_.zoneInfo)

        writer.endObject()
    }

    /**
     * A capacity of 37 exactly fits the 37-character result GeneratedJsonAdapter(GeoTriggerEvent).
     */
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("GeoTriggerEvent").append(')') }
}
