/*
 * Shared shape for updates tied to a destination and event time.
 */
package au.com.melmeren.point.net.engine.event

import org.threeten.bp.Instant

interface TempoUpdate {

    val destinationId : String
    val localEventTime: String
    val eventTime: Instant
}
