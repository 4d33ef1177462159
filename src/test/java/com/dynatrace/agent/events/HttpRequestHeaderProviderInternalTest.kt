/*
 * Checks the trace header provider. A generated traceparent has the 00-<32 hex>-<16 hex>-01 form,
 * and the tracestate gains an entry built from that parent id and the context set on
 * TracestateHeader, placed ahead of the existing entries.
 */
package com.dynatrace.agent.events

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HttpRequestHeaderProviderInternalTest {
    @Test
    fun tracestateCarriesTheTraceparentOnceTheContextIsSet() {
        val traceparent = HttpRequestHeaderProviderInternal.generateTraceparentHeader()
        assertTrue(traceparent, Regex("00-[0-9a-f]{32}-[0-9a-f]{16}-01").matches(traceparent))
        // The third dash-separated field holds the 16 hex digits that the new tracestate entry
        // carries.
        val parentId = traceparent.split("-")[2]

        TracestateHeader.setTracestateContext("", "", "", "")
        // With an empty context the incoming tracestate passes through unchanged, as it also does
        // below for a malformed traceparent.
        assertEquals("vendor=1", HttpRequestHeaderProviderInternal.generateTracestateHeader(traceparent, "vendor=1"))

        TracestateHeader.setTracestateContext("7ab@", "inst1", "sess1", "12345678-90ab-cdef-1234-567890abcdef")
        assertEquals(
            "7ab@@dtr=1;$parentId;0;1234567890abcdef;inst1;sess1,vendor=1",
            HttpRequestHeaderProviderInternal.generateTracestateHeader(traceparent, "vendor=1"),
        )
        assertEquals("vendor=1", HttpRequestHeaderProviderInternal.generateTracestateHeader("not-a-traceparent", "vendor=1"))
    }

    @Test
    fun anOverlongTracestateLosesItsOversizedEntriesFirst() {
        TracestateHeader.setTracestateContext("7ab@", "inst1", "sess1", "app")
        val first = "a=" + "x".repeat(300)
        val second = "b=" + "y".repeat(300)

        val header = HttpRequestHeaderProviderInternal.generateTracestateHeader("00-${"1".repeat(32)}-${"2".repeat(16)}-01", "$first,$second,c=1")!!

        // Of the two 302-character entries only the first is dropped; the second and c=1 stay
        // after the new entry.
        assertEquals("7ab@@dtr=1;${"2".repeat(16)};0;app;inst1;sess1,$second,c=1", header)
    }
}
