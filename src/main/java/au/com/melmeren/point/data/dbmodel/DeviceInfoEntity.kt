package au.com.melmeren.point.data.dbmodel

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import au.com.melmeren.point.net.engine.event.DeviceInfo

/**
 * One device info row per notification, removed by cascade when that notification is deleted.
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
internal data class DeviceInfoEntity(
    @ColumnInfo(name = "corresponding_notification_id") val correspondingNotificationId: Long,
    val os: String,
    val osVersion: String,
    val deviceType: String,
) {

    // Assigned by the database; not part of equality
    @PrimaryKey(autoGenerate = true)
    var databaseId: Long = 0

    constructor(correspondingNotificationId: Long, deviceInfo: DeviceInfo) : this(
        correspondingNotificationId = correspondingNotificationId,
        os = deviceInfo.os,
        osVersion = deviceInfo.osVersion,
        deviceType = deviceInfo.deviceType
        )

    /**
     * Arguments are positional, in the order os, osVersion, deviceType. Ids are not carried over.
     */
    fun toDeviceInfo(): DeviceInfo {
        return DeviceInfo(os, osVersion, deviceType)
    }
}
