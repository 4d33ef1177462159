package au.com.melmeren.point.background

import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf

/**
 * Runs one worker class as unique one-time work: a new request replaces one still waiting, so at
 * most one download is pending. The worker reads the request's "reason".
 */
internal class WorkScheduler(
    private val workManager: WorkManager,
    private val workerClass: Class<out ListenableWorker>
) {
    private val workName = workerClass.name

    fun schedule(reason: String) {
        val request = OneTimeWorkRequest.Builder(workerClass)
            .setInputData(workDataOf("reason" to reason))
            .build()
        workManager.enqueueUniqueWork(workName, ExistingWorkPolicy.REPLACE, request)
    }

    fun cancel() {
        workManager.cancelUniqueWork(workName)
    }
}
