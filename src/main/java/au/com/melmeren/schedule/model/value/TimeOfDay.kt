/*
 * TimeOfDay holds an hour, minute and second, wrapping each into its clock range on construction,
 * and converts to and from a count of seconds since midnight. Its fields change only inside the
 * constructors, and equality and hashing use all three.
 */
package au.com.melmeren.schedule.model.value

import au.com.melmeren.lang.exception.NotSupportedException

import com.squareup.moshi.JsonClass

import kotlin.math.floor

@JsonClass(generateAdapter = true)
class TimeOfDay(
    hour: Int = 0,
    minute: Int = 0,
    seconds: Int = 0
) : Comparable<TimeOfDay> {
    /**
     * Kotlin % keeps the sign, so 25 becomes 1 but -1 stays -1.
     */
    var hour: Int = hour % 24
        private set
    var minute: Int = minute % 60
        private set
    var seconds: Int = seconds % 60
        private set

    /**
     * The fraction is dropped, so 45296.7 gives hour 12, minute 2096 / 60 = 34 and seconds 56.
     */
    constructor(secondsOfDay: Double) : this() {
        this.hour = (floor(secondsOfDay / 3600).toInt()) % 24
        this.minute = ((secondsOfDay.toInt() % 3600) / 60)
        this.seconds = secondsOfDay.toInt() % 60
    }

    // Ordering of times of day is not supported
    override fun compareTo(other: TimeOfDay): Int {
        throw NotSupportedException()
    }

    /**
     * Reverses the split: 12 * 3600 + 34 * 60 + 56 = 45296.
     */
    fun toSecondsOfDay(): Int {
        return ((this.hour * 3600) + (this.minute * 60) + this.seconds)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimeOfDay) return false
        if (hour != other.hour) return false
        if (minute != other.minute) return false
        return seconds == other.seconds
    }

    override fun hashCode(): Int {
        var result = hour
        result = 31 * result + minute
        result = 31 * result + seconds
        return result
    }


}
