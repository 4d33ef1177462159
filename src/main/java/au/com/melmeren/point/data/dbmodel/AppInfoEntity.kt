package au.com.melmeren.point.data.dbmodel

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import au.com.melmeren.point.net.engine.event.AppInfo

/**
 * At most one app info row per notification (unique index). Deleting the parent notification row
 * deletes this row by cascade.
 */
@Entity(
    foreignKeys = [ForeignKey(
        entity = NotificationEntity::class,
        parentColumns = ["id"],
        childColumns = ["corresponding_notification_id"],
        onDelete = ForeignKey.CASCADE
    )],
    indices = [Index(value = ["corresponding_notification_id"], unique = true)]
)
internal data class AppInfoEntity(
    @ColumnInfo(name = "corresponding_notification_id") val correspondingNotificationId: Long,
    val customerApplicationId: String,
    val appBuildVersion: String,
    val customEventMetaData: Map<*, *>,
    val minSdkVersion: String?,
    val compileSdkVersion: String?,
    val targetSdkVersion: String,
    val sdkVersion: String
) {

    // Assigned by the database; not part of equality
    @PrimaryKey(autoGenerate = true)
    var databaseId: Long = 0

    /**
     * Copies every AppInfo field. databaseId stays 0 here, so Room assigns the key on insert.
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
     * id and databaseId are not carried over.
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
