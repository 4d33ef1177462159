// Stand-in for the monitoring agent's W3C traceparent parser (agent-android-internal, not served).
package com.dynatrace.agent.events

class TraceparentHeader private constructor(val traceId: String, val parentId: String) {
    companion object {
        private val FORMAT = Regex("([0-9a-f]{2})-([0-9a-f]{32})-([0-9a-f]{16})-([0-9a-f]{2})")

        /** Gives null for a value that is not "version-traceid-parentid-flags" or has all-zero ids. */
        fun parse(value: String): TraceparentHeader? {
            val groups = FORMAT.matchEntire(value.trim())?.groupValues ?: return null
            if (groups[1] == "ff" || groups[2].all { it == '0' } || groups[3].all { it == '0' }) return null
            return TraceparentHeader(groups[2], groups[3])
        }
    }
}
