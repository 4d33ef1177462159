package au.com.melmeren.point.model

import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

/**
 * No zone or offset in the pattern, so the text depends on the device's default zone and drops
 * sub-millisecond precision.
 */
private val localEventDateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS")

/**
 * Formats this instant as a local date-time string in the system default zone.
 */
internal fun Instant.toLocalEventTimeString() : String =
        LocalDateTime.ofInstant(this, ZoneId.systemDefault()).format(localEventDateTimeFormatter)
