/*
 * Builds a snapshot of the host app's package, version, SDK levels and custom event metadata, then
 * carries it between Android components as a Parcelable or serializes it to JSON. generate gathers
 * values from the Context and ServiceManagerWorker; toJson reuses the shared Moshi instance.
 */
package au.com.melmeren.point.net.engine.event

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Parcelable
import au.com.melmeren.point.data.MoshiProvider
import au.com.melmeren.point.net.engine.ServiceManagerWorker
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

/**
 * Domain model for appInfo that contains some basic application information from Android
 * - [customerApplicationId]
 * - [appBuildVersion]
 * - [sdkVersion]
 * - [minSdkVersion]
 * - [targetSdkVersion]
 */
@Parcelize
@JsonClass(generateAdapter = true)
data class AppInfo(
    val customerApplicationId: String,
    val appBuildVersion: String,
    val customEventMetaData: Map<String, String>,
    val minSdkVersion: String?,
    val compileSdkVersion: String?,
    val targetSdkVersion: String,
    val sdkVersion: String = "17.1.0"
) : Parcelable {

    companion object {
        internal fun generate(context: Context): AppInfo {

            val appPackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)

            // A null metadata result becomes an empty map, so the non-null field is always filled.
            val metaData = ServiceManagerWorker
                .getInstance(context).getCustomEventMetaData() ?: mapOf()

            @Suppress("DEPRECATION")
            val appInfo: ApplicationInfo = context.applicationInfo
            val minSdk: String? = appInfo.minSdkVersion.toString()
            // ApplicationInfo.compileSdkVersion exists only from API 31 (S), so older devices
            // report null here.
            val compileSdk: String? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                appInfo.compileSdkVersion.toString()
            } else null
            val targetSdk = appInfo.targetSdkVersion.toString()

            // sdkVersion keeps its default, and a null versionName is stored as "unknown".
            return AppInfo(
                customerApplicationId = context.packageName,
                appBuildVersion = appPackageInfo.versionName ?: "unknown",
                customEventMetaData = metaData,
                minSdkVersion = minSdk,
                compileSdkVersion = compileSdk,
                targetSdkVersion = targetSdk
            )
        }
    }

    fun toJson(): String = MoshiProvider
        .getMoshi()
        .adapter(AppInfo::class.java)
        .toJson(this)
}
