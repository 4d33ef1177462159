/*
 * An action holding a map of string custom data, whose actionType defaults to the
 * APPLICATION_NOTIFICATION JSON name; Moshi generates its JSON adapter, and the class is
 * Serializable.
 */
package au.com.melmeren.ruleEngine.model.action

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
class ApplicationNotificationAction(
    val customData: Map<String, String> = emptyMap(),
    actionType: String = TypedAction.ActionType.APPLICATION_NOTIFICATION.jsonName) :
    TypedAction(actionType), Serializable {

    override fun toString(): String {
        return "ApplicationNotificationAction(customData=$customData, actionType=$actionType)"
    }

    /**
     * Equality and hashCode use the same two fields, customData and actionType, so equal actions
     * hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ApplicationNotificationAction) return false

        if (customData != other.customData) return false
        if (actionType != other.actionType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = customData.hashCode()
        result = 31 * result + actionType.hashCode()
        return result
    }

}
