/*
 * Converts a TriggerEventNotification to and from a JSON object with ten named properties, passing
 * each property's value to a Moshi adapter that is looked up once when this adapter is built.
 * fromJson matches keys against a fixed Options table and collects the values into locals. It uses
 * a bitmask to track whether submissionTime was read, then builds the object either through the
 * ordinary constructor or through a defaults constructor found by reflection and cached in a
 * volatile field. toJson writes every property in the same fixed order, so its output always holds
 * all ten keys. The Moshi instance passed in must be able to supply each delegate adapter.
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

class TriggerEventNotificationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TriggerEventNotification>() {

    /**
     * Order matters: selectName returns the position of the matched key in this list, and the when
     * branches in fromJson expect 0 to be notificationType through 9 to be retryCount. Reordering
     * this list without changing the branches would send values to the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "notificationType",
        "appInfo",
        "triggerEvents",
        "installRef",
        "projectId",
        "deviceInfo",
        "submissionTime",
        "triggerChainId",
        "zoneInfo",
        "retryCount"
    )

    private val notificationTypeAdapter: JsonAdapter<NotificationType> =
        moshi.adapter(NotificationType::class.java, emptySet(), "notificationType")

    private val appInfoAdapter: JsonAdapter<AppInfo> =
        moshi.adapter(AppInfo::class.java, emptySet(), "appInfo")

    private val listOfTriggerEventAdapter: JsonAdapter<List<TriggerEvent>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                TriggerEvent::class.java
            ), emptySet(), "triggerEvents"
        )

    /**
     * One UUID adapter is reused for installRef, projectId and triggerChainId, both when reading
     * and when writing.
     */
    private val uUIDAdapter: JsonAdapter<UUID> =
        moshi.adapter(UUID::class.java, emptySet(), "installRef")

    private val deviceInfoAdapter: JsonAdapter<DeviceInfo> =
        moshi.adapter(DeviceInfo::class.java, emptySet(), "deviceInfo")

    private val instantAdapter: JsonAdapter<Instant> =
        moshi.adapter(Instant::class.java, emptySet(), "submissionTime")

    private val notificationZoneInfoAdapter: JsonAdapter<NotificationZoneInfo> =
        moshi.adapter(NotificationZoneInfo::class.java, emptySet(), "zoneInfo")

    /**
     * Looked up for the primitive int type; a JSON null for retryCount is turned into an error by
     * the check in fromJson, so the field never ends up null.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "retryCount")

    /**
     * Caches the defaults constructor that fromJson finds by reflection. It is volatile so that a
     * value stored by one thread is seen by others; if two threads race on the first lookup, each
     * stores an equivalent constructor.
     */
    @Volatile
    private var constructorRef: Constructor<TriggerEventNotification>? = null

    /**
     * Reads one JSON object. Each property that is present must be non-null, and every property
     * except submissionTime must appear; an absent submissionTime takes the class's own default.
     */
    override fun fromJson(reader: JsonReader): TriggerEventNotification {
        var notificationType: NotificationType? = null
        var appInfo: AppInfo? = null
        var triggerEvents: List<TriggerEvent>? = null
        var installRef: UUID? = null
        var projectId: UUID? = null
        var deviceInfo: DeviceInfo? = null
        var submissionTime: Instant? = null
        var triggerChainId: UUID? = null
        var zoneInfo: NotificationZoneInfo? = null
        var retryCount: Int? = null
        // Bit i stands for constructor parameter i. Starting at -1, with all bits set, marks every
        // parameter that has a default as not supplied until its key is read.
        var mask0 = -1
        reader.beginObject()
        // If a key appears twice, the later value overwrites the earlier one.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // A key not in options, such as an extra "version" field, is consumed together
                    // with its value and ignored, so unknown properties never cause a failure.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null is rejected here by throwing the exception that
                    // unexpectedNull builds. This is separate from a property being absent, which
                    // is only caught after the object ends.
                    notificationType = notificationTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "notificationType",
                        "notificationType",
                        reader
                    )
                }
                1 -> {
                    appInfo = appInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "appInfo",
                        "appInfo",
                        reader
                    )
                }
                2 -> {
                    // A null list is rejected here; whether null elements inside the list are
                    // accepted depends on the TriggerEvent adapter that Moshi supplies.
                    triggerEvents = listOfTriggerEventAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "triggerEvents",
                        "triggerEvents",
                        reader
                    )
                }
                3 -> {
                    installRef = uUIDAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "installRef",
                        "installRef",
                        reader
                    )
                }
                4 -> {
                    projectId = uUIDAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "projectId",
                        "projectId",
                        reader
                    )
                }
                5 -> {
                    deviceInfo = deviceInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "deviceInfo",
                        "deviceInfo",
                        reader
                    )
                }
                6 -> {
                    submissionTime = instantAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "submissionTime",
                        "submissionTime",
                        reader
                    )
                    // submissionTime is constructor parameter 6, so clearing bit 0x40 records that
                    // it was supplied: -1 and 0xffffffbf gives 0xffffffbf.
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    triggerChainId =
                        uUIDAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "triggerChainId",
                            "triggerChainId",
                            reader
                        )
                }
                8 -> {
                    zoneInfo = notificationZoneInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "zoneInfo",
                        "zoneInfo",
                        reader
                    )
                }
                9 -> {
                    retryCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "retryCount",
                        "retryCount",
                        reader
                    )
                }
            }
        }
        reader.endObject()
        // Equality holds exactly when submissionTime was read. A payload without it leaves mask0
        // at -1, which fails this test and takes the reflective branch. In this branch the cast of
        // submissionTime cannot fail, because bit 6 is cleared only after a non-null value is
        // stored.
        if (mask0 == 0xffffffbf.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return TriggerEventNotification(
                notificationType = notificationType ?: throw Util.missingProperty(
                    "notificationType",
                    "notificationType",
                    reader
                ),
                appInfo = appInfo ?: throw Util.missingProperty("appInfo", "appInfo", reader),
                triggerEvents = triggerEvents ?: throw Util.missingProperty(
                    "triggerEvents",
                    "triggerEvents",
                    reader
                ),
                installRef = installRef ?: throw Util.missingProperty(
                    "installRef",
                    "installRef",
                    reader
                ),
                projectId = projectId ?: throw Util.missingProperty(
                    "projectId",
                    "projectId",
                    reader
                ),
                deviceInfo = deviceInfo ?: throw Util.missingProperty(
                    "deviceInfo",
                    "deviceInfo",
                    reader
                ),
                submissionTime = submissionTime as Instant,
                triggerChainId = triggerChainId ?: throw Util.missingProperty(
                    "triggerChainId",
                    "triggerChainId",
                    reader
                ),
                zoneInfo = zoneInfo ?: throw Util.missingProperty("zoneInfo", "zoneInfo", reader),
                retryCount = retryCount ?: throw Util.missingProperty("retryCount", "retryCount",
                    reader
                )
            )
        } else {
            // We have to use the constructor and provide default values
            val localConstructor: Constructor<TriggerEventNotification> =
                this.constructorRef ?: TriggerEventNotification::class.java.getDeclaredConstructor(
                    NotificationType::class.java,
                    AppInfo::class.java,
                    List::class.java,
                    UUID::class.java,
                    UUID::class.java,
                    DeviceInfo::class.java,
                    Instant::class.java,
                    UUID::class.java,
                    NotificationZoneInfo::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also {
                    // Stored only after a successful lookup, so later calls skip reflection.
                    this.constructorRef = it
                }
            // Arguments follow the parameter order, then retryCount, then mask0, then a null for
            // the marker parameter. An absent submissionTime is passed as null with bit 6 still
            // set, so the constructor uses its default instead. Required properties that are
            // absent still throw missingProperty before the call is made.
            return localConstructor.newInstance(
                notificationType ?: throw Util.missingProperty(
                    "notificationType",
                    "notificationType",
                    reader
                ),
                appInfo ?: throw Util.missingProperty("appInfo", "appInfo", reader),
                triggerEvents ?: throw Util.missingProperty(
                    "triggerEvents",
                    "triggerEvents",
                    reader
                ),
                installRef ?: throw Util.missingProperty("installRef", "installRef", reader),
                projectId ?: throw Util.missingProperty("projectId", "projectId", reader),
                deviceInfo ?: throw Util.missingProperty("deviceInfo", "deviceInfo", reader),
                submissionTime,
                triggerChainId ?: throw Util.missingProperty(
                    "triggerChainId",
                    "triggerChainId",
                    reader
                ),
                zoneInfo ?: throw Util.missingProperty("zoneInfo", "zoneInfo", reader),
                retryCount ?: throw Util.missingProperty("retryCount", "retryCount", reader),
                mask0,
                null
            )
        }
    }

    /**
     * Writes every property unconditionally, including submissionTime, so output from this method
     * read back through fromJson always takes the direct constructor branch.
     */
    override fun toJson(writer: JsonWriter, value: TriggerEventNotification?) {
        // A null top-level value is refused; callers who need to write null must wrap this adapter
        // with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("notificationType")
        notificationTypeAdapter.toJson(writer, value.notificationType)
        writer.name("appInfo")
        appInfoAdapter.toJson(writer, value.appInfo)
        writer.name("triggerEvents")
        listOfTriggerEventAdapter.toJson(writer, value.triggerEvents)
        writer.name("installRef")
        uUIDAdapter.toJson(writer, value.installRef)
        writer.name("projectId")
        uUIDAdapter.toJson(writer, value.projectId)
        writer.name("deviceInfo")
        deviceInfoAdapter.toJson(writer, value.deviceInfo)
        writer.name("submissionTime")
        instantAdapter.toJson(writer, value.submissionTime)
        writer.name("triggerChainId")
        uUIDAdapter.toJson(writer, value.triggerChainId)
        writer.name("zoneInfo")
        notificationZoneInfoAdapter.toJson(writer, value.zoneInfo)
        writer.name("retryCount")
        intAdapter.toJson(writer, value.retryCount)
        writer.endObject()
    }

    /**
     * Returns a fixed label naming the target type, not the adapter's fields or state.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(TriggerEventNotification)"
    }
}
