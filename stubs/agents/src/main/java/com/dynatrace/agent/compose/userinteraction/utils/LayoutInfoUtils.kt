// Stand-in for the monitoring agent's Compose layout helpers (agent-android-internal, not served):
// they read a layout's bounds and its semantics modifiers.
package com.dynatrace.agent.compose.userinteraction.utils

import android.graphics.Rect
import androidx.compose.ui.layout.LayoutInfo
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.SemanticsModifier
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull

private fun semantics(layoutInfo: LayoutInfo): List<SemanticsConfiguration> =
    layoutInfo.getModifierInfo().mapNotNull { (it.modifier as? SemanticsModifier)?.semanticsConfiguration }

fun isValid(layoutInfo: LayoutInfo): Boolean = layoutInfo.isAttached && layoutInfo.isPlaced

fun getArea(layoutInfo: LayoutInfo): Rect {
    val bounds = layoutInfo.coordinates.boundsInWindow()
    return Rect(bounds.left.toInt(), bounds.top.toInt(), bounds.right.toInt(), bounds.bottom.toInt())
}

fun getRole(layoutInfo: LayoutInfo): String? =
    semantics(layoutInfo).firstNotNullOfOrNull { it.getOrNull(SemanticsProperties.Role) }?.toString()

fun getText(layoutInfo: LayoutInfo): String? =
    semantics(layoutInfo).flatMap { it.getOrNull(SemanticsProperties.Text).orEmpty() }
        .joinToString(" ") { it.text }.ifEmpty { null }

fun isClickable(layoutInfo: LayoutInfo): Boolean =
    semantics(layoutInfo).any { SemanticsActions.OnClick in it }
