/*
 * Reading needs a zone or offset in the text, because ZonedDateTime.parse rejects a bare local
 * date-time; writing gives the ISO-8601 UTC form ending in Z.
 */
package au.com.melmeren.point.data

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import org.threeten.bp.Instant
import org.threeten.bp.ZonedDateTime

object InstantAdapter {
    @FromJson
    fun fromJson(value: String): Instant {
        return ZonedDateTime.parse(value).toInstant()
    }

    @ToJson
    fun toJson(instant: Instant): String {
        return instant.toString()
    }
}
