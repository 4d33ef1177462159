// Stand-in for the monitoring agent's app-startup logger (agent-android-internal, not served): it
// writes the phases to the developer log.
package com.dynatrace.agent.lifecycle.util

import com.dynatrace.agent.lifecycle.model.AppStartupInstant
import com.dynatrace.agent.lifecycle.model.AppStartupType
import com.dynatrace.android.agent.util.Utility

class AppStartupLogger {
    fun logPhase(type: AppStartupType, start: AppStartupInstant, end: AppStartupInstant) {
        Utility.devLog(TAG, "${type.value} startup phase ${start.type.value} -> ${end.type.value}: ${end.time - start.time} ms")
    }

    fun logApplicationStartupBegin(type: AppStartupType, startTime: Long) {
        Utility.devLog(TAG, "${type.value} startup began at $startTime")
    }

    fun logApplicationStartup(type: AppStartupType, startTime: Long, endTime: Long) {
        Utility.devLog(TAG, "${type.value} startup took ${endTime - startTime} ms")
    }

    fun logApplicationStartupCancel(type: AppStartupType) {
        Utility.devLog(TAG, "${type.value} startup cancelled")
    }

    private companion object {
        const val TAG = "dtxLifecycle"
    }
}
