/*
 * Holds the operating system name, its version and the device type, defaulting to Android, the
 * running build's release string and a shared constant, and serializes itself to a JSON string
 * through the shared Moshi instance.
 */
package au.com.melmeren.point.net.engine.event

import android.os.Build
import android.os.Parcelable
import au.com.melmeren.point.data.MoshiProvider
import au.com.melmeren.point.net.engine.PointServiceConstants
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class DeviceInfo(
    val os: String = "Android",
    val osVersion: String = Build.VERSION.RELEASE,
    val deviceType: String = PointServiceConstants.DEVICE_MODEL
) : Parcelable {
    fun toJson(): String {

        val adapter: JsonAdapter<DeviceInfo> =
            MoshiProvider.moshi.adapter(DeviceInfo::class.java)

        return adapter.toJson(this)
    }
}
