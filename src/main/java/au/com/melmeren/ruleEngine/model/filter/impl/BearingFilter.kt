package au.com.melmeren.ruleEngine.model.filter.impl

import android.content.Context

import au.com.melmeren.application.model.filter.CriterionKeys
import au.com.melmeren.point.net.engine.lufilter.FilteredLocation
import au.com.melmeren.ruleEngine.model.filter.Filter
import au.com.melmeren.ruleEngine.model.filter.ProviderFilter

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BearingFilter(
    var fromAngle: Double = 0.0,
    val toAngle: Double = 0.0,
    override val filterType: String = Filter.FilterType.BEARING.jsonName,
    override val criterionProviderKey: String = CriterionKeys.Bearing.toString()
) : ProviderFilter<Double>(filterType = filterType, criterionProviderKey = criterionProviderKey) {

    companion object {

        // Full circle in degrees.
        private const val ANGLE_MAX = 360F
    }

    /**
     *
     * @param angle the angle
     * @param startAngle start angle
     * @param endAngle end angle
     * @return returns true if angle is in the arc between start and end angle.
     */
    private fun isWithinArc(angle: Double, startAngle: Double, endAngle: Double): Boolean {

        // Offsets of both arc ends from the angle. Only one 360 shift is applied below, so inputs
        // are expected to lie within a single turn.
        val start: Double = startAngle - angle //fromAngle - angle
        val end: Double = endAngle - angle   //toAngle - angle

        // Negative offsets are shifted by a full circle.
        val augumentedStart = if (start < 0.0) start + ANGLE_MAX else start
        val augumentedEnd = if (end < 0.0) end + ANGLE_MAX else end

        // The arc runs clockwise from start to end, excluding start and including end. Example:
        // from 350 to 10 with angle 5 gives 345 and 5, and 5 < 345 matches. Angle 20 gives 330 and
        // 350, so no match. Equal ends never match.
        return augumentedEnd < augumentedStart

    }

    /**
     * A negative bearing never matches.
     */
    internal fun matchesCriterion(context: Context?, criterion: Double, location: FilteredLocation): Boolean =
        if (criterion >= 0) isWithinArc(criterion, fromAngle, toAngle) else false

    override fun evaluateInternal(context: Context?, criterion: Double, location: FilteredLocation): Boolean =
        matchesCriterion(context, criterion, location)
}
