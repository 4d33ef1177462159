/*
 * Every call returns one random UUID string, fixed at object initialization.
 */
package au.com.melmeren.point.net.engine

import java.util.UUID

object SessionIdHolder {
    private val sessionId = UUID.randomUUID().toString()

    fun getSessionId(): String {
        return sessionId
    }
}
