// Stand-in for the monitoring agent's app-startup model (agent-android-internal, not served).
package com.dynatrace.agent.lifecycle.model

data class AppStartupInstant(val type: AppStartupInstantType, val time: Long)

/** Declared in lifecycle order: AppStartupManager.addInstant relies on each ordinal following the last. */
enum class AppStartupInstantType(val value: String) {
    APPLICATION_CREATE_START("application_create_start"),
    APPLICATION_CREATE_END("application_create_end"),
    ACTIVITY_CREATE_START("activity_create_start"),
    ACTIVITY_CREATE_END("activity_create_end"),
    ACTIVITY_START_START("activity_start_start"),
    ACTIVITY_START_END("activity_start_end"),
    ACTIVITY_RESUME_START("activity_resume_start"),
    ACTIVITY_RESUME_END("activity_resume_end"),
}

enum class AppStartupType(val value: String) {
    COLD("cold"),
    WARM("warm"),
    HOT("hot"),
}

enum class VisibilityStatus(private val keyValue: String) {
    BACKGROUND("background"),
    FOREGROUND("foreground");

    fun getKeyValue(): String = keyValue
}
