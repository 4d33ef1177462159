// Stand-in for the monitoring agent's event enrichment helper (agent-android-internal, not served).
package com.dynatrace.agent.events.enrichment

import org.json.JSONObject

/** Copies every attribute of [other] into this object, except the [excluded] keys. */
fun JSONObject.putAllAttributesOf(other: JSONObject, excluded: List<String>): JSONObject {
    for (key in other.keys()) {
        if (key !in excluded) put(key, other.get(key))
    }
    return this
}
