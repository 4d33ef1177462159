/*
 * Runs as a WorkManager coroutine worker that builds a rules request from the stored last location
 * and current device state, serializes it to JSON with Moshi, and POSTs it to the stored point URL
 * on the IO dispatcher. The HTTP status decides both what PagingEngine is told and which Result
 * WorkManager gets. A 404 or 403 is a permanent failure, and any other non-2xx response or thrown
 * exception is reported and retried. A 2xx body is handed to the paging scheduler, and
 * cancellation is logged and treated as success.
 */
package au.com.melmeren.point.net.engine

import android.content.Context
import android.os.Build
import android.os.PowerManager
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import au.com.melmeren.application.model.credentials.DeviceCredentials
import au.com.melmeren.application.model.point.ClientData
import au.com.melmeren.application.model.point.PointRequest.RulesRequest
import au.com.melmeren.point.PointUtils
import au.com.melmeren.point.api.ApiClientFactory
import au.com.melmeren.point.data.MoshiProvider
import au.com.melmeren.point.net.engine.lufilter.FilteredLocation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.CancellationException

/**
 * Posts a rules request built from the last stored location to the configured point URL, then
 * records the outcome in PagingEngine.
 */
internal class RuleDownloadWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    companion object

    private fun buildRulesRequest(
        context: Context,
        inputData: Data,
        currentLocation: FilteredLocation
    ): RulesRequest {
        val sdkRequest = currentLocation.point
        val settings = PointSettings.getInstance(context)
        // A missing API key does not stop the request; the credentials are still built and sent.
        val credentials = DeviceCredentials(settings.apiKey ?: "", "Android")
        val clientData = buildClientData(context, currentLocation.provider)

        // The fence limit comes from the stored maximum page number, and reason is null when the
        // enqueuing caller put no "reason" string in the input data.
        val rulesRequest = RulesRequest(
            clientData = clientData,
            currentDevicePosition = sdkRequest,
            maxNumberOfFencesToReturn = settings.maximumPageNumber,
            version = PointUtils.getVersion(),
            credentials = credentials,
            reason = inputData.getString("reason")
        )

        return rulesRequest
    }

    private fun buildClientData(context: Context, locationMethod: String): ClientData {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        val screenState = powerManager.isInteractive.toString()
        val speed = SpeedTracker.computeSpeed().magnitude
        // Treats the magnitude as metres per second and converts it to km/h, for example 10
        // becomes 36; a NaN from the tracker is sent as 0.
        val kph = if (speed.isNaN()) 0f else speed * 3.6f
        val deviceRef = ServiceManager.getInstance(context).getInstallRef()
        val batteryLevel = PointUtils.getBatteryLevel(context).toString()
        // Builds a combined manufacturer and model string joined by an underscore.
        val deviceId = Build.MANUFACTURER + "_" + Build.MODEL
        val osVersion = Build.VERSION.RELEASE.toString()

        return ClientData(
            installationRef = deviceRef,
            locationMethod = locationMethod,
            batteryStatus = batteryLevel,
            backLightStatus = screenState,
            deviceType = deviceId,
            osVersion = osVersion,
            speed = kph
        )
    }

    /**
     * execute() blocks, which is acceptable here because the whole body runs on Dispatchers.IO.
     */
    @Suppress("BlockingMethodInNonBlockingContext")
    override suspend fun doWork() = withContext(Dispatchers.IO) {
        // Obtained outside the try so the catch blocks can still report failures to it.
        val ruleDownloadStatus = PagingEngine.getInstance(applicationContext)
        try {
            val settings = PointSettings.getInstance(applicationContext)
            val currentLocation = settings.lastLocation

            val rulesRequest = buildRulesRequest(applicationContext, inputData, currentLocation)

            // A missing URL throws, which lands in the generic catch below and schedules a retry.
            val baseURL = settings.pointUrl ?: throw IllegalStateException("Endpoint url missing")
            val moshi = MoshiProvider.getMoshi()
            val jsonAdapter = moshi.adapter(RulesRequest::class.java)
            val json = jsonAdapter.toJson(rulesRequest)

            val httpRequest = Request.Builder()
                .addHeader("Serialization-Type", "json")
                .url(baseURL)
                .post(json.toRequestBody("application/json".toMediaTypeOrNull()))
                .build()
            // The call is synchronous, and use closes the response even when a branch throws.
            ApiClientFactory.defaultClient
                .newCall(httpRequest).execute().use {
                    DebugLog.log(
                        "RulesDownload response: $it",
                        applicationContext,
                        true,
                        true
                    )
                    when {
                        // 404 and 403 map to fixed failure codes "3" and "16" and return failure,
                        // so WorkManager does not retry them.
                        it.code == 404 -> {
                            ruleDownloadStatus.onRuleDownloadFailed("3")
                            Result.failure()
                        }
                        it.code == 403 -> {
                            ruleDownloadStatus.onRuleDownloadFailed("16")
                            Result.failure()
                        }
                        // Other non-2xx responses pass the HTTP status message to PagingEngine and
                        // retry.
                        !it.isSuccessful -> {
                            ruleDownloadStatus.onRuleDownloadFailed(it.message)
                            Result.retry()
                        }
                        else -> {
                            // The body can be read only once; a 2xx response with no body is
                            // retried instead of being treated as success.
                            it.body?.string()?.let { body ->
                                ruleDownloadStatus.pagingScheduler.fetchData(body)
                                Result.success()
                            } ?: Result.retry()
                        }
                    }
                }
        } catch (e: CancellationException) {
            DebugLog.log(
                "RuleDownload cancelled",
                applicationContext,
                true,
                true
            )
            // This catch must stay before the generic Exception catch, because
            // CancellationException is itself an Exception and would otherwise be counted as a
            // download failure.
            Result.success()
        } catch (e: Exception) {
            DebugLog.log(
                "Exception while downloading rules $e",
                applicationContext,
                true,
                true
            )
            e.printStackTrace()
            ruleDownloadStatus.onRuleDownloadFailed(e.message ?: e.toString())
            // Every other exception, including serialization and network errors, is reported with
            // its message (or its string form when the message is null) and retried.
            Result.retry()
        }
    }
}
