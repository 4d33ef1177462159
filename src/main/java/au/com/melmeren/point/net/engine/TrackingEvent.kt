/*
 * Models tracking events as a closed hierarchy: an empty singleton, and destination events stamped
 * with their creation time and a random id.
 */
package au.com.melmeren.point.net.engine

import java.util.UUID

import org.threeten.bp.Instant

/**
 * Location tracking events. A [DestinationTrackingEvent] is identified by its destination.
 */

internal sealed class TrackingEvent {

    object EmptyEvent : TrackingEvent()

    class DestinationTrackingEvent(val destinationId: String) : TrackingEvent() {
        val timestamp: Long = Instant.now().toEpochMilli()
        val eventId: UUID = UUID.randomUUID()

        /**
         * Equality and hashCode use only destinationId, so two events for one destination are
         * equal even though their timestamp and eventId differ.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DestinationTrackingEvent) return false

            if (destinationId != other.destinationId) return false

            return true
        }

        override fun hashCode(): Int {
            return destinationId.hashCode()
        }

        override fun toString(): String {
            return "Tracking(destinationId=$destinationId)"
        }
    }
}
