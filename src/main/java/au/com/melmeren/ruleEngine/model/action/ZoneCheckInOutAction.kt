/*
 * Holds a zone's id, name and description together with the checkOut and notifyApplication flags.
 * suppressionSeconds defaults to 0.0 and actionType to the ZONE_CHECK_IN_OUT_ACTION JSON name,
 * while the other five values must be given. Equality and hashCode cover all seven values. Moshi
 * generates the JSON adapter, and the class is Serializable.
 */
package au.com.melmeren.ruleEngine.model.action

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
class ZoneCheckInOutAction(
    val checkOut: Boolean,
    val notifyApplication: Boolean,
    val suppressionSeconds: Double = 0.0,
    val zoneId: String,
    val zoneName: String,
    val zoneDescription: String,
    actionType: String = TypedAction.ActionType.ZONE_CHECK_IN_OUT_ACTION.jsonName) :
    TypedAction(actionType), Serializable {

    override fun toString() : String {
        return "ZoneCheckInOutAction(" +
                "checkOut=$checkOut, notifyApplication=$notifyApplication, " +
                "suppressionSeconds=$suppressionSeconds, " +
                "zoneId=$zoneId, zoneName=$zoneName, " +
                "zoneDescription=$zoneDescription, actionType=$actionType)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ZoneCheckInOutAction) return false

        if (checkOut != other.checkOut) return false
        if (notifyApplication != other.notifyApplication) return false
        // compareTo rather than == makes NaN equal itself and tells 0.0 from -0.0, which matches
        // the Double hashCode used below, so equal objects hash alike.
        if (suppressionSeconds.compareTo(other.suppressionSeconds) != 0) return false
        if (zoneId != other.zoneId) return false
        if (zoneName != other.zoneName) return false
        if (zoneDescription != other.zoneDescription) return false
        if (actionType != other.actionType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = checkOut.hashCode()
        result = 31 * result + notifyApplication.hashCode()
        result = 31 * result + suppressionSeconds.hashCode()
        result = 31 * result + zoneId.hashCode()
        result = 31 * result + zoneName.hashCode()
        result = 31 * result + zoneDescription.hashCode()
        result = 31 * result + actionType.hashCode()
        return result
    }

}
