/*
 * Serializable data class for one device status record, whose omitted constructor arguments are
 * filled with the current time for both timestamps, the running OS release, a fixed sdkVersion
 * string, "Android" as platform and "ACTIVE" as state.
 */
package au.com.melmeren.application.model.point

import android.os.Build

import au.com.melmeren.model.geo.Location

import com.squareup.moshi.JsonClass

import java.io.Serializable
import java.util.Date

/**
 * Marked for Moshi code generation; each Date() default is evaluated separately at construction,
 * so timeStamp and lastUpdateTime are two distinct Date objects.
 */
@JsonClass(generateAdapter = true)
internal data class RemoteDeviceDataLogEntry(val timeStamp: Date = Date(),
                                             val osVersion: String = Build.VERSION.RELEASE.toString(),
                                             val sdkVersion: String = "17.1.0",
                                             val geoLocation: Location,
                                             val apiKey: String,
                                             val installationRef: String,
                                             val batteryStatus: String,
                                             val backLightStatus: String,
                                             val platform: String = "Android",
                                             val speed: String,
                                             val deviceType: String,
                                             val lastUpdateTime: Date = Date(),
                                             val exceptionTraceLog: String,
                                             val state: String = "ACTIVE"
) : Serializable
