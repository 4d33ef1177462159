/*
 * Gathers a device snapshot and a crash stacktrace, serializes them to JSON with Moshi, and POSTs
 * the result with OkHttp from a WorkManager coroutine worker. doWork switches to the IO
 * dispatcher, builds the payload through createDataLogRequest, reads the "endpoint" input, and
 * sends the request synchronously. Network IOExceptions and non-success HTTP statuses make
 * WorkManager retry; any other Throwable ends the work as a failure. Every step's message goes
 * through the private String.log extension, with both disk and logcat output turned on.
 */
package au.com.melmeren.point.net.engine

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.PowerManager

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import au.com.melmeren.application.model.credentials.DeviceCredentials
import au.com.melmeren.application.model.point.PointRequest
import au.com.melmeren.application.model.point.RemoteDeviceDataLogEntry
import au.com.melmeren.model.geo.Point
import au.com.melmeren.point.PointUtils
import au.com.melmeren.point.api.ApiClientFactory
import au.com.melmeren.point.data.MoshiProvider

import java.io.IOException
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Collects location, speed and device data and sends it together with a crash stacktrace
 * to the endpoint given in the input data.
 */
class DataLogWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    /**
     * Reads the current speed, the last passive location, the interactive state, the battery level
     * and the saved preferences, then wraps them into a DataLogRequest.
     */
    private fun createDataLogRequest() = with(applicationContext) {
        val speedMetersPerSecond = SpeedTracker.computeSpeed().magnitude
        // Converts metres per second to kilometres per hour, so 10 m/s becomes 36.0 km/h.
        val speedKmPerHour = speedMetersPerSecond * 3.6
        // Locale.US keeps a dot as the decimal separator, and the format rounds to one decimal
        // place, so 12.345 becomes "12.3".
        val speedKmPerHourString = String.format(Locale.US, "%.1f", speedKmPerHour.toDouble())

        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        lateinit var location: Location
        try {
            // The passive provider only reports a fix that some other provider already obtained.
            // If there is no fix, or permission is missing, the code falls back to a blank
            // Location whose coordinates default to zero.
            location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER) ?: Location("")
        } catch (e: SecurityException) {
            location = Location("")
        }

        // The name is fully qualified because android.location.Location is imported under the same
        // simple name.
        val pointLocation = au.com.melmeren.model.geo.Location().apply {
            accuracy = location.accuracy
            point = Point(location.latitude, location.longitude)
            altitude = location.altitude
        }
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        // Holds whether the device is interactive, as "true" or "false". The value is sent as
        // backLightStatus.
        val batteryOptimizationDisabled = powerManager.isInteractive().toString()

        // A null API key becomes an empty vendor string here, but the entry below still requires a
        // non-null key.
        val vendor = SdkPreferences.getInstance(this).apiKey ?: ""
        val credentials = DeviceCredentials(vendor, "Android")

        // apiKey and exceptionTraceLog use !!, so a missing API key or stacktrace input throws
        // here and doWork returns Result.failure().
        val remoteDeviceDataLogEntry = RemoteDeviceDataLogEntry(
            geoLocation = pointLocation,
            apiKey = SdkPreferences.getInstance(this).apiKey!!,
            installationRef = ServiceManager.getInstance(this).installRef,
            exceptionTraceLog = inputData.getString("stacktrace")!!,
            batteryStatus = PointUtils.getBatteryLevel(this).toString(),
            backLightStatus = batteryOptimizationDisabled,
            speed = speedKmPerHourString,
            deviceType = "${Build.MANUFACTURER}_${Build.MODEL}",
        )

        // This is the last expression of the with block, so it is the method's return value.
        PointRequest.DataLogRequest(
            remoteDeviceDataLogEntry = remoteDeviceDataLogEntry,
            version = PointUtils.getVersion(),
            credentials = credentials,
        )
    }

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        try {
            "Sending crash log".log(applicationContext, includeDiskLog = true, alsoLogtoLogcat = true)

            val dataLogRequest = createDataLogRequest()
            // A missing endpoint is caught as a Throwable, so the work fails and is not retried.
            val endpoint = inputData.getString("endpoint") ?: throw IllegalStateException(
                "Endpoint url missing"
            )

            val requestConverter = MoshiProvider.getMoshi().adapter(PointRequest.DataLogRequest::class.java)
            val jsonString = requestConverter.toJson(dataLogRequest)

            "DataLog request: $jsonString".log(applicationContext, includeDiskLog = true, alsoLogtoLogcat = true)

            val mediaType: MediaType? = "application/json".toMediaTypeOrNull()

            val request = Request.Builder()
                .addHeader("Serialization-Type", "json")
                .url(endpoint)
                .post(jsonString.toRequestBody(mediaType))
                .build()

            // The client comes from the shared factory, and execute blocks on the IO dispatcher.
            val call = ApiClientFactory.shortTimeoutClient.newCall(request)

            // The call is synchronous and use closes the response. Only a successful HTTP status
            // counts as success; any other status is retried.
            call.execute()
                .use { response ->
                    "Crash log sent: $response".log(applicationContext, includeDiskLog = true, alsoLogtoLogcat = true)
                    if (response.isSuccessful) Result.success() else Result.retry()
                }
        } catch (e: IOException) {
            "Network error while sending crash log: $e".log(applicationContext, includeDiskLog = true, alsoLogtoLogcat = true)
            // Connection and timeout errors are treated as temporary, so WorkManager reschedules
            // the work.
            Result.retry()
        } catch (t: Throwable) {
            "Exception while sending crash log: $t".log(applicationContext, includeDiskLog = true, alsoLogtoLogcat = true)
            Result.failure()
        }
    }
}

/**
 * Logs this message through [DebugLog].
 */
private fun String.log(context: Context, includeDiskLog: Boolean, alsoLogtoLogcat: Boolean) {
    // The flags are passed in the order logcat, then disk, which is the reverse of this function's
    // parameters. Keep them aligned with DebugLog.log.
    DebugLog.log(this, context, alsoLogtoLogcat, includeDiskLog)
}
