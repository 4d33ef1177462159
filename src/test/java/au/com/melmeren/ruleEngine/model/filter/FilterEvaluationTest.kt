/*
 * Checks that the rule engine's provider filters accept or reject the criterion values they are
 * given, and that AND and OR composites combine their children. The results extension installs a
 * provider returning whatever value is current and evaluates once per value, so one filter is
 * tried against several values.
 */
package au.com.melmeren.ruleEngine.model.filter

import au.com.melmeren.application.model.filter.CriterionKeys
import au.com.melmeren.point.net.engine.lufilter.FilteredLocation
import au.com.melmeren.ruleEngine.model.filter.impl.BearingFilter
import au.com.melmeren.ruleEngine.model.filter.impl.CalendarDateRangeFilter
import au.com.melmeren.ruleEngine.model.filter.impl.CompositeFilter
import au.com.melmeren.ruleEngine.model.filter.impl.SpeedFilter
import au.com.melmeren.ruleEngine.model.filter.impl.TimeOfDayRangeFilter
import au.com.melmeren.schedule.model.range.CalendarDateRange
import au.com.melmeren.schedule.model.range.TimeOfDayRange
import au.com.melmeren.schedule.model.value.CalendarDate
import au.com.melmeren.schedule.model.value.TimeOfDay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Calendar
import java.util.Date

class FilterEvaluationTest {
    private val location = FilteredLocation(0L, -37.8136, 144.9631, 5f, "test")

    /** Evaluates the filter against each criterion in turn, as the rule engine's provider gives them. */
    private fun <T> ProviderFilter<T>.results(key: CriterionKeys, vararg criteria: Any): List<Boolean> {
        // Captured by the provider lambda, which reads it on each evaluate, so assigning it before
        // each call feeds that value in.
        var current: Any? = null
        setCriterionProvider(key.toString()) { current }
        return criteria.map { current = it; evaluate(null, location) }
    }

    /**
     * Months are given 1-based and shifted for Calendar, clear() zeroes the seconds and
     * milliseconds, and the default time zone applies.
     */
    private fun date(year: Int, month: Int, day: Int, hour: Int = 12, minute: Int = 0): Date =
        Calendar.getInstance().apply { clear(); set(year, month - 1, day, hour, minute) }.time

    @Test
    fun timeOfDayRangeIncludingOneThatRunsPastMidnight() {
        val morning = TimeOfDayRangeFilter(TimeOfDayRange(TimeOfDay(9, 0, 0), 3600.0))
        // 09:00 plus 3 600 s runs to 10:00, so 09:30 is in and 11:00 is out.
        assertEquals(listOf(true, false), morning.results(CriterionKeys.Time, date(2026, 12, 17, 9, 30), date(2026, 12, 17, 11, 0)))

        val night = TimeOfDayRangeFilter(TimeOfDayRange(TimeOfDay(23, 0, 0), 7200.0))
        // 23:00 plus 7 200 s runs to 01:00 the next day, so 00:30 is in and 02:30 is out.
        assertEquals(listOf(true, false), night.results(CriterionKeys.Time, date(2026, 12, 18, 0, 30), date(2026, 12, 18, 2, 30)))
    }

    @Test
    fun calendarDateRange() {
        val filter = CalendarDateRangeFilter(CalendarDateRange(CalendarDate(17, 12, 2026), 2))
        // The range covers two days from the start, so the next day is in and the day after that
        // is out.
        assertEquals(listOf(true, false), filter.results(CriterionKeys.Time, date(2026, 12, 18), date(2026, 12, 19)))
    }

    @Test
    fun speedAndBearing() {
        assertEquals(listOf(true, false), SpeedFilter(maximumSpeed = 10.0, minimumSpeed = 1.5).results(CriterionKeys.Speed, 5.0, 12.0))
        // Speed 5 lies within 1.5 to 10 and 12 lies above it; bearing 5 passes and 20 fails for
        // 350 and 10, so the accepted bearings run across north.
        assertEquals(listOf(true, false), BearingFilter(350.0, 10.0).results(CriterionKeys.Bearing, 5.0, 20.0))
    }

    @Test
    fun compositeCombinesItsChildren() {
        var speed: Any? = 5.0
        val slow = SpeedFilter(maximumSpeed = 10.0).apply { setCriterionProvider("Speed") { speed } }
        val north = BearingFilter(350.0, 10.0).apply { setCriterionProvider("Bearing") { 5.0 } }
        val both = CompositeFilter(CompositeFilter.Operator.AND, filters = mutableListOf(slow, north))
        val either = CompositeFilter(CompositeFilter.Operator.OR, filters = mutableListOf(slow, north))

        assertTrue(both.evaluate(null, location))
        speed = 12.0
        // speed is read through the provider on each evaluate, so changing it here flips the AND,
        // while the OR still passes on bearing.
        assertFalse(both.evaluate(null, location))
        assertTrue(either.evaluate(null, location))
    }

    @Test
    fun equalRangeFiltersAreEqual() {
        // A fresh instance on each call, so the asserts check equality by value, not identity.
        val range = { TimeOfDayRangeFilter(TimeOfDayRange(TimeOfDay(9, 0, 0), 60.0)) }
        assertEquals(range(), range())
        assertEquals(range().hashCode(), range().hashCode())
    }
}
