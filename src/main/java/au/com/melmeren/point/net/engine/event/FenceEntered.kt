/*
 * Declares read-only fence-entry data: event instant, local time text, fence id and name.
 */
package au.com.melmeren.point.net.engine.event

import java.util.UUID
import org.threeten.bp.Instant

internal interface FenceEntered {

    val eventTime: Instant
    val localEventTime: String
    val fenceId: UUID
    val fenceName: String
}
