package au.com.melmeren.schedule.model.range

import au.com.melmeren.schedule.model.value.CalendarDate
import com.squareup.moshi.JsonClass
import java.io.Serializable
import java.util.Date

/**
 * Represents a range of dates made up of whole days
 *
 * @property[start] The beginning of the range, inclusive
 * @property[interval] Interval length of the range, in whole days
 */
@JsonClass(generateAdapter = true)
class CalendarDateRange(val start : CalendarDate, val interval : Int = 1) : Serializable {

    /**
     * Utility field computed from [start] and [interval].
     *
     * @return The end of the range, inclusive.
     */
    val end = start.plusDays(interval - 1)

    /**
     * Checks if an [CalendarDate] is within [start] and [end] inclusive.
     *
     * @param[date] The [CalendarDate] to check.
     * @return True if it lies within [start] and [end], inclusive.
     * Otherwise, false.
     */
    fun contains(date: CalendarDate) : Boolean = date.isOnOrAfter(start) && date.isOnOrBefore(end)

    /**
     * Checks if a [Date] is within [start] and [end] inclusive.
     *
     * @param[date] The [Date] to check.
     * @return True if it lies within [start] and [end], inclusive.
     * Otherwise, false.
     */
    fun contains(date: Date) : Boolean = contains(CalendarDate(date))

    /**
     * Ranges are equal when start and end fall on the same days; interval is not compared because
     * end is start plus interval minus one, so an interval of 1 gives end equal to start.
     */
    override fun equals(other: Any?) : Boolean {
        if (this === other) return true
        if (other !is CalendarDateRange) return false

        if (start.compareTo(other.start) != 0) return false
        if (end.compareTo(other.end) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        var result = start.hashCode()
        // Interval and the derived end are both mixed in, so ranges that are equal by start and
        // end hash alike.
        result = 31 * result + interval
        result = 31 * result + end.hashCode()
        return result
    }

    override fun toString() : String {
        // Prints day\month\year pairs around the interval, as (d\m\y)--[n]->(d\m\y).
        return "(${start.day}\\${start.month}\\${start.year})--[$interval]->(${end.day}\\${end.month}\\${end.year})"
    }
}
