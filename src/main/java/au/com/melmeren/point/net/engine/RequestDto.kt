package au.com.melmeren.point.net.engine

import androidx.annotation.Keep

/**
 * The chat-stream request body; Gson writes the property names as they are.
 */
@Keep
internal data class RequestDto(
    val user_id: String,
    val session_id: String,
    val message: String,
    val language: String
)
