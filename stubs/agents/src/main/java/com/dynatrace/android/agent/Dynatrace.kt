// Stand-in for the monitoring agent's entry point (agent-android, not served): only the member
// that DynatraceInternalModule calls.
package com.dynatrace.android.agent

object Dynatrace {
    /** Opens a new user action under the given name, timed from now. */
    @JvmStatic
    fun integrateNewAction(name: String?): DTXAction = DTXAction(name, System.currentTimeMillis())
}
