package au.com.melmeren.point.data.dbmodel

import androidx.room.Entity
import androidx.room.PrimaryKey
import au.com.melmeren.point.net.engine.event.AppInfo

/**
 * One app info row per notification, lifecycle notification or pending fence event; the stored
 * notification deletes it with itself.
 */
@Entity(tableName = "app_info")
internal data class AppInfoEntity(
    val correspondingNotificationId: Long,
    val customerApplicationId: String,
    val appBuildVersion: String,
    val customEventMetaData: Map<String, String>,
    val minSdkVersion: String?,
    val compileSdkVersion: String?,
    val targetSdkVersion: String,
    val sdkVersion: String
) {

    // Assigned by the database; not part of equality
    @PrimaryKey(autoGenerate = true)
    var appInfoId: Long = 0

    /**
     * Copies every AppInfo field. appInfoId stays 0 here, so Room assigns the key on insert.
     */
    constructor(correspondingNotificationId: Long, appInfo: AppInfo) : this(
        correspondingNotificationId = correspondingNotificationId,
        customerApplicationId = appInfo.customerApplicationId,
        appBuildVersion = appInfo.appBuildVersion,
        customEventMetaData = appInfo.customEventMetaData,
        minSdkVersion = appInfo.minSdkVersion,
        compileSdkVersion = appInfo.compileSdkVersion,
        targetSdkVersion = appInfo.targetSdkVersion,
        sdkVersion = appInfo.sdkVersion,
    )

    /**
     * Arguments are positional, so their order must match AppInfo's constructor. The notification
     * id and appInfoId are not carried over.
     */
    fun toAppInfo(): AppInfo {
        return AppInfo(
            customerApplicationId,
            appBuildVersion,
            customEventMetaData,
            minSdkVersion,
            compileSdkVersion,
            targetSdkVersion,
            sdkVersion
        )
    }
}
