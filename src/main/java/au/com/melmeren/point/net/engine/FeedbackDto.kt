/*
 * Request body carrying a liked or disliked reaction for chat feedback.
 */
package au.com.melmeren.point.net.engine

import androidx.annotation.Keep

@Keep
internal data class FeedbackDto(
    val reaction_type: Chat.ChatFeedback
)
