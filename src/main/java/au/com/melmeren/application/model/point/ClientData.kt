/*
 * Device status snapshot with a JSON adapter requested from Moshi; backLightStatus alone may be
 * null, and Serializable allows Java serialization.
 */
package au.com.melmeren.application.model.point

import com.squareup.moshi.JsonClass

import java.io.Serializable

@JsonClass(generateAdapter = true)
internal data class ClientData(
    val installationRef: String, val locationMethod: String, val batteryStatus: String,
    val backLightStatus: String?, val deviceType: String, val osVersion: String, val speed: Float
) : Serializable {

}
