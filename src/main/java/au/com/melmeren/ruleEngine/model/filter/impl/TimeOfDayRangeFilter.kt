/*
 * Passes when the time of day of a Date criterion falls inside a TimeOfDayRange. evaluateInternal
 * casts the raw criterion to Date and passes it to matchesTime. matchesTime splits the date into
 * hour, minute and second using a Calendar made at construction, then asks the range whether it
 * contains that time. Moshi serialises the class through the adapter named after it.
 */
package au.com.melmeren.ruleEngine.model.filter.impl

import android.content.Context
import au.com.melmeren.application.model.filter.CriterionKeys
import au.com.melmeren.point.net.engine.lufilter.FilteredLocation
import au.com.melmeren.ruleEngine.model.filter.Filter
import au.com.melmeren.ruleEngine.model.filter.TypedProviderFilter
import au.com.melmeren.schedule.model.range.TimeOfDayRange
import au.com.melmeren.schedule.model.value.TimeOfDay
import au.com.melmeren.util.hash
import com.squareup.moshi.JsonClass
import java.util.Calendar
import java.util.Date

@JsonClass(generateAdapter = true)
class TimeOfDayRangeFilter(val timeOfDayRange: TimeOfDayRange = TimeOfDayRange(TimeOfDay(1, 0, 0), 0.0),
                                    override val filterType: String = Filter.FilterType.TIME_OF_DAY_RANGE.jsonName,
                                    override val criterionProviderKey: String = CriterionKeys.Time.toString())
    : TypedProviderFilter<Any>(filterType, criterionProviderKey) {

    /**
     * Created with the default time zone and locale. Every matchesTime call on this instance
     * reuses it and overwrites its time. Transient keeps it out of serialisation.
     */
    @Transient
    private val calendar = Calendar.getInstance()

    fun matchesTime(context: Context?, criterion: Date, location: FilteredLocation) : Boolean {
        calendar.time = criterion
        // Milliseconds are dropped: 09:15:30.999 becomes TimeOfDay(9, 15, 30).
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        val second = calendar.get(Calendar.SECOND)
        val currentTimeOfDay = TimeOfDay(hour, minute, second)
        return timeOfDayRange.contains(currentTimeOfDay)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimeOfDayRangeFilter) return false
        if (filterType != other.filterType || criterionProviderKey != other.criterionProviderKey) return false

        if (timeOfDayRange != other.timeOfDayRange) return false

        return true
    }

    /**
     * criterionProviderKey is left out of the hash. This still agrees with equals, because filters
     * that are equal also match on every field hashed here.
     */
    override fun hashCode(): Int {
        var result = filterType.hashCode()
        result = 31 * result + timeOfDayRange.hash()
        return result
    }

    /**
     * A criterion that is not a Date throws ClassCastException here.
     */
    override fun evaluateInternal(context: Context?, rawCriterion: Any, location: FilteredLocation): Boolean {
        return matchesTime(context, rawCriterion as Date, location)
    }

    override fun toString(): String {
        return "TimeOfDayRangeFilter(timeOfDayRange=$timeOfDayRange, filterType=$filterType, criterionProviderKey=$criterionProviderKey)"
    }
}
