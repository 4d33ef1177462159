package au.com.melmeren.point.net.engine

import android.content.Context
import android.util.Log
import au.com.melmeren.point.PointUtils
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The BrainAI class is responsible for managing chat sessions with the AI.
 * It follows the singleton pattern to ensure a single instance is used throughout the application.
 */
class BrainAI private constructor(private val context: Context) {

    /**
     * Initializers run in declaration order, so this log is written before the properties below
     * are set.
     */
    init {
        Log.d("BrainAI", "BrainAI initialized")
    }

    /**
     * Copy-on-write lets chats be added and removed from other threads while readers iterate over
     * a snapshot. chats returns a separate copy.
     */
    private val chatList = CopyOnWriteArrayList<Chat>()
    private val installRef: String = ServiceManagerWorker.getInstance(context).getUniqueId()
    val chats: List<Chat>
        get() = chatList.toList()

    /**
     * A missing preference becomes "", which createNewChat treats as not set. Both values are read
     * once, so the singleton never sees later changes.
     */
    val apiKey: String = SdkPreferences.getInstance(context).getRezolveChatApiKey() ?: ""
    val apiUrl: String = SdkPreferences.getInstance(context).getRezolveChatUrl() ?: ""
    val chatEndpoint: String = "/bluedot/v1/chat-stream"
    val feedbackEndpoint: String = "/bluedot/v1/response/{response_id}/feedback"

    companion object {
        @Volatile
        private var INSTANCE: BrainAI? = null

        /**
         * Returns the singleton instance of the BrainAI class.
         * If the instance does not exist, it creates a new one.
         * @param context The context to use for the BrainAI instance.
         * @return The singleton instance of the BrainAI class.
         */
        fun getInstance(context: Context): BrainAI {
            // Double-checked locking. @Volatile makes the finished instance visible to other
            // threads, and only the application context is kept.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: BrainAI(context.applicationContext).also {
                    INSTANCE = it
                }
            }
        }

        /**
         * True when [chat] belongs to the session [sessionId].
         */
        @JvmStatic
        fun matchesSessionID(sessionId: String, chat: Chat): Boolean = chat.sessionID == sessionId
    }

    /**
     * Adds a chat object to the chat list.
     * @param chat The chat object to be added.
     */
    fun addChat(chat: Chat) {
        // Duplicates are not checked. getChatWithSessionID returns the first match.
        chatList.add(chat)
    }

    /**
     * Closes a chat session with the given session ID.
     * @param sessionId The ID of the session to be closed.
     */
    fun closeChatWithSessionID(sessionId: String) {
        // Removes every chat with this ID, and does nothing if none match.
        chatList.removeIf { it.sessionID == sessionId }
    }

    /**
     * Creates a new chat object.
     * @return The newly created chat object, or null if the API key or URL is not set.
     */
    fun createNewChat(): Chat? {
        // The key is checked before the URL, so each call broadcasts at most one missing-item
        // error.
        if (apiKey == "") {
            PointUtils.broadcastMissingItemError("Rezolve Chat Apikey", context)
            return null
        }
        if (apiUrl == "") {
            PointUtils.broadcastMissingItemError("Rezolve Chat Url", context)
            return null
        }
        // For example "urn:uuid:123e4567-e89b-12d3-a456-426614174000".
        val sessionID = "urn:uuid:" + UUID.randomUUID().toString()
        val chat = Chat(sessionID, installRef, context = context)
        chatList.add(chat)
        return chat
    }

    /**
     * Gets a chat object with the given session ID.
     * @param sessionId The ID of the session to be retrieved.
     * @return The chat object with the given session ID, or null if it does not exist.
     */
    fun getChatWithSessionID(sessionId: String): Chat? {
        return chatList.firstOrNull { it.sessionID == sessionId }
    }
}
