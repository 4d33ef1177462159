// Stand-in for the monitoring agent's Compose function-name marker (agent-android-internal, not
// served): a modifier that carries the name of the composable it was added in.
package com.dynatrace.agent.compose.userinteraction.sensor

import androidx.compose.ui.Modifier

class DTFunctionNameModifier(val text: String) : Modifier.Element
