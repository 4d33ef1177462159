/*
 * Runs a chat against the StubBackend through a full SdkRun. A message is streamed back as parts,
 * feedback is posted for the response, and the chat is then closed. A project without a chat key
 * gets no chat at all. The SdkRun is kept in run so that tearDown closes it even when an assertion
 * fails.
 */
package au.com.melmeren.point.net.engine

import au.com.melmeren.point.ChatAIError
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.StubBackend
import kotlin.streams.toList

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    private var run: SdkRun? = null

    @After
    fun tearDown() {
        run?.close()
    }

    @Test
    fun chatStreamsAnswerTakesFeedbackAndCloses() {
        val run = SdkRun(StubBackend.TEST_PROJECT).also { run = it }
        val brainAI = ServiceManager.getInstance(run.app).brainAI!!
        val chat = brainAI.createNewChat()!!

        // The stream is collected whole. Its first part carries the context and its last the
        // response id, and the text parts joined in order make the answer.
        val parts = chat.sendMessage("Where can I get a coffee?").toList()

        assertEquals(StreamType.CONTEXT, parts.first().stream_type)
        assertEquals("Flat white", parts.first().contexts.single().title)
        assertEquals(StreamType.RESPONSE_IDENTIFIER, parts.last().stream_type)
        val text = parts.filter { it.stream_type == StreamType.RESPONSE_TEXT }.joinToString("") { it.response }
        assertEquals("You asked: \"Where can I get a coffee?\". I found Flat white.", text)
        val responseId = parts.last().response_id
        val request = run.backend.received("/bluedot/v1/chat-stream").single()
        assertEquals("test-chat-key-7e57", request.headers()["X-API-Key"])
        assertTrue(request.body().contains(chat.sessionID))

        // submitFeedback returns null on success and a ChatAIError for an unknown response id.
        assertNull(chat.submitFeedback(responseId, Chat.ChatFeedback.LIKED))
        assertTrue(run.backend.received("/bluedot/v1/response/$responseId/feedback").single().body().contains("liked"))
        assertTrue(chat.submitFeedback("no-such-response", Chat.ChatFeedback.DISLIKED) is ChatAIError)

        assertEquals(chat, brainAI.getChatWithSessionID(chat.sessionID))
        brainAI.closeChatWithSessionID(chat.sessionID)
        assertNull(brainAI.getChatWithSessionID(chat.sessionID))
        assertTrue(brainAI.chats.isEmpty())
    }

    @Test
    fun withoutChatKeyNoChatIsCreated() {
        val run = SdkRun(StubBackend.NO_CHAT_PROJECT).also { run = it }
        val brainAI = ServiceManager.getInstance(run.app).brainAI!!

        // With an empty apiKey, createNewChat returns null and registers nothing.
        assertEquals("", brainAI.apiKey)
        assertNull(brainAI.createNewChat())
        assertTrue(brainAI.chats.isEmpty())
    }
}
