/*
 * Groups a ReactInstance with its bridgeless context and an enabled flag.
 */
package app.bridge

import com.facebook.react.runtime.BridgelessReactContext
import com.facebook.react.runtime.ReactInstance

class ReactInstanceState(
    val instance: ReactInstance,
    val context: BridgelessReactContext,
    val enabled: Boolean,
)
