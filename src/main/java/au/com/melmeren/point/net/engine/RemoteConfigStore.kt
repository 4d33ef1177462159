/*
 * Keeps one remote config in memory and in a file under the app's external files directory, and
 * schedules the RemoteConfigWorker run. schedule caches and writes the config, then enqueues a
 * network-constrained run delayed by the config's update interval, replacing any pending run of
 * the same unique name. loadConfig tries memory, then the remembered file, then the default path,
 * caching what it reads; clear cancels the run and drops both copies.
 */
package au.com.melmeren.point.net.engine

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import au.com.melmeren.model.RemoteConfig
import au.com.melmeren.point.PointUtils
import au.com.melmeren.point.background.RemoteConfigWorker
import java.io.File
import java.util.concurrent.TimeUnit

internal object RemoteConfigStore {
    private var cachedConfig: RemoteConfig? = null
    private var cachedFile: File? = null

    @JvmStatic
    fun schedule(remoteConfig: RemoteConfig, context: Context) {
        cachedConfig = remoteConfig
        persist(context)
        val networkTaskRequest = OneTimeWorkRequest.Builder(RemoteConfigWorker::class.java)
                .setConstraints(PointUtils.createNetworkConstraints())
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.MINUTES)
                .setInitialDelay(remoteConfig.remoteConfigUpdateInterval.toLong(), TimeUnit.SECONDS).build()

        WorkManager.getInstance(context)
                .enqueueUniqueWork("remote_config", ExistingWorkPolicy.REPLACE, networkTaskRequest)
    }

    @JvmStatic
    fun clear(context: Context) {
        WorkManager.getInstance(context).cancelUniqueWork("remote_config")
        cachedConfig = null
        // A remembered file is deleted as is; only without one is the default path checked and
        // deleted.
        cachedFile?.run { delete() } ?: run {
            val file = getConfigFile(context)
            if (file.exists()) {
                file.delete()
            }
        }
    }

    /**
     * Never null: without an in-memory config it returns a default one and does not read the file.
     */
    @JvmStatic
    fun getCachedConfig() = cachedConfig ?: RemoteConfig()

    private fun getConfigFile(context: Context) =
        File(context.getExternalFilesDir(null).toString() + "/").run {
            File(this, "RemoteConfig")
        }

    @JvmStatic
    fun loadConfig(context: Context): RemoteConfig? {
        cachedConfig?.let {
            return@loadConfig it
        }

        cachedFile?.run {
            if (exists()) {
                cachedConfig = JsonFileStore.readJson(this, RemoteConfig::class.java) as RemoteConfig?
                return@loadConfig cachedConfig
            }
        }

        val file = getConfigFile(context)

        if (!file.exists()) {
            return null
        }
        cachedFile = file
        cachedConfig = JsonFileStore.readJson(file, RemoteConfig::class.java) as RemoteConfig?
        return@loadConfig cachedConfig
    }

    private fun persist(context: Context) {
        cachedFile = getConfigFile(context)
        JsonFileStore.writeJson(cachedConfig, RemoteConfig::class.java, cachedFile!!)
    }
}
