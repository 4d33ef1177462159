/*
 * Reads and writes TempoEventNotification as a JSON object of eight keys, passing each nested
 * value to an adapter fetched once from the supplied Moshi instance. fromJson accepts keys in any
 * order, skips unknown ones, and builds the object only after the closing brace. Every key is
 * required except submissionTime, which falls back to the current time. toJson always writes all
 * eight keys, so a missing submissionTime becomes present after a round trip.
 */
package au.com.melmeren.point.net.engine.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import org.threeten.bp.Instant
import java.util.UUID

class TempoEventNotificationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TempoEventNotification>() {
  /**
   * Position in this list is the index selectName returns, and branches 0 to 7 in fromJson rely on
   * this exact order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("notificationType",
      "appInfo",
      "triggerEvents",
      "installRef",
      "deviceInfo",
      "projectId",
      "submissionTime",
      "triggerChainId")

  private val notificationTypeAdapter: JsonAdapter<NotificationType> = moshi.adapter(NotificationType::class.java, emptySet(), "notificationType")

  private val appInfoAdapter: JsonAdapter<AppInfo> = moshi.adapter(AppInfo::class.java, emptySet(), "appInfo")

  private val listOfTriggerEventAdapter: JsonAdapter<List<TriggerEvent>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, TriggerEvent::class.java), emptySet(), "triggerEvents")

  /**
   * Fetched under the installRef label but also used for projectId and triggerChainId, since all
   * three values are UUIDs.
   */
  private val uUIDAdapter: JsonAdapter<UUID> = moshi.adapter(UUID::class.java, emptySet(), "installRef")

  private val deviceInfoAdapter: JsonAdapter<DeviceInfo> = moshi.adapter(DeviceInfo::class.java, emptySet(), "deviceInfo")

  private val instantAdapter: JsonAdapter<Instant> = moshi.adapter(Instant::class.java, emptySet(), "submissionTime")

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("TempoEventNotification").append(')') }

  /**
   * For input {"projectId":…, "notificationType":…, "extra":1, …} without submissionTime,
   * projectId fills slot 5, notificationType fills slot 0, "extra" is skipped, and submissionTime
   * stays null until the constructor call.
   */
  override fun fromJson(reader: JsonReader): TempoEventNotification {
    var notificationType: NotificationType? = null
    var appInfo: AppInfo? = null
    var triggerEvents: List<TriggerEvent>? = null
    var installRef: UUID? = null
    var deviceInfo: DeviceInfo? = null
    var projectId: UUID? = null
    var submissionTime: Instant? = null
    var triggerChainId: UUID? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          notificationType = notificationTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("notificationType",
              "notificationType", reader)
        }
        1 -> {
          appInfo = appInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appInfo", "appInfo",
              reader)
        }
        2 -> {
          triggerEvents = listOfTriggerEventAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "triggerEvents", "triggerEvents", reader)
        }
        3 -> {
          installRef = uUIDAdapter.fromJson(reader) ?: throw Util.unexpectedNull("installRef",
              "installRef", reader)
        }
        4 -> {
          deviceInfo = deviceInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceInfo",
              "deviceInfo", reader)
        }
        5 -> {
          projectId = uUIDAdapter.fromJson(reader) ?: throw Util.unexpectedNull("projectId",
              "projectId", reader)
        }
        6 -> {
          // submissionTime may be absent but not explicitly null. A JSON null throws
          // unexpectedNull here, while a missing key falls back to Instant.now() below.
          submissionTime = instantAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "submissionTime", "submissionTime", reader)
        }
        7 -> triggerChainId = uUIDAdapter.fromJson(reader) ?: throw Util.unexpectedNull("triggerChainId", "triggerChainId", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Seven fields throw missingProperty when their key was never seen. submissionTime instead
    // takes Instant.now() at the moment of reading, the same value the data class default would
    // give.
    return TempoEventNotification(
        notificationType = notificationType ?: throw Util.missingProperty("notificationType",
            "notificationType", reader),
        appInfo = appInfo ?: throw Util.missingProperty("appInfo", "appInfo", reader),
        triggerEvents = triggerEvents ?:
        throw Util.missingProperty("triggerEvents", "triggerEvents", reader),
        installRef = installRef ?: throw Util.missingProperty("installRef", "installRef", reader),
        deviceInfo = deviceInfo ?: throw Util.missingProperty("deviceInfo", "deviceInfo", reader),
        projectId = projectId ?: throw Util.missingProperty("projectId", "projectId", reader),
        submissionTime = submissionTime ?: Instant.now(),
        triggerChainId = triggerChainId ?: throw Util.missingProperty("triggerChainId",
            "triggerChainId", reader)
    )
  }

  /**
   * Keys are written in declaration order whatever order they were read in, so a round trip can
   * reorder them.
   */
  override fun toJson(writer: JsonWriter, value_: TempoEventNotification?) {
    if (value_ == null) {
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
    // Always written, so a notification read without submissionTime is sent back out carrying the
    // instant it was read.
    instantAdapter.toJson(writer, value_.submissionTime)
    writer.name("triggerChainId")
    uUIDAdapter.toJson(writer, value_.triggerChainId)
    writer.endObject()
  }
}
