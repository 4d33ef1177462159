/*
 * Declares read-only fence-exit data: event times, fence id and name, plus dwell time, distance
 * and required distance.
 */
package au.com.melmeren.point.net.engine.event

import java.util.UUID
import org.threeten.bp.Instant

internal interface FenceExited {

    val eventTime: Instant
    val localEventTime: String
    val fenceId: UUID
    val fenceName: String
    val dwellTime: Long
    val distance: Double
    val distanceRequired: Double
}
