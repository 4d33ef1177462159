// Stand-in for the monitoring agent's session state (agent-android-internal, not served): whether a
// session is running and whether its events may be captured.
package com.dynatrace.agent.di

class SessionInformationMetrics(val isGrailEventsCanBeCaptured: Boolean, val sessionActive: Boolean)

class SessionInformationProvider(
    private val sessionActive: Boolean = true,
    private val grailEventsCanBeCaptured: Boolean = true,
) {
    fun collectSessionInfo(): SessionInformationMetrics =
        SessionInformationMetrics(grailEventsCanBeCaptured, sessionActive)
}
