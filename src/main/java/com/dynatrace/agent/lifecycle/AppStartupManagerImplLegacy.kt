/*
 * Records startup instants from callbacks that report only the start of each lifecycle step,
 * deriving each end from the next start. When a start arrives right after the previous step's
 * start, it first stores that step's end at the same timestamp and logs the phase.
 * ACTIVITY_RESUME_START closes the activity start and finishes the startup.
 */
package com.dynatrace.agent.lifecycle

import com.dynatrace.agent.OneAgentStartupEventDispatcher
import com.dynatrace.agent.common.time.TimeProvider
import com.dynatrace.agent.di.SessionInformationProvider
import com.dynatrace.agent.lifecycle.model.AppStartupInstant
import com.dynatrace.agent.lifecycle.model.AppStartupInstantType
import com.dynatrace.agent.lifecycle.model.VisibilityStatus
import com.dynatrace.agent.lifecycle.util.AppStartupLogger
import com.dynatrace.agent.view.NavigationTracker

class AppStartupManagerImplLegacy(
  timeProvider: TimeProvider,
  appStartupLogger: AppStartupLogger,
  rumEventDispatcher: OneAgentStartupEventDispatcher,
  sessionInformationProvider: SessionInformationProvider,
  navigationTracker: NavigationTracker,
  visibilityStatusProvider: () -> VisibilityStatus,
) : AppStartupManager(
    timeProvider,
    appStartupLogger,
    rumEventDispatcher,
    sessionInformationProvider,
    navigationTracker,
    visibilityStatusProvider,
  ) {
  override fun onInstant(appStartupInstantType: AppStartupInstantType) {
    if (canProcessPhase()) {
      val now = timeProvider.millisSinceEpoch()

      when (appStartupInstantType) {
        AppStartupInstantType.APPLICATION_CREATE_START -> {
          addInstant(
            AppStartupInstant(
              AppStartupInstantType.APPLICATION_CREATE_START,
              now,
            ),
          )
        }

        AppStartupInstantType.ACTIVITY_CREATE_START -> {
          if (instants.isNotEmpty() && instants.last().type == AppStartupInstantType.APPLICATION_CREATE_START) {
            addInstant(
              AppStartupInstant(
                AppStartupInstantType.APPLICATION_CREATE_END,
                now,
              ),
            )
            logEndPhase()
          }
          addInstant(
            AppStartupInstant(
              AppStartupInstantType.ACTIVITY_CREATE_START,
              now,
            ),
          )
        }

        AppStartupInstantType.ACTIVITY_START_START -> {
          // ACTIVITY_START_START closes the activity create phase at its own timestamp, the same
          // way ACTIVITY_CREATE_START closes the app create phase above.
          if (instants.isNotEmpty() && instants.last().type == AppStartupInstantType.ACTIVITY_CREATE_START) {
            addInstant(
              AppStartupInstant(
                AppStartupInstantType.ACTIVITY_CREATE_END,
                now,
              ),
            )
            logEndPhase()
          }
          addInstant(
            AppStartupInstant(
              AppStartupInstantType.ACTIVITY_START_START,
              now,
            ),
          )
        }

        AppStartupInstantType.ACTIVITY_RESUME_START -> {
          // ACTIVITY_RESUME_START is never stored; it only supplies the time of
          // ACTIVITY_START_END, which becomes the startup's end. If the last instant is not
          // ACTIVITY_START_START, nothing is added and control falls through to the size check.
          if (instants.isNotEmpty() && instants.last().type == AppStartupInstantType.ACTIVITY_START_START) {
            addInstant(
              AppStartupInstant(
                AppStartupInstantType.ACTIVITY_START_END,
                now,
              ),
            )
            logEndPhase()

            onStartupEnd()
            // The list is empty after onStartupEnd, so the begin check is skipped.
            return
          }
        }
        else -> return
      }

      // End callbacks and ACTIVITY_RESUME_END return above, so only stored start instants reach
      // this check for the first instant of a sequence.
      if (instants.size == 1) {
        onStartupBegin()
      }
    }
  }
}
