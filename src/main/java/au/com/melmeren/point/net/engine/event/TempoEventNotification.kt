package au.com.melmeren.point.net.engine.event

import com.squareup.moshi.JsonClass
import org.threeten.bp.Instant
import java.util.UUID

/**
 * Event notification carrying the trigger events of a Tempo trigger chain.
 *
 * @property notificationType The notification type
 * @property appInfo The app information
 * @property triggerEvents The trigger events of this notification
 * @property installRef The installation reference of the SDK
 * @property deviceInfo The phone's device details
 * @property projectId The project identifier
 * @property submissionTime The time the notification is submitted, defaults to now
 * @property triggerChainId The Tempo trigger chain identifier
 */
@JsonClass(generateAdapter = true)
data class TempoEventNotification(
        override val notificationType: NotificationType,
        override val appInfo: AppInfo,
        override val triggerEvents: List<TriggerEvent>,
        override val installRef: UUID,
        override val deviceInfo: DeviceInfo,
        override val projectId: UUID,
        override val submissionTime: Instant = Instant.now(),
        val triggerChainId: UUID
) : EventNotification
