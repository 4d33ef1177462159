/*
 * Rebuilds a stored fence entered event with its child rows: Room fills the three relation fields
 * when the parent row is queried, and toFenceEnteredEvent converts each child entity back into its
 * model type to produce a TriggerEvent.FenceEnteredEvent.
 */
package au.com.melmeren.point.data.dbmodel

import androidx.room.Embedded
import androidx.room.Relation
import au.com.melmeren.point.net.engine.event.TriggerEvent

/**
 * Loaded by triggerId: every LocationEntity and CrossedFenceEntity with a matching
 * correspondingTriggerId, plus the trigger's AppStateEntity, which is null when none was stored.
 */
internal data class FenceEnteredWithRelationships(
    @Embedded val fenceEnteredEntity: FenceEnteredEntity,

    @Relation(
        parentColumn = "triggerId",
        entityColumn = "correspondingTriggerId"
    )
    val locations: List<LocationEntity>,

    @Relation(
        parentColumn = "triggerId",
        entityColumn = "correspondingTriggerId"
    )
    val crossedFences: List<CrossedFenceEntity>,


    @Relation(
        parentColumn = "triggerId",
        entityColumn = "correspondingTriggerId"
    )
    val appStateEntity: AppStateEntity?,

    ) {

    /**
     * The four getters below return the matching relation fields unchanged.
     */
    val enteredFence: FenceEnteredEntity
        get() = fenceEnteredEntity

    val locationList: List<LocationEntity>
        get() = locations

    val crossedFenceList: List<CrossedFenceEntity>
        get() = crossedFences

    val appState: AppStateEntity?
        get() = appStateEntity

    /**
     * Crossed fences are sorted, so their order follows CrossedFence's own ordering rather than
     * row order. A stored app state row for this triggerId is required: when appStateEntity is
     * null, the !! throws a NullPointerException.
     */
    fun toFenceEnteredEvent(): TriggerEvent.FenceEnteredEvent {

        return TriggerEvent.FenceEnteredEvent(
            fenceId = fenceEnteredEntity.fenceId,
            fenceName = fenceEnteredEntity.fenceName,
            locations = locationList.map { it.toLocationDetails() },
            crossedFences = crossedFenceList.map { it.toCrossedFence() }.sorted(),
            applicationState = appState!!.toAppState(),
            eventTime = fenceEnteredEntity.eventTime,
            localEventTime = fenceEnteredEntity.localEventTime
        )
    }
}
