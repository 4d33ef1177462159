/*
 * Collects timestamped app-startup instants in order, logs each finished phase, and at the end
 * sends the whole sequence as one native RUM event. Subclasses route lifecycle callbacks through
 * onInstant, which is gated by canProcessPhase and drives addInstant, logEndPhase, onStartupBegin
 * and onStartupEnd. These methods share the instants list, the processing flag and the pending
 * navigation. A sequence is emptied by onStartupEnd or startupCancelled, so the next accepted
 * callback starts afresh.
 */
package com.dynatrace.agent.lifecycle

import com.dynatrace.agent.OneAgentStartupEventDispatcher
import com.dynatrace.agent.common.time.TimeProvider
import com.dynatrace.agent.di.SessionInformationProvider
import com.dynatrace.agent.events.enrichment.putAllAttributesOf
import com.dynatrace.agent.lifecycle.model.AppStartupInstant
import com.dynatrace.agent.lifecycle.model.AppStartupInstantType
import com.dynatrace.agent.lifecycle.model.AppStartupType
import com.dynatrace.agent.lifecycle.model.VisibilityStatus
import com.dynatrace.agent.lifecycle.util.AppStartupLogger
import com.dynatrace.agent.view.NavigationEvent
import com.dynatrace.agent.view.NavigationTracker
import com.dynatrace.android.agent.util.Utility
import org.json.JSONObject

