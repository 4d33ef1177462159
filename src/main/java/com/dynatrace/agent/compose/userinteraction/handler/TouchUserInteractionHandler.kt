/*
 * Tracks attached Compose layouts and turns a reported node hit into a touch event for observers.
 * Layouts enter and leave a shared list through onAttach and onDetach. onNodeCoordinatorHit takes
 * the hit layout's window rectangle, collects registered layouts whose bounds overlap it, and
 * passes both to calculateTouchInformation. That method builds one element record per layout, with
 * a slash-separated path made by walking parentInfo up to the root and naming each level by role,
 * tagged function name or measure policy type. The finished event goes to
 * ComposeEventObserverHandler.notifyTouch.
 */
package com.dynatrace.agent.compose.userinteraction.handler

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutInfo
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.unit.toSize
import androidx.compose.ui.util.fastJoinToString
import com.dynatrace.agent.compose.userinteraction.ComposeEventObserverHandler
import com.dynatrace.agent.compose.userinteraction.model.ComposeElementInfo
import com.dynatrace.agent.compose.userinteraction.model.ComposeTouchEvent
import com.dynatrace.agent.compose.userinteraction.sensor.DTFunctionNameModifier
import com.dynatrace.agent.compose.userinteraction.utils.getArea
import com.dynatrace.agent.compose.userinteraction.utils.getRole
import com.dynatrace.agent.compose.userinteraction.utils.getText
import com.dynatrace.agent.compose.userinteraction.utils.isClickable
import com.dynatrace.agent.compose.userinteraction.utils.isValid

internal class TouchUserInteractionHandler {
    /**
     * Layouts currently attached; a layout added twice stays until it is detached twice, since
     * remove drops only one occurrence.
     */
    private val layoutList = mutableListOf<LayoutInfo>()

    /**
     * Invalid layouts are skipped even while attached, and bounds are read at query time, so they
     * reflect current placement.
     */
    private fun getOverlappedLayouts(rect: Rect): List<LayoutInfo> =
        layoutList
            .asSequence()
            .filter { isValid(it) && it.coordinates.boundsInWindow().overlaps(rect) }
            .toList()

    internal fun onAttach(layoutInfo: LayoutInfo) {
        layoutList.add(layoutInfo)
    }
    internal fun onDetach(layoutInfo: LayoutInfo) {
        layoutList.remove(layoutInfo)
    }

    internal fun onNodeCoordinatorHit(
        layoutInfo: LayoutInfo,
        hasHit: Boolean,
        sequentialPathList: List<List<String>>,
    ) {
        // Nothing is reported for an invalid layout or when hasHit is true.
        if (isValid(layoutInfo) && !hasHit) {
            // The query rectangle starts at the layout's window position and spans its full
            // measured size.
            val overlappedElementsInfo =
                getOverlappedLayouts(
                    Rect(
                        layoutInfo.coordinates.positionInWindow(),
                        layoutInfo.coordinates
                            .size
                            .toSize(),
                    ),
                )
            val touchEvent =
                calculateTouchInformation(
                    hitLayout = layoutInfo,
                    overlappedLayouts = overlappedElementsInfo,
                    sequentialPathList = sequentialPathList,
                )

            // Observers get one event per qualifying hit, holding the hit element and the elements
            // that overlap it.
            ComposeEventObserverHandler.notifyTouch(touchEvent)
        }
    }

    private fun getFunctionName(layoutInfo: LayoutInfo): String? {
        val functionNameParts =
            layoutInfo.getModifierInfo()
                .map { it.modifier }
                .filterIsInstance<DTFunctionNameModifier>()
                .filter { it.text.isNotBlank() }
                .map { it.text }

        // Example: tag texts "Screen" and "Card" give "Screen->Card"; with no non-blank tag the
        // result is null, so generatePath tries the next name source.
        return functionNameParts.fastJoinToString("->").ifEmpty { null }
    }

