package au.com.melmeren.schedule.model.range

import au.com.melmeren.lang.DateUtils
import com.squareup.moshi.JsonClass
import java.io.Serializable
import java.util.Date

/**
 * Represents a date range
 *
 * @property[start] The beginning of the range
 * @property[interval] The interval length of the range, in seconds
 */
@JsonClass(generateAdapter = true)
class DateRange(val start : Date, val interval : Double) : Serializable {
    /**
     * Alias of interval in seconds. end is start plus interval times 1000 ms, truncated to a Long,
     * so 1.5 gives 1500 ms.
     */
    val intervalSeconds : Double get() = interval

    /**
     * Utility field computed from [start] and [interval].
     *
     * @return The end of the range.
     */
    private val end = Date((intervalSeconds * 1000 + start.time).toLong())

    override fun equals(other: Any?) : Boolean {
        if (this === other) return true
        if (other !is DateRange) return false

        // End is derived from start and interval, so only those two are compared, the interval by
        // exact Double equality.
        if (DateUtils.compare(start, other.start) != 0) return false

        return interval == other.interval
    }

    override fun hashCode(): Int {
        var result = start.hashCode()
        result = 31 * result + interval.hashCode()
        result = 31 * result + end.hashCode()
        return result
    }

    override fun toString() : String {
        return "DateRange(start=$start, interval=$interval)"
    }
}
