package au.com.melmeren.ruleEngine.model.rule

import au.com.melmeren.lang.DeepEquality
import au.com.melmeren.model.TimestampedEntity
import au.com.melmeren.model.geo.Geometry
import au.com.melmeren.schedule.model.range.DateRange
import au.com.melmeren.util.id.IdGenerator
import com.squareup.moshi.JsonClass
import java.io.Serializable
import java.util.Date
import java.util.HashSet

/**
 * **RuleSet** class represents a group of [Rule] objects together with a [validDateRange]
 * and an optional [validArea].
 *
 * @property rules the collection of rules
 * @property validDateRange the range of dates for which this [RuleSet] is valid
 * @property validArea the optional area for which this [RuleSet] is valid
 * @property id A unique id
 * @property creationTime The time when the entity was created
 */
@JsonClass(generateAdapter = true)
data class RuleSet constructor (
    val rules: MutableSet<Rule> = HashSet(),
    val validDateRange: DateRange = DateRange(
            start = Date(),
            interval = 0.0
    ),
    val validArea: Geometry? = null,
    override val id: String = IdGenerator().generate(),
    override val creationTime: Date = Date()
): TimestampedEntity(id, creationTime), Iterable<Rule>, Serializable {
    /**
     * Override to enable iteration through the rules
     */
    override fun iterator(): Iterator<Rule> {
        // Iteration order follows the backing set, so with the default HashSet it is unspecified.
        return rules.iterator()
    }

    /**
     * Override hashcode to return same hashcode for same rules.
     * It's not dependent on creation time.
     */
    override fun hashCode(): Int {
        // creationTime is left out, so RuleSets that differ only in creation time hash alike; any
        // field later added to equals must be added here too, or equal objects could hash
        // differently.
        var result = validDateRange.hashCode()
        result = 31 * result + (validArea?.hashCode() ?: 0)
        result = 31 * result + id.hashCode()
        return result
    }

    /**
     * Two RuleSet objects are equal if the parent entities are equal,
     * the ValidArea and ValidDateRange objects are equal and the rules are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        // The parent entities are equal when their ids are.
        if (other !is RuleSet || other.id != this.id) return false

        if (other.validArea != this.validArea) return false
        if (other.validDateRange != this.validDateRange) return false

        // Rules are compared with DeepEquality.setEquals rather than the set's own equals.
        if (!DeepEquality.setEquals(this.rules, other.rules)) return false

        return true
    }
}
