package com.dynatrace.agent.events

import com.dynatrace.agent.util.HexGenerator
import com.dynatrace.android.agent.util.Utility

/**
 * Routines for generating W3C Trace Context compliant headers.
 */
internal object HttpRequestHeaderProviderInternal {

    /**
     * Combines the span id with the trace id to generate W3C compliant
     * traceparent header content.
     *
     * @param traceId event trace id
     * @param spanId event span id
     *
     * @return traceparent header content
     */
    fun combineTraceparentHeader(traceId: String, spanId: String): String {
        // Version 00 and trace-flags 01 (sampled) follow the W3C traceparent layout. The ids are
        // inserted as given, without any format check.
        val requestHeaderValue = "00-$traceId-$spanId-01"
        Utility.devLog("dtxWebRequestHeader", "Traceparent header is generated $requestHeaderValue")
        return requestHeaderValue
    }

    /**
     * Generates a new traceparent header using random values for trace id and span id.
     *
     * @return traceparent header content
     */
    fun generateTraceparentHeader(): String {
        val traceId = HexGenerator.generateRandomHex(16)
        val spanId = HexGenerator.generateRandomHex(8)
        return combineTraceparentHeader(traceId, spanId)
    }

    /**
     * Generates the tracestate header value from the traceparent header and the original tracestate header value.
     *
     * @param traceparent the traceparent header value
     * @param tracestate the original tracestate header value
     * @return tracestate header value, or the original tracestate (empty if none) when it cannot be generated
     */
    fun generateTracestateHeader(traceparent: String, tracestate: String?): String? {
        // A null parse result means the traceparent is invalid. The original tracestate then
        // passes through unchanged.
        TraceparentHeader.parse(traceparent)?.let { traceparentHeader ->
            val parentId = traceparentHeader.parentId
            val tracestateHeaderValue = TracestateHeader.calculateTracestateHeader(tracestate, parentId)

            if (tracestateHeaderValue == null) {
                Utility.devLog("dtxWebRequestHeader", "Tracestate header cannot be generated, original tracestate is returned")
                // A missing original tracestate yields an empty string, so these fallback paths
                // never return null.
                return tracestate ?: ""
            }

            return tracestateHeaderValue
        } ?: run {
            Utility.devLog("dtxWebRequestHeader", "Traceparent header is invalid, original tracestate is returned")
            return tracestate ?: ""
        }
    }
}
