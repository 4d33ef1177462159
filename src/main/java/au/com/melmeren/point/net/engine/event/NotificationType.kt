/*
 * Lists the kinds of notification; Moshi writes each one as the lowercase name given in its @Json
 * annotation.
 */
package au.com.melmeren.point.net.engine.event

import com.squareup.moshi.Json

/**
 * @suppress
 */
enum class NotificationType {
    @Json(name = "entry")
    ENTRY,

    @Json(name = "exit")
    EXIT,

    @Json(name = "tempo")
    TEMPO,

    @Json(name = "lifecycle")
    LIFECYCLE
}
