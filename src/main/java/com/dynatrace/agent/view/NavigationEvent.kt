package com.dynatrace.agent.view

import com.dynatrace.android.agent.util.Utility

import org.json.JSONObject

/**
 * NavigationEvent tracks a single navigation action and its context.
 *
 * **Lifecycle:**
 * - Created when [NavigationTracker.startNavigation] is called
 * - Closed via [close] when view transition occurs
 * - Converted to JSON via [toJson] for event payloads
 *
 * **View Context Enrichment:**
 * - [enrichWithViewContext] attaches the view metadata used by [toJson]
 */
class NavigationEvent(
    // sourceName is nullable, meaning it can be set to null if the navigation source name is not available.
    private val sourceName: String?,
    // detectedSourceName is nullable, meaning it can be set to null if the detectedSourceName is not available.
    private val detectedSourceName: String?,
    private val startTime: Long,
    val isAutoSendable: Boolean
) {
    /**
     * Only ever set to true here, so a closed event stays closed.
     */
    var isClosed: Boolean = false
        private set

    private var viewContext: ViewContext? = null

    /**
     * Closes the navigation event.
     */
    fun close(): NavigationEvent {
        isClosed = true
        return this
    }

    /**
     * Attaches the view context whose fields are included in the JSON representation.
     */
    fun enrichWithViewContext(viewContext: ViewContext?): NavigationEvent {
        // Passing null detaches any previously attached context.
        this.viewContext = viewContext
        return this
    }

    /**
     * Converts the navigation event to a JSON object representation.
     * Only includes fields that are non-null.
     * Returns null if the navigation is incomplete (not closed).
     *
     * @return A JSONObject containing all non-null fields of the event, or null if incomplete
     */
    fun toJson(): JSONObject? {
        // Reads the mutable property once, so all view fields below come from the same context.
        val viewContext = viewContext
        if (!isClosed) {
            Utility.devLog("dtxNavigation", "Cannot convert incomplete NavigationEvent to JSON")
            return null
        }

        return JSONObject().apply {
            put("start_time", startTime)
            // Duration is always reported as zero, however long the event was open before close.
            put("duration", 0)
            put("characteristics.has_navigation", true)

            sourceName?.let {
                put("view.source.name", it)
            }

            detectedSourceName?.let {
                put("view.source.detected_name", it)
            }

            // A null context leaves out all three view keys; name and detected name are added only
            // when non-null.
            viewContext?.let {
                put("view.instance_id", it.id)
            }
            viewContext?.detectedName?.let {
                put("view.detected_name", it)
            }
            viewContext?.name?.let {
                put("view.name", it)
            }
        }
    }
}
