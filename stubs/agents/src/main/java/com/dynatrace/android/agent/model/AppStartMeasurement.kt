// Stand-in for the React Native plugin's app-start measurement (npm-only Android source, not on
// Maven): a named timestamp.
package com.dynatrace.android.agent.model

data class AppStartMeasurement(val name: String, val timestamp: Long)
