/*
 * Parses a rules-response JSON resource through the SDK's Moshi adapter and checks the rule set it
 * yields: version, rule names, geometry and filter types, and actions. The at helper drives a
 * crossing filter by hand, giving it a Time provider and each fence filter inside it a Fences
 * provider, then evaluating at one fixed location. Sequence and percentage-crossed filters are
 * checked over such calls, and the last test checks that recorded crossing state survives a write
 * and re-read through the same adapter and also lands in CrossedFenceCache.
 */
package au.com.melmeren.application.model.point

import au.com.melmeren.CrossedFenceCache
import au.com.melmeren.application.model.filter.impl.FenceFilter
import au.com.melmeren.application.model.geo.Fence
import au.com.melmeren.model.geo.GeometryType
import au.com.melmeren.point.data.MoshiProvider
import au.com.melmeren.point.net.engine.lufilter.FilteredLocation
import au.com.melmeren.ruleEngine.model.action.ApplicationNotificationAction
import au.com.melmeren.ruleEngine.model.action.ZoneCheckInOutAction
import au.com.melmeren.ruleEngine.model.filter.Filter
import au.com.melmeren.ruleEngine.model.filter.impl.CompositeFilter
import au.com.melmeren.ruleEngine.model.filter.impl.FenceCrossingFilter
import au.com.melmeren.ruleEngine.model.filter.impl.PercentageCrossedFilter
import au.com.melmeren.ruleEngine.model.filter.impl.SequenceFilter
import au.com.melmeren.ruleEngine.model.rule.RuleSet
import au.com.melmeren.util.Version
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

/**
 * Robolectric supplies the application context that evaluate and CrossedFenceCache need.
 */
@RunWith(RobolectricTestRunner::class)
class RulesResponseTest {
    private val adapter = MoshiProvider.getMoshi().adapter(RulesResponse::class.java)
    /**
     * Read once per test instance; parse() builds a new RuleSet on each call, so crossing state
     * from one parse doesn't carry into another.
     */
    private val json = javaClass.getResource("/rules-response.json")!!.readText()
    /**
     * A fixed epoch-millisecond base so times are reproducible; at(60) evaluates at start plus
     * 60,000 ms.
     */
    private val start = 1_800_000_000_000L

    private fun parse(): RuleSet = adapter.fromJson(json)!!.rulesSet

    /**
     * Depth-first with each parent before its children: a composite holding a fence and a speed
     * filter gives [composite, fence, speed]. Only composite and crossing filters are descended
     * into.
     */
    private fun filters(filter: Filter): List<Filter> = listOf(filter) + when (filter) {
        is CompositeFilter -> filter.filters.flatMap { filters(it) }
        is FenceCrossingFilter -> filter.filters.flatMap { filters(it) }
        else -> emptyList()
    }

    private fun fenceFilters(filter: Filter) = filters(filter).filterIsInstance<FenceFilter>()

    /** Hands each fence filter of the crossing filter the fences hit now, and the crossing filter the time. */
    private fun FenceCrossingFilter.at(seconds: Long, vararg hit: Fence): Boolean {
        val time = start + seconds * 1000
        setCriterionProvider("Time") { Date(time) }
        // Every fence filter at any depth sees the same hit set; calling with no fences gives an
        // empty set, meaning none hit.
        fenceFilters(this).forEach { it.setCriterionProvider("Fences") { hit.toSet() } }
        return evaluate(RuntimeEnvironment.getApplication(), FilteredLocation(time, -37.81, 144.96, 5f, "test"))
    }

    @Test
    fun rulesResponseParsesIntoRulesWithEveryGeometryFilterAndAction() {
        val response = adapter.fromJson(json)!!
        val rules = response.rulesSet.rules.associateBy { it.name }

        assertEquals(Version(17, 1, 0), response.version)
        assertEquals(setOf("Cafe", "Walk", "Block"), rules.keys)
        assertEquals(GeometryType.CIRCLE.typeName, response.rulesSet.validArea!!.geometryType)
        val geometries = rules.values.flatMap { fenceFilters(it.filter) }.map { it.fence.geometry.geometryType }
        assertEquals(setOf("circle", "polygon", "lineString", "boundingBox"), geometries.toSet())
        // The list follows the depth-first order of filters(), so it checks the nesting as well as
        // the types.
        assertEquals(listOf("composite", "fence", "speed", "bearing", "timeOfDayRange", "calendarDateRange"),
            filters(rules.getValue("Cafe").filter).map { it.filterType })
        assertTrue(rules.getValue("Walk").filter is SequenceFilter)
        assertTrue(rules.getValue("Block").filter is PercentageCrossedFilter)
        val cafe = rules.getValue("Cafe").actions
        assertTrue(cafe[0] is ZoneCheckInOutAction && cafe[1] is ApplicationNotificationAction)
        assertEquals(mapOf("store" to "cafe"), (cafe[1] as ApplicationNotificationAction).customData)
    }

    @Test
    fun sequenceCrossedInOrderPassesAndOutOfOrderFails() {
        val walk = parse().rules.first { it.name == "Walk" }.filter as SequenceFilter
        val (mall, lane) = walk.filters.map { (it as FenceFilter).fence }
        // The first fence alone doesn't pass; the second fence 60 s later completes the sequence.
        assertFalse(walk.at(0, mall))
        assertTrue(walk.at(60, lane))

        // A new parse, so the reversed run starts with no crossing recorded.
        val backwards = parse().rules.first { it.name == "Walk" }.filter as SequenceFilter
        assertFalse(backwards.at(0, lane))
        assertFalse(backwards.at(60, mall))
    }

    @Test
    fun percentageCrossedPassesUntilItsCrossingTimesOut() {
        val block = parse().rules.first { it.name == "Block" }.filter as PercentageCrossedFilter
        val fence = (block.filters[0] as FenceFilter).fence
        assertTrue(block.at(0, fence))
        // Nothing is hit at 700 s and the earlier crossing no longer counts, so the filter fails.
        assertFalse(block.at(700))
    }

    @Test
    fun crossingStateIsWrittenAndReadBack() {
        val response = adapter.fromJson(json)!!
        val walk = response.rulesSet.rules.first { it.name == "Walk" }.filter as SequenceFilter
        walk.at(0, (walk.filters[0] as FenceFilter).fence)

        // Round trip through toJson and fromJson; the Mall crossing recorded above must come back
        // in crossedFences.
        val again = adapter.fromJson(adapter.toJson(response))!!
        val walkAgain = again.rulesSet.rules.first { it.name == "Walk" }.filter as SequenceFilter
        assertEquals(listOf("Mall"), walkAgain.crossedFences.keys.map { it.name })
        // The cache holds exactly one entry, under f2, after that single crossing.
        assertEquals(setOf("f2"), CrossedFenceCache(RuntimeEnvironment.getApplication()).allDetails!!.keys)
    }
}
