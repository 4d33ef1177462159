/*
 * Holds a view's id and optional names, which NavigationEvent.toJson copies into its JSON.
 */
package com.dynatrace.agent.view

data class ViewContext(
    val id: String,
    val name: String? = null,
    val detectedName: String? = null
)