abstract class AppStartupManager(
  val timeProvider: TimeProvider,
  val appStartupLogger: AppStartupLogger,
  val rumEventDispatcher: OneAgentStartupEventDispatcher,
  val sessionInformationProvider: SessionInformationProvider,
  val navigationTracker: NavigationTracker,
  val visibilityStatusProvider: () -> VisibilityStatus,
) {

  /**
   * Holds the current startup's instants in arrival order. getStartupType reads the first entry,
   * so the list must be non-empty whenever that method runs.
   */
  val instants: MutableList<AppStartupInstant> = mutableListOf()

  /**
   * Set by canProcessPhase when a callback arrives while the app is in the background, and cleared
   * by onStartupEnd. While it is set, callbacks are processed whatever the visibility.
   */
  var isProcessingStartup: Boolean = false
  /**
   * Started by onStartupBegin and closed when onStartupEnd builds the event. It is dropped without
   * closing on cancel or when the session cannot record.
   */
  internal var appStartNavigation: NavigationEvent? = null

  abstract fun onInstant(appStartupInstantType: AppStartupInstantType)

  /**
   * Determines if the useful startup phases should begin or they should be discarded.
   * @return true if the app should start executing app startup phases.
   */
  fun canProcessPhase(): Boolean {
    if (visibilityStatusProvider() == VisibilityStatus.BACKGROUND) {
      isProcessingStartup = true
    }
    return isProcessingStartup
  }

  /**
   * Goes by the first instant only. A list starting with ACTIVITY_CREATE_START is WARM whatever
   * follows, and a list starting with an end type gives null.
   */
  fun getStartupType(): AppStartupType? =
    when (instants.first().type) {
      AppStartupInstantType.APPLICATION_CREATE_START -> AppStartupType.COLD
      AppStartupInstantType.ACTIVITY_CREATE_START -> AppStartupType.WARM
      AppStartupInstantType.ACTIVITY_START_START -> AppStartupType.HOT
      else -> null
    }

  /**
   * Yields an empty object when no navigation was started.
   */
  private fun getAndResetFinishedNavigationEvent(): JSONObject {
    val event = appStartNavigation?.close()?.toJson() ?: JSONObject()
    appStartNavigation = null
    return event
  }

  /**
   * Logs the span between the two newest instants. The type is checked before indexing, so a list
   * holding a single end instant, which maps to null, returns early.
   */
  fun logEndPhase() {
    appStartupLogger.logPhase(
      getStartupType() ?: return,
      instants[instants.size - 2],
      instants.last(),
    )
  }

  fun logStartupBegin() {
    val firstInstant = instants.first()
    getStartupType()?.let {
      appStartupLogger.logApplicationStartupBegin(it, firstInstant.time)
    }
  }

  /**
   * A type whose ordinal is not exactly one above the last, say 4 after 2, cancels the running
   * sequence. The new instant then starts a fresh list.
   */
  fun addInstant(appStartupInstant: AppStartupInstant) {
    // Use of non-insert order instants
    if (instants.isNotEmpty() && instants.last().type.ordinal + 1 != appStartupInstant.type.ordinal) {
      startupCancelled()
    }
    instants.add(appStartupInstant)
  }

  fun onStartupBegin() {
    // Create navigation event
    appStartNavigation = navigationTracker.startNavigation(null, null, false)
    logStartupBegin()
  }

  fun onStartupEnd() {
    // startup is no longer being processed returning to default state
    isProcessingStartup = false
    val sessionInfoMetrics = sessionInformationProvider.collectSessionInfo()
    if (!sessionInfoMetrics.isGrailEventsCanBeCaptured) {
      Utility.devLog(
        TAG,
        "startup event cannot be tracked, isGrailEventsCanBeCaptured == false",
      )
      appStartNavigation = null
      instants.clear()
      return
    }

    if (!sessionInfoMetrics.sessionActive) {
      Utility.devLog(
        TAG,
        "startup event cannot be tracked, session is disabled",
      )
      appStartNavigation = null
      instants.clear()
      return
    }
    // Example: instants at 1000, 1040 and 1100 ms give offsets 0, 40 and 100, end_time 100, and a
    // dispatch with start 1000 and duration 100. With no known type nothing is sent, but the list
    // is still cleared.
    getStartupType()?.let {
      val startTime = instants.first().time
      val endTime = instants.last().time
      appStartupLogger.logApplicationStartup(it, startTime, endTime)
      val attributes = JSONObject()
      // Native rum event extra attributes
      attributes.put(CHARACTERISTICS_HAS_APP_START, true)
      attributes.put(ATTRIBUTE_APP_START_TYPE, it.value)
      for (instant in instants) {
        attributes.put(ATTRIBUTE_APP_START + instant.type.value, instant.time - startTime)
      }
      // times are relative to the first instant, so the start is 0
      attributes.put(ATTRIBUTE_APP_START_START_TIME, 0)
      attributes.put(ATTRIBUTE_APP_START_END_TIME, endTime - startTime)
      attributes.put(CHARACTERISTICS_HAS_VISIBILITY_CHANGE, true)
      attributes.put(
        ATTRIBUTE_VISIBILITY_STATUS,
        VisibilityStatus.FOREGROUND.getKeyValue(),
      )
      // merge the finished navigation event's attributes, except its start time and duration
      val navigationAttributes =
        attributes.putAllAttributesOf(
          getAndResetFinishedNavigationEvent(),
          listOf(START_TIME, DURATION),
        )
      rumEventDispatcher.dispatchNativeEvent(navigationAttributes, startTime, endTime - startTime, sessionInfoMetrics)
    }
    instants.clear()
  }

  /**
   * Leaves isProcessingStartup set, so the next callback is still processed and can begin a new
   * sequence.
   */
  fun startupCancelled() {
    getStartupType()?.let { appStartupLogger.logApplicationStartupCancel(it) }
    instants.clear()
    appStartNavigation = null
  }

  private companion object {
    const val CHARACTERISTICS_HAS_APP_START = "characteristics.has_app_start"
    const val CHARACTERISTICS_HAS_VISIBILITY_CHANGE = "characteristics.has_visibility_change"
    const val ATTRIBUTE_APP_START_TYPE = "app_start.type"
    const val ATTRIBUTE_APP_START = "app_start."
    const val ATTRIBUTE_APP_START_START_TIME = "app_start.start_time"
    const val ATTRIBUTE_APP_START_END_TIME = "app_start.end_time"
    const val ATTRIBUTE_VISIBILITY_STATUS = "visibility.state"
    const val START_TIME = "start_time"
    const val DURATION = "duration"
    const val TAG = "dtxLifecycle"
  }
}
