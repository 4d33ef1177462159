/*
 * Records startup instants from callbacks that report both the start and the end of each lifecycle
 * step. Each accepted callback is stamped with the current time and stored. End callbacks log the
 * phase they close, and ACTIVITY_RESUME_END finishes the startup and sends its event.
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

class AppStartupManagerImpl(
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
    // Callbacks that arrive before the app has been seen in the background are dropped.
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

        // APPLICATION_CREATE_END is recorded when ACTIVITY_CREATE_START arrives, so this callback
        // is ignored, and the begin check below must not run for it.
        AppStartupInstantType.APPLICATION_CREATE_END -> return

        AppStartupInstantType.ACTIVITY_CREATE_START -> {
          // When the app-create end was never recorded, the ACTIVITY_CREATE_START time closes that
          // phase. APPLICATION_CREATE_END and ACTIVITY_CREATE_START then carry the same timestamp,
          // and the enum order stays unbroken for addInstant.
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

        AppStartupInstantType.ACTIVITY_CREATE_END -> {
          addInstant(
            AppStartupInstant(
              AppStartupInstantType.ACTIVITY_CREATE_END,
              now,
            ),
          )
          // Each end branch logs the phase just closed, pairing it with the start instant added
          // before it.
          logEndPhase()
        }

        AppStartupInstantType.ACTIVITY_START_START -> {
          addInstant(
            AppStartupInstant(
              AppStartupInstantType.ACTIVITY_START_START,
              now,
            ),
          )
        }

        AppStartupInstantType.ACTIVITY_START_END -> {
          addInstant(
            AppStartupInstant(
              AppStartupInstantType.ACTIVITY_START_END,
              now,
            ),
          )
          logEndPhase()
        }

        AppStartupInstantType.ACTIVITY_RESUME_START -> {
          addInstant(
            AppStartupInstant(
              AppStartupInstantType.ACTIVITY_RESUME_START,
              now,
            ),
          )
        }

        AppStartupInstantType.ACTIVITY_RESUME_END -> {
          addInstant(
            AppStartupInstant(
              AppStartupInstantType.ACTIVITY_RESUME_END,
              now,
            ),
          )
          logEndPhase()
          // onStartupEnd clears the list, so the size check below does not begin a new startup.
          onStartupEnd()
        }
      }

      // True only for the first instant of a sequence, including one added right after a cancel.
      // For example, a stray ACTIVITY_START_START on a stale list leaves just that instant, which
      // starts a HOT startup with a fresh navigation.
      if (instants.size == 1) {
        onStartupBegin()
      }
    }
  }
}
