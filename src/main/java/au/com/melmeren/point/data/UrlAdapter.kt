/*
 * Writes a URL as its string form and reads it with URL(String), which throws
 * MalformedURLException on unparsable text.
 */
package au.com.melmeren.point.data

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.net.URL

object UrlAdapter {
    @FromJson
    fun fromJson(stringUrl: String): URL {
        return URL(stringUrl)
    }

    @ToJson
    fun toJson(url: URL): String {
        return url.toString()
    }
}
