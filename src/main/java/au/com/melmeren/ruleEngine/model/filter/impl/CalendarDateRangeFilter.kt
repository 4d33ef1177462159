/*
 * Matches a Date criterion by asking the configured CalendarDateRange whether it contains that
 * date. Equality compares filterType and criterionProviderKey directly and compares the range with
 * DeepEquality, while the hash combines only filterType and the range's hash.
 */
package au.com.melmeren.ruleEngine.model.filter.impl

import android.content.Context

import au.com.melmeren.application.model.filter.CriterionKeys
import au.com.melmeren.lang.DeepEquality
import au.com.melmeren.point.net.engine.lufilter.FilteredLocation
import au.com.melmeren.ruleEngine.model.filter.Filter
import au.com.melmeren.ruleEngine.model.filter.TypedProviderFilter
import au.com.melmeren.schedule.model.range.CalendarDateRange
import au.com.melmeren.schedule.model.value.CalendarDate
import au.com.melmeren.util.HashHelper

import com.squareup.moshi.JsonClass

import java.util.Date

@JsonClass(generateAdapter = true)
class CalendarDateRangeFilter(
    var calendarDateRange: CalendarDateRange = CalendarDateRange(CalendarDate(), 1),
    override val filterType: String = Filter.FilterType.CALENDER_DATE_RANGE.jsonName,
    override val criterionProviderKey: String = CriterionKeys.Time.toString()
) : TypedProviderFilter<Date>(filterType, criterionProviderKey) {

    /**
     * The result depends only on the criterion date; context and location play no part in it.
     */
    internal fun matchesDate(context: Context?, criterion: Date, location: FilteredLocation): Boolean = calendarDateRange.contains(criterion)

    override fun evaluateInternal(context: Context?, criterion: Date, location: FilteredLocation): Boolean =
        matchesDate(context, criterion, location)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CalendarDateRangeFilter) return false
        if (filterType != other.filterType || criterionProviderKey != other.criterionProviderKey) return false
        // The range is compared deeply rather than by reference, so two filters built from
        // separately created but equal ranges are equal.
        return DeepEquality.deepEquals(calendarDateRange, other.calendarDateRange)
    }

    /**
     * criterionProviderKey is compared in equals but not mixed into this hash.
     */
    override fun hashCode(): Int = filterType.hashCode() * 31 + HashHelper.hashOf(calendarDateRange)
}
