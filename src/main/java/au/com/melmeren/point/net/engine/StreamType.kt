/*
 * Names three stream kinds that Gson writes and reads as the strings "1", "2" and "3" instead of
 * their names.
 */
package au.com.melmeren.point.net.engine

import com.google.gson.annotations.SerializedName

enum class StreamType(private val value: Int) {
    @SerializedName("1")
    CONTEXT(1),
    @SerializedName("2")
    RESPONSE_TEXT(2),
    @SerializedName("3")
    RESPONSE_IDENTIFIER(3)
}
