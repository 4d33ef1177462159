/*
 * Holds a speed magnitude and its accuracy, each defaulting to zero when absent.
 */
package au.com.melmeren.point.net.engine

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Speed(
    val magnitude: Float = 0F,
    val accuracy: Float = 0F
)