    private fun getTypeFromMeasurePolicy(layoutInfo: LayoutInfo): String? =
        when {
            // The type is read from the layout's string form; a description mentioning
            // createMeasurePolicy gets no type, so the segment falls back to no-info.
            layoutInfo.toString().contains("createMeasurePolicy") -> {
                null
            }

            else -> {
                // Captures the name between dollar signs, e.g. "$boxMeasurePolicy$" yields "box",
                // which is later capitalized to "Box".
                val className =
                    Regex("\\$(\\w+)MeasurePolicy\\$")
                        .find(layoutInfo.toString())
                        ?.groupValues
                        ?.get(1)
                if (className == null || className.isBlank()) {
                    // Pattern didn't match, try a different pattern
                    val policyName =
                        Regex("(?:\\W|^)(\\w*MeasurePolicy)\\b")
                            .find(layoutInfo.toString())
                            ?.groupValues
                            ?.get(1)
                            ?.removeSuffix("MeasurePolicy")
                    // The fallback keeps the word ending in MeasurePolicy minus that suffix; with
                    // no match at all, the whole layout description becomes the segment name.
                    when (policyName) {
                        "RowColumn" -> {
                            val orientation =
                                Regex("orientation\\s*=\\s*(\\w+)")
                                    .find(layoutInfo.toString())
                                    ?.groupValues
                                    ?.get(1)

                            // Orientation picks Row or Column; any other value gives null, so the
                            // segment becomes no-info.
                            when (orientation) {
                                "Horizontal" -> "Row"
                                "Vertical" -> "Column"
                                else -> {
                                    null
                                }
                            }
                        }

                        null -> {
                            layoutInfo.toString()
                        }

                        else -> {
                            policyName
                        }
                    }
                } else if (className == "rowColumn") {
                    // A lowercase rowColumn capture needs the same orientation check as the
                    // fallback branch.
                    val orientation =
                        Regex("orientation\\s*=\\s*(\\w+)")
                            .find(layoutInfo.toString())
                            ?.groupValues
                            ?.get(1)

                    when (orientation) {
                        "Horizontal" -> "Row"
                        "Vertical" -> "Column"
                        else -> {
                            null
                        }
                    }
                } else {
                    // Other captures only get their first letter uppercased.
                    className.replaceFirstChar { it.uppercaseChar() }
                }
            }
        }

    private fun generatePath(
        layoutInfo: LayoutInfo?,
        layoutPositions: List<List<String>>,
    ): String =
        when {
            // Both the null case and the root case return an empty prefix, so the root adds no
            // segment and every non-empty path starts with a slash.
            layoutInfo == null -> {
                ""
            }

            layoutInfo.parentInfo == null -> {
                ""
            }

            else -> {
                // Recursing through parentInfo first makes segments read from root to leaf.
                val path = generatePath(layoutInfo.parentInfo, layoutPositions)
                val functionName = getRole(layoutInfo)
                    ?: getFunctionName(layoutInfo)
                    ?: getTypeFromMeasurePolicy(layoutInfo)
                    ?: "no-info"

                // Example: parent path "/Column[0]", name "Text" and position "2" give
                // "/Column[0]/Text[2]"; a missing position leaves "[]".
                val node = "$path/$functionName[${calculateLayoutPosition(layoutInfo, layoutPositions)}]"
                node
            }
        }

    private fun calculateLayoutPosition(
        layoutInfo: LayoutInfo,
        layoutPositions: List<List<String>>,
    ): String {
        // Each inner list must start with a numeric semantics id, since first() and toInt() throw
        // otherwise; the first matching entry wins.
        val layoutPair = layoutPositions.firstOrNull { it.first().toInt() == layoutInfo.semanticsId }
        // The second element is the position; a match without one, or no match at all, gives an
        // empty string.
        return layoutPair?.getOrNull(1) ?: ""
    }

    internal fun calculateTouchInformation(hitLayout: LayoutInfo, overlappedLayouts: List<LayoutInfo>, sequentialPathList: List<List<String>>): ComposeTouchEvent {
        // The hit layout and each overlapped layout get the same record shape, and type is the
        // fixed string pendingType for every record built here.
        val hitElementInfo = ComposeElementInfo(
            area = getArea(hitLayout),
            path = generatePath(hitLayout, layoutPositions = sequentialPathList),
            text = getText(hitLayout),
            isClickable = isClickable(hitLayout),
            type = "pendingType"
        )

        val overlappedElementsInfo = overlappedLayouts.map { layoutInfo: LayoutInfo ->
            ComposeElementInfo(
                area = getArea(layoutInfo),
                path = generatePath(layoutInfo, layoutPositions = sequentialPathList),
                text = getText(layoutInfo),
                isClickable = isClickable(layoutInfo),
                type = "pendingType"
            )
        }
        return ComposeTouchEvent(
            hitElementInfo = hitElementInfo,
            overlappedElementsInfo = overlappedElementsInfo
        )
    }
}
