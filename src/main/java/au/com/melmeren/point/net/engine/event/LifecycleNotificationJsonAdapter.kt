/*
 * Reads and writes LifecycleNotification as JSON for Moshi. The per-field adapters are fetched
 * once from the Moshi instance when the adapter is built, and both fromJson and toJson reuse them.
 * fromJson gathers fields into nullable locals in any order and tracks in a bit mask which
 * defaulted fields were present. It then builds the object through either the primary constructor
 * or a cached synthetic constructor that fills in defaults. toJson writes the eight fields in a
 * fixed order; notificationId is never read or written, so each decoded instance gets a fresh
 * random one.
 */
package au.com.melmeren.point.net.engine.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.UUID
import org.threeten.bp.Instant

internal class LifecycleNotificationJsonAdapter(moshi: Moshi) : JsonAdapter<LifecycleNotification>() {
    /**
     * The position of each name here is the index selectName returns in fromJson, so reordering
     * this list means renumbering the when branches to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "notificationType", "appInfo", "triggerEvents", "installRef", "deviceInfo",
            "projectId", "submissionTime", "retryCount")

    private val notificationTypeAdapter: JsonAdapter<NotificationType> =
            moshi.adapter(NotificationType::class.java, emptySet(), "notificationType")

    private val appInfoAdapter: JsonAdapter<AppInfo> = moshi.adapter(AppInfo::class.java, emptySet(), "appInfo")

    private val listOfTriggerEventAdapter: JsonAdapter<List<TriggerEvent>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, TriggerEvent::class.java), emptySet(),
                    "triggerEvents")

    /**
     * Used for both installRef and projectId, which are read and written through this one adapter.
     */
    private val uUIDAdapter: JsonAdapter<UUID> = moshi.adapter(UUID::class.java, emptySet(), "installRef")

    private val deviceInfoAdapter: JsonAdapter<DeviceInfo> =
            moshi.adapter(DeviceInfo::class.java, emptySet(), "deviceInfo")

    private val instantAdapter: JsonAdapter<Instant> =
            moshi.adapter(Instant::class.java, emptySet(), "submissionTime")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "retryCount")

    // Cached synthetic constructor that fills in default values
    @Volatile
    private var constructorRef: Constructor<LifecycleNotification>? = null

    /**
     * Throws if any field that is present holds JSON null, or if a required field (every field
     * except notificationType and submissionTime) is absent.
     */
    override fun fromJson(reader: JsonReader): LifecycleNotification {
        var notificationType: NotificationType? = null
        var appInfo: AppInfo? = null
        var triggerEvents: List<TriggerEvent>? = null
        var installRef: UUID? = null
        var deviceInfo: DeviceInfo? = null
        var projectId: UUID? = null
        var retryCount: Int? = null
        var submissionTime: Instant? = null
        // Starts with every bit set; bit 0 is cleared when notificationType is read and bit 6 when
        // submissionTime is read, matching their parameter positions.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    notificationType = notificationTypeAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("notificationType",
                                    "notificationType", reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> appInfo = appInfoAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("appInfo", "appInfo", reader)
                2 -> triggerEvents = listOfTriggerEventAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("triggerEvents",
                                "triggerEvents", reader)
                3 -> installRef = uUIDAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("installRef",
                                "installRef", reader)
                4 -> deviceInfo = deviceInfoAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("deviceInfo",
                                "deviceInfo", reader)
                5 -> projectId = uUIDAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("projectId",
                                "projectId", reader)
                6 -> {
                    submissionTime = instantAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("submissionTime",
                                    "submissionTime", reader)
                    mask = mask and 0xffffffbf.toInt()
                }
                7 -> retryCount = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("retryCount",
                                "retryCount", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the name and then the value drops both the unrecognised key and its
                    // whole value, however deeply nested.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -66 is -1 with bits 0 and 6 cleared (-1 - 1 - 64), meaning both defaulted fields were
        // present, so the primary constructor is called directly; the casts below cannot fail
        // because those bits are cleared only after a non-null value is assigned.
        if (mask == -66) {
            return LifecycleNotification(
                    notificationType = notificationType as NotificationType,
                    appInfo = appInfo ?: throw Util.missingProperty("appInfo", "appInfo", reader),
                    triggerEvents = triggerEvents
                            ?: throw Util.missingProperty("triggerEvents", "triggerEvents", reader),
                    installRef = installRef ?: throw Util.missingProperty("installRef", "installRef", reader),
                    deviceInfo = deviceInfo ?: throw Util.missingProperty("deviceInfo", "deviceInfo", reader),
                    projectId = projectId ?: throw Util.missingProperty("projectId", "projectId", reader),
                    submissionTime = submissionTime as Instant,
                    retryCount = retryCount ?: throw Util.missingProperty("retryCount", "retryCount", reader))
        } else {
            // Otherwise at least one default is needed. The synthetic constructor takes the nine
            // declared parameters, then the int mask, then the marker; it is looked up once and
            // cached, and concurrent first calls may each look it up before the write.
            val constructorRecognized: Constructor<LifecycleNotification> = this.constructorRef
                    ?: LifecycleNotification::class.java.getDeclaredConstructor(
                            NotificationType::class.java, AppInfo::class.java, List::class.java, UUID::class.java,
                            DeviceInfo::class.java, UUID::class.java, Instant::class.java,
                            Int::class.javaPrimitiveType, UUID::class.java, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Set bits in the mask select defaults. For example, JSON without submissionTime
            // leaves mask at -2, so bit 6 is still set and Instant.now() is used, while
            // notificationId is always passed as null with bit 8 set and receives a new random
            // UUID.
            return constructorRecognized
                    .newInstance(notificationType,
                            appInfo ?: throw Util.missingProperty("appInfo", "appInfo", reader),
                            triggerEvents ?: throw Util.missingProperty("triggerEvents", "triggerEvents", reader),
                            installRef ?: throw Util.missingProperty("installRef", "installRef", reader),
                            deviceInfo ?: throw Util.missingProperty("deviceInfo", "deviceInfo", reader),
                            projectId ?: throw Util.missingProperty("projectId", "projectId", reader),
                            submissionTime,
                            retryCount ?: throw Util.missingProperty("retryCount", "retryCount", reader),
                            null, mask,
                            null)

        }
    }

    /**
     * Writes names in the same order as options, and omits notificationId because it is transient.
     */
    override fun toJson(writer: JsonWriter, value_: LifecycleNotification?) {
        if (value_ == null) {
            // A null value is rejected rather than written as JSON null; callers that need null
            // output must wrap the adapter with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("notificationType")
        notificationTypeAdapter.toJson(writer, value_.notificationType)
        writer.name("appInfo")
        appInfoAdapter.toJson(writer, value_.appInfo)
        writer.name("triggerEvents")
        listOfTriggerEventAdapter.toJson(writer, value_.triggerEvents)
        writer.name("installRef")
        uUIDAdapter.toJson(writer, value_.installRef)
        writer.name("deviceInfo")
        deviceInfoAdapter.toJson(writer, value_.deviceInfo)
        writer.name("projectId")
        uUIDAdapter.toJson(writer, value_.projectId)
        writer.name("submissionTime")
        instantAdapter.toJson(writer, value_.submissionTime)
        writer.name("retryCount")
        intAdapter.toJson(writer, value_.retryCount)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(LifecycleNotification)"
    }
}
