package au.com.melmeren.ruleEngine.model.rule

import au.com.melmeren.ruleEngine.model.action.ManageableAction
import au.com.melmeren.ruleEngine.model.filter.Filter
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * A Rule.
 *
 * @property name A [String] representing the name of the rule
 * @property actions A [MutableList]<[ManageableAction]> holding the actions of the rule
 * @property filter A [Filter] of the rule
 * @property destination A [Destination] associated with the rule
 */
@JsonClass(generateAdapter = true)
class Rule constructor(
    val name: String,
    val actions: MutableList<ManageableAction> = ArrayList(),
    val filter: Filter,
    val destination: Destination? = null): Serializable
