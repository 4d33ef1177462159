/*
 * Request payloads sent with device credentials and a version. As a sealed class, every variant is
 * listed in this file, and each sets its own requestType tag.
 */
package au.com.melmeren.application.model.point

import au.com.melmeren.application.model.credentials.DeviceCredentials
import au.com.melmeren.model.geo.Point
import au.com.melmeren.util.Version

import com.squareup.moshi.JsonClass

/**
 * The subclasses override these open properties with their own constructor parameters, so the
 * values are passed to the base class.
 */
internal sealed class PointRequest(open val credentials: DeviceCredentials,
                                   open val version: Version) {

    /**
     * requestType defaults to "dataLog", so callers usually omit it.
     */
    @JsonClass(generateAdapter = true)
    data class DataLogRequest(val remoteDeviceDataLogEntry : RemoteDeviceDataLogEntry,
                              override val version: Version,
                              override val credentials: DeviceCredentials,
                              val requestType: String = "dataLog") :
                              PointRequest(credentials, version) {}

    /**
     * radius defaults to 0 and requestType to "rules". reason has no default and must always be
     * passed, even as null, so named arguments are needed to skip radius.
     */
    @JsonClass(generateAdapter = true)
    data class RulesRequest( val clientData: ClientData,
                             val currentDevicePosition: Point,
                             val maxNumberOfFencesToReturn: Int,
                             val radius: Int = 0,
                             override val version: Version,
                             override val credentials: DeviceCredentials,
                             val requestType: String = "rules",
                             val reason: String?)
                             : PointRequest(credentials, version) {}
}
