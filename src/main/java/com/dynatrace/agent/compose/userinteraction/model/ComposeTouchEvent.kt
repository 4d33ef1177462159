/*
 * Groups the hit element's record with records of elements overlapping it.
 */
package com.dynatrace.agent.compose.userinteraction.model

data class ComposeTouchEvent(
    val hitElementInfo: ComposeElementInfo,
    val overlappedElementsInfo: List<ComposeElementInfo>,
)
