/*
 * Holds one streamed response; only stream_type lacks a default and must be passed.
 */
package au.com.melmeren.point.net.engine

import androidx.annotation.Keep

@Keep
data class StreamingResponseDto(
    val response: String = "",
    val response_id: String = "",
    val contexts: List<BDStreamingResponseDtoContext> = listOf(),
    val stream_type: StreamType
)
