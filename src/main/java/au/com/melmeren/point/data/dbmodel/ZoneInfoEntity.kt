/*
 * Room row that pairs a notification id with a NotificationZoneInfo. The secondary constructor
 * flattens a zone into the row, and toZoneInfo rebuilds the zone without the notification id or
 * key.
 */
package au.com.melmeren.point.data.dbmodel

import androidx.room.Entity
import androidx.room.PrimaryKey
import au.com.melmeren.point.net.engine.event.NotificationZoneInfo
import java.util.UUID

/**
 * The zone of a stored notification or pending fence event.
 */
@Entity(tableName = "zone_info")
internal data class ZoneInfoEntity(
    val correspondingNotificationId: Long,
    val id: UUID,
    val name: String,
    val customData: Map<String, String>
) {
    /**
     * Left at 0 so that Room generates the key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var zoneId: Long = 0

    constructor(correspondingNotificationId: Long, zoneInfo: NotificationZoneInfo) :
        this(correspondingNotificationId, zoneInfo.id, zoneInfo.name, zoneInfo.customData)

    fun toZoneInfo() = NotificationZoneInfo(id, name, customData)
}
