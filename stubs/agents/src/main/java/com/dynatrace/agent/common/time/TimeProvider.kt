// Stand-in for the monitoring agent's clock (agent-android-internal, not served).
package com.dynatrace.agent.common.time

open class TimeProvider {
    open fun millisSinceEpoch(): Long = System.currentTimeMillis()
}
