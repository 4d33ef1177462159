package au.com.melmeren.point.data.dbmodel

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import au.com.melmeren.point.model.LocationDetails
import au.com.melmeren.point.net.engine.event.CrossedFence
import org.threeten.bp.Instant

/**
 * A trigger can have many crossed fences. The composite unique index allows each fenceId only once
 * per trigger, so inserting the same pair twice violates the constraint. The single-column indices
 * serve lookups by trigger or by fence alone.
 */
@Entity(
    foreignKeys = [ForeignKey(
        entity = FenceEnteredEntity::class,
        parentColumns = ["trigger_id"],
        childColumns = ["corresponding_trigger_id"],
        onDelete = ForeignKey.CASCADE
    )],
    indices = [
        Index(value = ["corresponding_trigger_id"], unique = false),
        Index(value = ["fenceId"], unique = false),
        Index(value = ["corresponding_trigger_id", "fenceId"], unique = true),
    ]
)
internal data class CrossedFenceEntity(
    @ColumnInfo(name = "corresponding_trigger_id") val correspondingTriggerId: Long,
    val fenceId: String,
    val fenceName: String,
    val crossTime: Instant,
    val location: LocationDetails
) {

    // Assigned by the database; not part of equality
    @PrimaryKey(autoGenerate = true)
    var databaseId: Long = 0

    constructor(correspondingTriggerId: Long, crossedFence: CrossedFence) : this(
        correspondingTriggerId = correspondingTriggerId,
        fenceId = crossedFence.fenceId,
        fenceName = crossedFence.fenceName,
        crossTime = crossedFence.crossTime,
        location = crossedFence.location
    )

    /**
     * Ids are dropped. Only the fence and crossing data come back.
     */
    fun toCrossedFence(): CrossedFence {
        return CrossedFence(fenceId, fenceName, crossTime, location)
    }
}
