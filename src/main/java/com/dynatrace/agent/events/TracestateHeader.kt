/*
 * Builds the tracestate header value. setTracestateContext stores the prefix, instance, session
 * and application ids in shared object state. calculateTracestateHeader combines them with a
 * parent id into a leading entry, appends any incoming tracestate, then trims the result to at
 * most 512 characters. It returns null until all four context values and the parent id are
 * non-empty, so setTracestateContext must be called first.
 */
package com.dynatrace.agent.events

import com.dynatrace.android.agent.util.Utility

/**
 * Helper to build representation of this instance as trace state context. The representation structure is as follows:
 * tracestateKeyPrefix@dtr=1;parent_id;capture;app_id;instance_id;user_session_id
 */
@Suppress("TooManyFunctions")
internal object TracestateHeader {
    private const val CAPTURE = 0
    private const val DTR_MARKER = "@dtr=1"
    private var tracestateKeyPrefix = ""
    private var instanceId = ""
    private var userSessionId = ""
    private var applicationId = ""

    /**
     * Keeps only the first parts split on "-", joined without separators; for example
     * "aaaa-bbbb-cccc-dddd" becomes "aaaabbbbcccc".
     */
    private fun formatUuid(uuid: String, numberOfParts: Int = 3) = uuid.split("-").take(numberOfParts).joinToString("")

    private fun truncateFinalTracestate(
        tracestate: String,
        @Suppress("SameParameterValue") maxLength: Int = 512,
        @Suppress("SameParameterValue") maxEntryLength: Int = 128
    ): String {
        var finalTracestate = tracestate
        // Strings within the limit are returned unchanged.
        if (finalTracestate.length > maxLength) {
            val tracestateEntries = finalTracestate.split(",").toMutableList()

            // as long as the tracestate length is above the max length, we remove entries that individually exceed the maximum entry length
            val tracestateEntriesCopy = tracestateEntries.toMutableList()
            finalTracestate = tracestateEntriesCopy.joinToString(",")
            // Iterates the untouched list while removing from the copy, which avoids modifying the
            // list being looped over.
            for (t in tracestateEntries) {
                if (finalTracestate.length > maxLength) {
                    if (t.length > maxEntryLength) {
                        tracestateEntriesCopy.remove(t)
                        finalTracestate = tracestateEntriesCopy.joinToString(",")
                    }
                } else {
                    // Stops once the string fits, so later long entries are kept.
                    break
                }
            }

            // if still too long, remove the last entry until it is short enough
            while (finalTracestate.length > maxLength && tracestateEntriesCopy.isNotEmpty()) {
                // Drops entries from the end, so the leading entry built here goes last. The
                // result can be empty if that entry alone exceeds the limit.
                tracestateEntriesCopy.removeAt(tracestateEntriesCopy.size - 1)
                finalTracestate = tracestateEntriesCopy.joinToString(",")
            }
        }

        return finalTracestate
    }

    fun calculateTracestateHeader(tracestate: String?, parentId: String): String? {
        if (tracestateKeyPrefix.isEmpty() || instanceId.isEmpty() || userSessionId.isEmpty() || applicationId.isEmpty() || parentId.isEmpty()) {
            Utility.devLog("dtxWebRequestHeader", "Tracestate header cannot be generated, not enough context is set")
            // A null result lets generateTracestateHeader fall back to the original tracestate.
            return null
        }

        var headerTracestateHttp =
            "$tracestateKeyPrefix$DTR_MARKER;$parentId;$CAPTURE;" +
                "${formatUuid(applicationId)};$instanceId;$userSessionId"
        // Appending after the new entry keeps it first in the list.
        if (tracestate != null) {
            headerTracestateHttp = "$headerTracestateHttp,$tracestate"
        }

        headerTracestateHttp = truncateFinalTracestate(headerTracestateHttp)

        Utility.devLog("dtxWebRequestHeader", "Tracestate header is generated $headerTracestateHttp")
        return headerTracestateHttp
    }

    // sets the context used to build the tracestate header
    fun setTracestateContext(tracestateKeyPrefix: String, instanceId: String, userSessionId: String, applicationId: String) {
        this.tracestateKeyPrefix = tracestateKeyPrefix
        this.instanceId = instanceId
        this.userSessionId = userSessionId
        this.applicationId = applicationId
    }
}
