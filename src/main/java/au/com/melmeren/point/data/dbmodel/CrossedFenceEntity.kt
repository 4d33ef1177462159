package au.com.melmeren.point.data.dbmodel

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import au.com.melmeren.point.model.LocationDetails
import au.com.melmeren.point.net.engine.event.CrossedFence
import org.threeten.bp.Instant

/**
 * A trigger can have many crossed fences. The location is flattened into this row's columns.
 */
@Entity(tableName = "crossed_fence")
internal data class CrossedFenceEntity(
    val correspondingTriggerId: Long,
    val fenceId: String,
    val fenceName: String,
    val crossTime: Instant,
    @Embedded val locationDetails: LocationDetails
) {

    // Assigned by the database; not part of equality
    @PrimaryKey(autoGenerate = true)
    var crossedFenceId: Long = 0

    constructor(correspondingTriggerId: Long, crossedFence: CrossedFence) : this(
        correspondingTriggerId = correspondingTriggerId,
        fenceId = crossedFence.fenceId,
        fenceName = crossedFence.fenceName,
        crossTime = crossedFence.crossTime,
        locationDetails = crossedFence.location
    )

    /**
     * Ids are dropped. Only the fence and crossing data come back.
     */
    fun toCrossedFence(): CrossedFence {
        return CrossedFence(fenceId, fenceName, crossTime, locationDetails)
    }
}
