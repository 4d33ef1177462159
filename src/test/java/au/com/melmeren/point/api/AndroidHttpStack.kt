/*
 * Routes every http and https URL opened in the JVM through OkHttp. Each connection buffers its
 * request body in memory, copies its request properties when it connects, and runs the call the
 * first time a response value is asked for. That response is kept and reused for every later read
 * on the same connection.
 */
package au.com.melmeren.point.api

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLStreamHandler
import java.util.concurrent.TimeUnit

/**
 * The host's HTTP stack for runs on the JVM. Android's HttpURLConnection (OkHttp inside) accepts
 * PATCH, which the SDK's chat feedback sends; the JVM's refuses it. [install] makes http and https
 * URLs open connections that OkHttp runs, as on Android.
 */
object AndroidHttpStack {
    private val client = OkHttpClient()

    /** Once per JVM (URL takes one factory); the mark is a system property, as Robolectric's
     *  sandboxes each load this class anew. */
    @JvmStatic
    fun install() {
        synchronized(URL::class.java) {
            // setURLStreamHandlerFactory throws when called a second time in the JVM, so the
            // property check must come first.
            if (System.getProperty("androidHttpStack") != null) return
            // Returning null for other protocols leaves the JVM's default handlers in place.
            URL.setURLStreamHandlerFactory { protocol ->
                if (protocol == "http" || protocol == "https") Handler else null
            }
            System.setProperty("androidHttpStack", "okhttp")
        }
    }

    private object Handler : URLStreamHandler() {
        override fun openConnection(url: URL) = OkHttpConnection(url)
    }

    private class OkHttpConnection(url: URL) : HttpURLConnection(url) {
        private val body = ByteArrayOutputStream()
        private var headers: Map<String, List<String>> = emptyMap()
        private var response: Response? = null

        /**
         * HttpURLConnection's own setter rejects methods it doesn't know, such as PATCH; this one
         * keeps any string.
         */
        override fun setRequestMethod(method: String) {
            this.method = method
        }

        override fun connect() {
            if (!connected) {
                // Copied at connect because requestProperties can't be read once connected;
                // properties set after this aren't sent.
                headers = requestProperties
                connected = true
            }
        }

        override fun getOutputStream(): OutputStream = body.also { connect() }

        override fun getResponseCode() = response().code

        override fun getResponseMessage() = response().message

        override fun getHeaderField(name: String?) = name?.let { response().header(it) }

        /**
         * As with the JVM's connection, a code of 400 or above makes this throw
         * FileNotFoundException, and the body is read from getErrorStream instead.
         */
        override fun getInputStream(): InputStream = response().let {
            if (it.code >= 400) throw FileNotFoundException(url.toString()) else it.body!!.byteStream()
        }

        override fun getErrorStream(): InputStream? = response?.takeIf { it.code >= 400 }?.body?.byteStream()

        override fun disconnect() {
            response?.close()
        }

        override fun usingProxy() = false

        /**
         * GET and HEAD send no body, as OkHttp refuses one for them; other methods send the
         * buffer, even when empty, typed by the first Content-Type value.
         */
        private fun response(): Response = response ?: run {
            connect()
            val requestBody = if (method == "GET" || method == "HEAD") null
            else body.toByteArray().toRequestBody(headers["Content-Type"]?.firstOrNull()?.toMediaTypeOrNull())
            val request = Request.Builder().url(url).method(method, requestBody)
            headers.forEach { (name, values) -> values.forEach { request.addHeader(name, it) } }
            // A per-call copy of the shared client takes this connection's timeouts and redirect
            // setting; 0 means no timeout to both APIs. If execute throws, response stays null and
            // the next read tries again.
            client.newBuilder()
                .connectTimeout(connectTimeout.toLong(), TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout.toLong(), TimeUnit.MILLISECONDS)
                .followRedirects(instanceFollowRedirects)
                .build().newCall(request.build()).execute().also { response = it }
        }
    }
}
