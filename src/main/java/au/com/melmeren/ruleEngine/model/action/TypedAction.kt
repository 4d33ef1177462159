/*
 * Serializable action base holding a type string; the nested enum maps each action kind to its
 * JSON name.
 */
package au.com.melmeren.ruleEngine.model.action

import java.io.Serializable

abstract class TypedAction (val actionType: String) : Serializable {
    enum class ActionType(val jsonName: String) {
        APPLICATION_NOTIFICATION ("applicationNotification"),
        ZONE_CHECK_IN_OUT_ACTION ("zoneCheckInOut")
    }
}
