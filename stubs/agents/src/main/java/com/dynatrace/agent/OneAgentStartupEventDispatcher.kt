// Stand-in for the monitoring agent's RUM event dispatcher (agent-android-internal, not served): it
// turns the attributes into an event with its start and duration and keeps it for sending.
package com.dynatrace.agent

import com.dynatrace.agent.di.SessionInformationMetrics
import org.json.JSONObject

class OneAgentStartupEventDispatcher {
    /** Events dispatched so far, oldest first. */
    val events: MutableList<JSONObject> = mutableListOf()

    fun dispatchNativeEvent(attributes: JSONObject, startTime: Long, duration: Long, sessionInfo: SessionInformationMetrics) {
        events.add(JSONObject(attributes.toString()).put("start_time", startTime).put("duration", duration))
    }
}
