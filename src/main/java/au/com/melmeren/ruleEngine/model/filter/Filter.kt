/*
 * Serializable base for location filters. evaluate delegates to the subclass's evaluateInternal
 * and stores the result in lastEvaluation. Subclasses such as ProviderFilter read that value to
 * reuse a previous result. The nested enum pairs each filter kind with its JSON name.
 */
package au.com.melmeren.ruleEngine.model.filter

import android.content.Context
import au.com.melmeren.point.net.engine.lufilter.FilteredLocation
import au.com.melmeren.util.id.IdGenerator
import java.io.Serializable

abstract class Filter (
    open val name: String,
    open val description: String = "",
    @Transient open val filterType: String,
    open val id: String = IdGenerator().generate()
) : Serializable {
    /**
     * Stays false until evaluate runs, and is replaced on each call, so it holds the most recent
     * evaluation.
     */
    var lastEvaluation: Boolean = false

    fun evaluate(context: Context?, location: FilteredLocation): Boolean {
        lastEvaluation = evaluateInternal(context, location)
        return lastEvaluation
    }

    abstract fun evaluateInternal(context: Context?, location: FilteredLocation): Boolean

    enum class FilterType(val jsonName: String) {
        FENCE ("fence"),
        COMPOSITE("composite"),
        SPEED ("speed"),
        BEARING("bearing"),
        TIME_OF_DAY_RANGE("timeOfDayRange"),
        CALENDER_DATE_RANGE("calendarDateRange"),
        PERCENTAGE_CROSSED ("percentageCrossed"),
        SEQUENCE("sequence")
    }
}
