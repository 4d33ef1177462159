package au.com.melmeren.point.net.engine

import android.content.Context

import au.com.melmeren.point.ChatAIError
import au.com.melmeren.point.PointUtils
import au.com.melmeren.point.api.ChatService

import com.google.gson.annotations.SerializedName

import java.util.stream.Stream

import logging.logWithDefaults

/**
* Represents a chat session used for communication between the SDK and the user in the chat-based UI.
*
* The chat-based UI uses a [Chat] object to handle communication with the chat backend,
* including sending messages, and submitting feedback.
*
* **Important:** Each [Chat] object is tied to the context, sessionID and userID that was supplied when it was created.
* To update the user within a given context and session, set [userID].
*
* @property sessionID Unique identifier for this chat session within the context.
* @property userID Unique identifier for the user within the context.
* @property language The language to be used for the chat.
*
* @constructor Constructs a chat instance.
*
* @param sessionID Unique identifier for this chat session.
* @param userID Unique identifier for this user within the context.
* @param language The language to be used for the chat. Defaults to English when nothing is passed in. The language
* name must be specified in full, without any special characters, matching the format of the following example.
* e.g. "French", "Spanish".
* @param context Application context.
*/
data class Chat(val sessionID: String, var userID: String = "", var language: String = "English", private val context: Context) {

    /**
     * Represents the valid values for feedback that can be submitted.
     */
    enum class ChatFeedback {
        /**
         * These strings are the JSON values Gson writes for feedback, so renaming the constants
         * keeps the payload the same but editing these strings changes it.
         */
        @SerializedName("liked")
        LIKED,
        @SerializedName("disliked")
        DISLIKED
    }

    /**
     * Declared in the class body, so it is left out of the generated equals, hashCode and copy.
     */
    private var api = ChatService(context)

    /**
     * Sends a message to the AI.
     *
     * @param message The chat message to send to the AI.
     * @return The streamed responses, or an empty stream if sending failed.
     */
    fun sendMessage(message: String): Stream<StreamingResponseDto> =
        try {
            // Built on every call, so changes to userID or language apply from the next message
            // on.
            val request = RequestDto(userID, sessionID, message, language)
            api.streamChat(request)
        } catch(e: Exception) {
            // Any failure is logged and broadcast, and then swallowed, so callers only see an
            // empty stream.
            ContextLogger(context).logWithDefaults("ChatService sendMessage Exception $e")
            PointUtils.broadcastError(ChatAIError("Chat AI Error ${e.localizedMessage}"), context)

            Stream.empty()
        }

    /**
     * Submits feedback once a response from the AI has been received.
     *
     * @param responseId Unique identifier of the response.
     * @param feedback Feedback value to be submitted.
     * @return Error of type [ChatAIError] if submitting feedback was unsuccessful.
     */
    fun submitFeedback(responseId: String, feedback: ChatFeedback): ChatAIError? =
        try {
            // Exceptions are returned as a ChatAIError rather than thrown, so null means no error.
            api.sendFeedback(responseId, feedback)
        } catch(e: Exception) {
            ContextLogger(context).logWithDefaults("ChatService submitFeedback $e")
            ChatAIError("Chat AI Exception occurred during submitFeedback ${e.localizedMessage}")
        }

    override fun toString(): String =
        "Chat(" +
                "sessionID=$sessionID, " +
                "userID=$userID, " +
                "language=$language, " +
                "context=$context" +
                ")"
}
