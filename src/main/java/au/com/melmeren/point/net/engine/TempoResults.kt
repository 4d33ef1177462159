/*
 * Tells whether a submit result is a 404 error for a TEMPO_UPDATE event; any other type, a success
 * or another code gives false.
 */
package au.com.melmeren.point.net.engine

import au.com.melmeren.point.data.SubmitResult
import au.com.melmeren.point.net.engine.event.TriggerEvent

internal fun isTempoNotFound(result: SubmitResult, eventType: TriggerEvent.Type): Boolean {
    if (eventType != TriggerEvent.Type.TEMPO_UPDATE) return false
    if (result !is SubmitResult.Error) return false
    if (result.code != "404") return false
    return true
}
