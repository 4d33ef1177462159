/*
 * Describes one element of a touch: window area, path, text, clickability, type.
 */
package com.dynatrace.agent.compose.userinteraction.model

import android.graphics.Rect

data class ComposeElementInfo(
    val area: Rect,
    val path: String,
    val text: String?,
    val isClickable: Boolean,
    val type: String,
)
