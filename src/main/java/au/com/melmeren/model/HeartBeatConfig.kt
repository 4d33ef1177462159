package au.com.melmeren.model

import com.squareup.moshi.JsonClass

/**
 * When "heartbeatInterval" is absent from the JSON, it takes the default of 21600.
 */
@JsonClass(generateAdapter = true)
internal data class HeartBeatConfig(

    /**
     * the time interval after which a heartbeat request will be made
     */
    val heartbeatInterval: Int = 21600
)
