// Stand-in for the monitoring agent's user action (agent-android, not served): an action's name
// and the time it was entered.
package com.dynatrace.android.agent

class DTXAction internal constructor(val name: String?, val startTime: Long)
