// Stand-in for the monitoring agent's Compose event hub (agent-android-internal, not served): it
// reports each touch to the developer log.
package com.dynatrace.agent.compose.userinteraction

import com.dynatrace.agent.compose.userinteraction.model.ComposeTouchEvent
import com.dynatrace.android.agent.util.Utility

object ComposeEventObserverHandler {
    fun notifyTouch(event: ComposeTouchEvent) {
        Utility.devLog("dtxCompose", "Touch on ${event.hitElementInfo.path}, ${event.overlappedElementsInfo.size} overlapped")
    }
}
