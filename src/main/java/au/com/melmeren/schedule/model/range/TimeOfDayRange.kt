package au.com.melmeren.schedule.model.range

import au.com.melmeren.schedule.model.value.TimeOfDay
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * Represents a range of times
 *
 * @property[start] The beginning of the range.
 * @property[interval] The length of the range.  0 means it represents just one time.
 */
@JsonClass(generateAdapter = true)
class TimeOfDayRange(val start : TimeOfDay, val interval : Double = 0.0) : Serializable {
    val intervalSeconds : Double get() = interval

    private companion object {
        const val SECONDS_PER_DAY = 86400
    }

    /**
     * Utility field computed from [start] and [interval].
     *
     * @return The end of the range, inclusive.
     */
    val end = TimeOfDay(start.toSecondsOfDay() + intervalSeconds)

    /**
     * Checks if a time of day falls within this range.
     *
     * @param[value] The TimeOfDay to check
     * @return True if [value] lies between [start] and [end], inclusive. A range that runs past
     * midnight holds the early hours of the next day too.
     */
    fun contains(value: TimeOfDay) : Boolean {
        // The upper bound is truncated to whole seconds, so start 100 with interval 2.9 gives 102;
        // interval 0 matches only start.
        val before = start.toSecondsOfDay()
        val after = (start.toSecondsOfDay() + intervalSeconds).toInt()
        val value = value.toSecondsOfDay()
        return before <= value && value <= after || value + SECONDS_PER_DAY <= after
    }

    override fun equals(other: Any?): Boolean =
        other is TimeOfDayRange && start == other.start && interval == other.interval

    override fun hashCode(): Int = 31 * start.hashCode() + interval.hashCode()
}
