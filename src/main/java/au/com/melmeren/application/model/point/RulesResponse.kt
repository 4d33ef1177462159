/*
 * Serializable pair of a RuleSet and its Version, marked for Moshi code generation.
 */
package au.com.melmeren.application.model.point

import au.com.melmeren.ruleEngine.model.rule.RuleSet
import au.com.melmeren.util.Version

import com.squareup.moshi.JsonClass

import java.io.Serializable

/**
 * Holds a [RuleSet] together with its [Version].
 */
@JsonClass(generateAdapter = true)
internal data class RulesResponse(
    val rulesSet: RuleSet,
    val version: Version
) : Serializable {
    /**
     * Uses each property's own toString, in declaration order.
     */
    override fun toString(): String {
        return "RulesResponse(rulesSet=$rulesSet, version=$version)"
    }
}
