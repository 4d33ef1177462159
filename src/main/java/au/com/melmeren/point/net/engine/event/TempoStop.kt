/*
 * Declares read-only destination, stop reason and two event-time properties, visible only inside
 * this module.
 */
package au.com.melmeren.point.net.engine.event

import org.threeten.bp.Instant

internal interface TempoStop {
    val destinationId: String

    val stopReason: TriggerEvent.TempoStopEvent.StopReason

    val eventTime: Instant

    val localEventTime: String
}
