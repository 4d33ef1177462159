/*
 * Maps each StopReason to its reason string and back. An unknown string throws
 * NoSuchElementException from first, and if two entries share a string, the first declared entry
 * wins.
 */
package au.com.melmeren.point.data

import au.com.melmeren.point.net.engine.event.TriggerEvent
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

object StopReasonAdapter {
    @FromJson
    fun fromJson(reason: String): TriggerEvent.TempoStopEvent.StopReason {
        return TriggerEvent.TempoStopEvent.StopReason.entries.first { it.reason == reason }
    }

    @ToJson
    fun toJson(stopReason: TriggerEvent.TempoStopEvent.StopReason): String {
        return stopReason.reason
    }
}
