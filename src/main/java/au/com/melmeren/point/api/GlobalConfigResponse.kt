/*
 * Holds the global configuration: three required URLs and two optional chat settings.
 */
package au.com.melmeren.point.api

import com.squareup.moshi.JsonClass

/**
 * Moshi's generated adapter for this class is GlobalConfigResponseJsonAdapter.
 */
@JsonClass(generateAdapter = true)
internal data class GlobalConfigResponse(
    val pointApiUrl: String,
    val notificationUrl: String,
    val sdkConfigUrl: String,
    val rezolveChatApiUrl: String?,
    val rezolveChatApiKey: String?
)
