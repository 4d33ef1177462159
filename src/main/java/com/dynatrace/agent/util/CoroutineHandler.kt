package com.dynatrace.agent.util

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class CoroutineHandler(private val scope: CoroutineScope) {

    /**
     * Launches a coroutine that waits for the specified [delay] in milliseconds before running [task].
     * Nothing runs if the scope is no longer active, and a cancellation during the wait
     * or the task is swallowed.
     */
    fun launchWithDelay(delay: Long, task: () -> Unit): Job = scope.launch {
        // Skips the task entirely when the scope's job is already cancelled by the time this
        // coroutine starts.
        if (!isActive) return@launch
        try {
            delay(delay)
        } catch (e: CancellationException) {
            // A cancelled wait ends the coroutine without running the task.
            return@launch
        }
        try {
            task()
        } catch (_: CancellationException) {
        }
    }
}
