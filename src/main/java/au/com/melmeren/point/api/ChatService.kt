/*
 * Sends chat requests and feedback to endpoints taken from the BrainAI settings, which are read
 * once when the service is built. streamChat serialises a RequestDto with Gson, posts it, follows
 * one 307 or 308 redirect by resending the body, and returns a lazy Stream with one
 * StreamingResponseDto per response line. A non-200 chat response is broadcast as a ChatAIError
 * through PointUtils, while sendFeedback returns its error to the caller instead. Both requests go
 * through createConnection, which sets the shared headers and connects before the body is written.
 */
package au.com.melmeren.point.api

import android.content.Context
import au.com.melmeren.point.ChatAIError
import au.com.melmeren.point.PointUtils
import au.com.melmeren.point.net.engine.BrainAI
import au.com.melmeren.point.net.engine.Chat
import au.com.melmeren.point.net.engine.ContextLogger
import au.com.melmeren.point.net.engine.FeedbackDto
import au.com.melmeren.point.net.engine.RequestDto
import au.com.melmeren.point.net.engine.ServiceManagerWorker
import au.com.melmeren.point.net.engine.StreamingResponseDto
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.stream.Stream
import kotlin.streams.asStream

internal class ChatService(private val context: Context) {
    /**
     * Read once at construction, so later changes to the worker's settings are not seen by this
     * instance.
     */
    private val brainAi: BrainAI? = ServiceManagerWorker.getInstance(context).getBrainAI()
    private val chatUrl: String = "${brainAi?.apiUrl}${brainAi?.chatEndpoint}"

    /**
     * Throws if no BrainAI was available at construction, because the API key is dereferenced with
     * !!. The connection is opened before returning, so callers write the request body to an
     * already connected connection.
     */
    private fun createConnection(url: URL, method: String = "POST"): HttpURLConnection {
        val connection = url.openConnection() as HttpURLConnection
        ContextLogger(context).log("ChatService createConnection $url")
        connection.requestMethod = method
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept", "application/x-ndjson")
        connection.setRequestProperty("X-API-Key", brainAi!!.apiKey)
        connection.useCaches = false
        connection.doInput = true
        connection.doOutput = true
        connection.instanceFollowRedirects = true
        connection.connectTimeout = 2000
        // The 2000 ms read timeout also applies to each later readLine on the response stream. A
        // gap of more than two seconds between streamed lines raises a timeout while the stream is
        // being consumed.
        connection.readTimeout = 2000
        connection.connect()
        return connection
    }

    fun streamChat(message: RequestDto): Stream<StreamingResponseDto> {
        var jsonMessage = Gson().toJson(message)
        ContextLogger(context).log("ChatService createConnection for Chat $jsonMessage")
        var url: URL?
        var connection = createConnection(URL(chatUrl))
        var outputStream = DataOutputStream(connection.outputStream)
        outputStream.writeBytes(jsonMessage)
        outputStream.flush()
        outputStream.close()
        // Reading responseCode completes the request and waits for the response status.
        ContextLogger(context).log("ChatService responseCode ${connection.responseCode}")
        // Only one redirect hop is handled, and the unchanged body is sent again to the new
        // location. An absolute Location replaces chatUrl entirely.
        if (connection.responseCode == 308 || connection.responseCode == 307) {
            // The Location header is resolved against chatUrl. A relative path
            // such as "/chat" keeps the original host.
            val redirectUrl = connection.getHeaderField("Location")
            val baseUrl = URL(chatUrl)
            val newUrl = URL(baseUrl, redirectUrl).toExternalForm()
            connection.disconnect()
            // create a new connection
            url = URL(newUrl)
            connection = createConnection(url)
            outputStream = DataOutputStream(connection.outputStream)
            outputStream.writeBytes(jsonMessage)
            outputStream.flush()
            outputStream.close()
        }
        ContextLogger(context).log("ChatService after connect url ${connection.responseCode}")
        if (connection.responseCode == 200) {
            val stream = connection.inputStream
            return readStreamingResponses(stream)
        } else {
            ContextLogger(context).log("ChatService error ${connection.responseCode}")
            PointUtils.broadcastError(
                ChatAIError("Chat AI Error ${connection.responseCode}"),
                context
            )
            connection.disconnect()
            // The caller gets an empty stream rather than an exception, and listeners learn of the
            // error only through the broadcast.
            return Stream.empty()
        }
    }

    // Reads one JSON response per line until the stream ends, then closes it.
    private fun readStreamingResponses(stream: InputStream): Stream<StreamingResponseDto> {
        val reader = BufferedReader(InputStreamReader(stream))
        // Lazy: each element reads one line, and the reader and stream close only when the caller
        // consumes to the end. Empty lines are skipped. A line that Gson parses to null also ends
        // the sequence, without those closes.
        return generateSequence {
            var line = reader.readLine()
            while (line != null && line.isBlank()) {
                line = reader.readLine()
            }
            if (line == null) {
                reader.close()
                stream.close()
                null
            } else {
                // Each line must hold one whole JSON object. A malformed line makes Gson throw
                // while the caller consumes the stream.
                Gson().fromJson(line, StreamingResponseDto::class.java)
            }
        }.asStream()
    }

    fun sendFeedback(
        responseId: String,
        feedback: Chat.ChatFeedback,
    ): ChatAIError? {
        // The response id replaces the {response_id} placeholder and the result is appended to
        // apiUrl. For example, endpoint "/feedback/{response_id}" with id "r1" becomes
        // "/feedback/r1".
        val chatFeedbackUrl = "${brainAi?.apiUrl}${
            brainAi?.feedbackEndpoint?.replace(
                "{response_id}",
                responseId
            )
        }"
        val feedbackDto = FeedbackDto(feedback)
        var jsonMessage = Gson().toJson(feedbackDto)
        val connection = createConnection(URL(chatFeedbackUrl), "PATCH")
        val outputStream = DataOutputStream(connection.outputStream)
        outputStream.writeBytes(jsonMessage)
        outputStream.flush()
        outputStream.close()
        // Only 204 counts as success. Any other status, including 200, returns a ChatAIError that
        // carries the code.
        if (connection.responseCode == 204) {
            ContextLogger(context).log("ChatService Feedback response ${connection.responseCode}")
            return null
        }
        ContextLogger(context).log("ChatService error ${connection.responseCode}")
        connection.disconnect()
        return ChatAIError("Chat AI Feedback Error ${connection.responseCode}")
    }
}
