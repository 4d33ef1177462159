/*
 * Holds the API key and platform name that Moshi maps to and from JSON.
 */
package au.com.melmeren.application.model.credentials

import com.squareup.moshi.JsonClass

import java.io.Serializable

@JsonClass(generateAdapter = true)
data class DeviceCredentials(val apiKey : String, val platformName: String) : Serializable
