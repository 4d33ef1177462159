// Stand-in for the monitoring agent's utility class (agent-android, not served): its developer log.
package com.dynatrace.android.agent.util

import android.util.Log

object Utility {
    @JvmStatic
    fun devLog(tag: String, message: String) {
        Log.d(tag, message)
    }
}
