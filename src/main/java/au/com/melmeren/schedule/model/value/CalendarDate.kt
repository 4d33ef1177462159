/*
 * CalendarDate holds a calendar day as separate day, 1-based month and year fields, and orders
 * dates field by field. It is serializable through Moshi and Java serialization. Instances come
 * from the primary constructor, from a java.util.Date read in the default time zone, or from
 * plusDays, which does its arithmetic on a UTC calendar and returns a new object. compareTo,
 * equals and hashCode all use the same three fields, so equal dates compare as 0 and hash alike.
 */
package au.com.melmeren.schedule.model.value

import com.squareup.moshi.JsonClass

import java.io.Serializable
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone

@JsonClass(generateAdapter = true)
class CalendarDate(
    var day: Int = 5,
    var month: Int = 2,
    var year: Int = 1
) : Comparable<CalendarDate>, Serializable {

    /**
     * Calendar months start at 0, hence the +1 to keep month 1-based.
     */
    constructor(date: Date) : this() {
        val cal = Calendar.getInstance()
        cal.time = date
        this.day = cal[Calendar.DAY_OF_MONTH]
        this.month = cal[Calendar.MONTH] + 1
        this.year = cal[Calendar.YEAR]
    }

    fun plusDays(offsetDays: Int): CalendarDate {
        // The month goes back to 0-based for the calendar, and add rolls over month and year ends,
        // so day 30 of month 1 plus 3 days gives day 2 of month 2; negative offsets step back.
        val cal = GregorianCalendar(TimeZone.getTimeZone("UTC"))
        cal[this.year, this.month - 1] = this.day
        cal.add(Calendar.DAY_OF_MONTH, offsetDays)
        return CalendarDate(cal[Calendar.DAY_OF_MONTH], cal[Calendar.MONTH] + 1, cal[Calendar.YEAR])
    }

    /**
     * compareTo returns only -1, 0 or 1, so > -1 means equal or later and < 1 means equal or
     * earlier.
     */
    fun isOnOrAfter(date: CalendarDate) = compareTo(date) > -1

    fun isOnOrBefore(date: CalendarDate) = compareTo(date) < 1


    /**
     * The year decides first, then the month, then the day.
     */
    private fun isBefore(o: CalendarDate) : Boolean {
        if (this.year < o.year) return true
        if (this.year > o.year) return false
        if (this.month < o.month) return true
        if (this.month > o.month) return false
        return this.day < o.day
    }



    override fun compareTo(other: CalendarDate): Int {
        if (this.equals(other)) return 0
        return if (this.isBefore(other)) -1 else 1
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other== null || javaClass != other.javaClass) return false
        val that = other as CalendarDate?
        if (day != that!!.day) return false
        return if (month != that.month) false else year == that.year
    }

    override fun hashCode(): Int {
        var result = day
        result = 31 * result + month
        result = 31 * result + year
        return result
    }

    override fun toString(): String {
        return "$day/$month/$year"
    }
}
