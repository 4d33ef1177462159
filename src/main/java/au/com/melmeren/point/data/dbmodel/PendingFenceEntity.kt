package au.com.melmeren.point.data.dbmodel

import androidx.room.Entity
import androidx.room.PrimaryKey
import au.com.melmeren.model.geo.ISpatialObject
import java.util.UUID

/**
 * A fence entered and not yet exited (check-out pending). Its zone and entry events refer to it by
 * eventId, which is given before insert.
 */
@Entity(tableName = "pending_fence")
internal data class PendingFenceEntity(
    val triggerChainId: UUID,
    val spatialObject: ISpatialObject,
    @PrimaryKey val eventId: Long
)
