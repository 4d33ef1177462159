package au.com.melmeren.point.data.dbmodel

import androidx.room.Entity
import androidx.room.PrimaryKey
import au.com.melmeren.point.net.engine.event.DeviceInfo

/**
 * One device info row per stored notification, deleted with it.
 */
@Entity(tableName = "device_info")
internal data class DeviceInfoEntity(
    val correspondingNotificationId: Long,
    val os: String,
    val osVersion: String,
    val deviceType: String,
) {

    // Assigned by the database; not part of equality
    @PrimaryKey(autoGenerate = true)
    var deviceInfoId: Long = 0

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
