/*
 * Coordinates the SDK's lifecycle through one process-wide instance. Initialization authenticates
 * the project and fetches remote config. On success it schedules a weekly config refresh, reports
 * an init event and retries stored notifications. Geotriggering runs as a foreground service when
 * a notification is given, or as periodic WorkManager work otherwise. Tempo tracking pairs a
 * lazily built ServiceResult with a foreground tracking service. isInitialized, which checks for
 * stored remote config, gates the start, stop and reset calls. Reset stops tempo and geotriggering
 * before clearing state. Results and errors go out through broadcastIntent. A local receiver
 * reacts to service status broadcasts and resets the SDK on authentication errors.
 */
package au.com.melmeren.point.net.engine

import android.app.Notification
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.os.PowerManager

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager

import au.com.melmeren.model.RemoteConfig
import au.com.melmeren.point.BDAuthenticationError
import au.com.melmeren.point.BDGeoTriggerError
import au.com.melmeren.point.BDTempoError
import au.com.melmeren.point.CustomEventMetaDataSetError
import au.com.melmeren.point.LocationPermissionNotGrantedError
import au.com.melmeren.point.LocationServiceNotEnabledError
import au.com.melmeren.point.PointUtils
import au.com.melmeren.point.Procedure
import au.com.melmeren.point.TempoInvalidDestinationIdError
import au.com.melmeren.point.api.ApiClientFactory
import au.com.melmeren.point.background.BackgroundResult
import au.com.melmeren.point.background.GlobalConfigRefreshWorker
import au.com.melmeren.point.data.NotificationDao
import au.com.melmeren.point.data.RainbowNotificationsDb
import au.com.melmeren.point.net.engine.event.GeoTriggerEvent
import au.com.melmeren.point.net.engine.event.TempoTrackingUpdate
import au.com.melmeren.point.net.engine.event.TriggerEvent

import com.jakewharton.threetenabp.AndroidThreeTen

import java.util.UUID
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Built only through getInstance. With a null context every field keeps its default, and any
 * method that dereferences appContext with !! throws until getInstance is called again with a
 * context.
 */
internal class ServiceManagerWorker private constructor(context: Context?) {
    private var bootComponent: ComponentName? = null
    private var appContext: Context? = null
    private var serviceStatusReceiver: BroadcastReceiver? = null
    private var idleStatusReceiver: BroadcastReceiver? = null
    /**
     * Replaced as a whole by setZones and emptied by clearGeoTriggering; recordEvent acts only
     * while this list is non-empty.
     */
    private var zones: ArrayList<ZoneInfo> = arrayListOf()
    private var pendingStatus = -1
    /**
     * Non-null after geotriggering was started with a notification; stopGeoTriggering uses this to
     * choose between stopping the foreground service and enqueueing stop work.
     */
    private var foregroundNotification: Notification? = null
    private var foregroundFlag: Boolean = false
    /**
     * Starts true; toggleApplicationOnBootReceiverState writes it back, and startGeoTriggering
     * passes it to the service as the "background_mode" extra.
     */
    private var backgroundMode = true
    /**
     * Held from stopGeoTriggering until clearGeoTriggering posts the final result to it; the reset
     * cleanup sets it back to null.
     */
    private var geoTriggeringListener: GeoTriggeringStatusListener? = null
    private var customEventMetaData: Map<String, String>? = null
    /**
     * A non-null value is what isTempoRunning reports as running; startTempo builds it once and
     * reuses it on later calls.
     */
    private var tempoController: ServiceResult? = null
    private var brainAI: BrainAI? = null

    /**
     * Both ids default to 10001 until startGeoTriggering or startTempo record the caller's value.
     */
    private var geoTriggerNotificationId = 10001
    private var tempoNotificationId = 10001
    /**
     * The authentication still in flight, if any; each callback clears it, and a new initialize
     * call stops it first.
     */
    private var initializer: AuthenticationService? = null

    /**
     * Steps run only with a context. The application context is taken first, so the boot component
     * and the local receiver are bound to it rather than to the caller's component.
     */
    init {
        if (context != null) {
            appContext = context.applicationContext
            bootComponent = ComponentName(appContext!!, BluedotBootReceiver::class.java)
            AndroidThreeTen.init(context)
            registerServiceReceiver()
            SdkLifecycleObserver(appContext!!)
            install(context, Thread.getDefaultUncaughtExceptionHandler())
        }
    }

    companion object {

        /**
         * Process-wide; getInstance replaces it only when the current one has no context.
         */
        private var instance: ServiceManagerWorker? = null
        /**
         * Created when geotriggering starts as a foreground service and reused by
         * stopGeoTriggering to send STOP, which rebuilds it when it is null.
         */
        private var serviceIntent : Intent ?= null

        /**
         * A null error is logged as a successful reset.
         */
        private fun logSdkResetError(appContext: Context?, error: BDError?) {
            if (error != null) {
                DebugLog.log("Error during error reset ${error.reason}", appContext, true, true)
            } else {
                DebugLog.log("Successfully reset due to error", appContext, true, true)
            }
        }

        /**
         * The SDK_RESET event is sent first, because triggerSdkEvent reads the unique id before
         * the reset clears it. ResetCoordinator then reports to resultReceiver. Afterwards the
         * stop listener is dropped and the StateSource observer released. context must be
         * non-null.
         */
        private fun performSdkResetCleanup(r: ServiceManagerWorker,context: Context?, resultReceiver: ResetResultReceiver, error: BDError?) {
            r.triggerSdkEvent(TriggerEvent.Type.SDK_RESET, ProcedureAdapter(2))
            ResetCoordinator().reset(context!!, resultReceiver)
            r.geoTriggeringListener = null
            StateSource.releaseObserver()
        }

        /** The stop result of reset()'s geotriggering stop (LocationSuccessListener). */
        @JvmStatic
        fun completeReset(r: ServiceManagerWorker, resultReceiver: ResetResultReceiver, error: BDError?) {
            // Performs the same cleanup as the inline stop listener inside reset, using the given
            // worker's appContext.
            performSdkResetCleanup(r, r.appContext, resultReceiver, error)
        }

        /** The result of the reset that an authentication error starts (ServiceCallbackAdapter). */
        @JvmStatic
        fun reportResetError(r: ServiceManagerWorker, error: BDError?) {
            // Only logs the outcome; no listener is told.
            logSdkResetError(r.appContext, error)
        }

        /** The procedures handed to the SDK_RESET report (ProcedureAdapter kinds 1 and 2). */
        @JvmStatic
        fun releaseLogs() {
            // Only closes the debug log files.
            DebugLog.closeLogFiles()
        }

        /**
         * Same effect as releaseLogs.
         */
        @JvmStatic
        fun flushLogsOnce() {
            DebugLog.closeLogFiles()
        }

        /**
         * Example: getInstance(null) followed by getInstance(ctx) builds two instances. The second
         * replaces the first, and the first registered no receiver because it had no context.
         */
        @JvmStatic
        fun getInstance(context: Context?): ServiceManagerWorker {
            // A worker built without a context is replaced once a context is given.
            if (instance == null || (instance!!.appContext == null && context != null)) {
                instance = ServiceManagerWorker(context)
            }

            return instance!!
        }

    }

    /**
     * Each callback calls this so a finished service is not stopped again by the next initialize.
     */
    private fun clearAuthenticationService() {
        initializer = null
    }

    fun getForegroundNotification(): Notification? {
        return foregroundNotification
    }

    /**
     * The GEOTRIGGER action is shared with zone entry and zone updates; receivers tell them apart
     * by the extra key, here "zoneExit".
     */
    fun handleZoneExit(event: GeoTriggerEvent?) {
        val intent = Intent("io.bluedot.point.GEOTRIGGER")
        intent.putExtra("zoneExit", event)
        broadcastIntent(intent)
    }

    /**
     * Set up lazily on first use, but only once initialized; before that this returns null.
     */
    fun getBrainAI(): BrainAI? {
        if (brainAI == null && isInitialized()) {
            setupBrainAI()
        }
        return brainAI
    }

    fun getCustomEventMetaData(): Map<String, String>? {
        return customEventMetaData
    }

    /**
     * Serves as the tempo controller's ErrorListener: the error is logged and then broadcast under
     * the TEMPO action with the "tempoError" extra.
     */
    private fun broadcastTempoError(error: BDError) {
        logError(error)
        val intent = Intent("io.bluedot.point.TEMPO")
        intent.putExtra("tempoError", error)
        broadcastIntent(intent)
    }

    fun setupBrainAI() {
        brainAI = BrainAI.getInstance(appContext!!)
    }

    /**
     * Started registers the device-idle receiver, stopped unregisters it, and error rebroadcasts
     * the error and resets on authentication failures.
     */
    private fun handleServiceBroadcast(serviceIntent: Intent) {
        when {
            "bluedot_point_service_started_successful" == serviceIntent.action -> {
                registerIdleStatusReceiver()
            }
            "bluedot_point_service_error" == serviceIntent.action -> {
                // May be null when the broadcast carries no error.
                val bdError = serviceIntent.getParcelableExtra<BDError>("bluedot_error")

                if (bdError != null) {
                    broadcastServiceError(bdError)
                }


                // The is-check fails for null, so only a non-null authentication error triggers a
                // reset, and its outcome is only logged.
                if (bdError is BDAuthenticationError) {
                    DebugLog.log("Resetting SDK due to "+bdError.reason, appContext, true, true)
                    reset(object : ResetResultReceiver {
                        override fun onResetFinished(error: BDError?) {
                            logSdkResetError(appContext, error)
                        }
                    })
                }
            }
            "bluedot_point_service_stopped" == serviceIntent.action -> {
                unregisterIdleStatusReceiver()
            }
        }
    }

    private fun broadcastServiceError(error: BDError) {
        logError(error)
        val intent = Intent("io.bluedot.point.SERVICE")

        intent.putExtra("serviceError", error)

        broadcastIntent(intent)
    }

    fun initialize(projectId: String, initializationResultListener: InitializationResultListener) {

        // Stops an earlier attempt so that only the newest one reports to a listener.
        initializer?.stop()

        val preferences = SdkPreferences.getInstance(appContext!!)
        // The key is stored before authentication; onInitialized reads it back through
        // UUID.fromString, which throws IllegalArgumentException unless projectId is a UUID
        // string.
        preferences.setApiKey(projectId)

        val callback = object : AuthenticationCallback {
            override fun onInitializationError(error: BDAuthenticationError) {
                clearAuthenticationService()
                initializationResultListener.onInitializationFinished(error)
            }

            override fun onAuthenticationError(error: BDAuthenticationError) {
                clearAuthenticationService()
                initializationResultListener.onInitializationFinished(error)
            }

            // Each URL read from preferences must be present; a missing one ends initialization
            // with an authentication error, and no config is fetched.
            override fun onInitialized() {
                clearAuthenticationService()

                val configUrl = preferences.configUrl
                val notificationUrl = preferences.notificationUrl
                val apiKey = preferences.apiKey

                if (configUrl == null) {
                    val error = BDAuthenticationError("Config URL is empty")
                    initializationResultListener.onInitializationFinished(error)
                    return
                }

                if (notificationUrl == null) {
                    val error = BDAuthenticationError("Notification URL is empty")
                    initializationResultListener.onInitializationFinished(error)
                    return
                }

                // An API error is reported as the result; otherwise a null config falls back to a
                // default RemoteConfig.
                RemoteConfigFetcher.enqueueRemoteConfig(configUrl, UUID.fromString(apiKey)) { remoteConfig, apiError ->
                    if (apiError != null) {
                            initializationResultListener.onInitializationFinished(apiError)
                        } else {
                            val config = (remoteConfig ?: RemoteConfig())

                            val context = appContext!!

                            RemoteConfigStore.schedule(config, context)

                            // Schedule periodic global config refresh every 7 days
                            val requestBuilder = PeriodicWorkRequest.Builder(
                                GlobalConfigRefreshWorker::class.java,
                                7, TimeUnit.DAYS
                            )
                                .setInitialDelay(7, TimeUnit.DAYS)
                                .setConstraints(PointUtils.createNetworkConstraints())
                            // KEEP leaves an already scheduled refresh and its timing untouched on
                            // repeat initialization; reset cancels it under the same unique name.
                            val globalConfigWorkRequest = requestBuilder.build()
                            WorkManager.getInstance(appContext!!)
                                .enqueueUniquePeriodicWork(
                                    "GLOBAL_CONFIG_WORK",
                                    ExistingPeriodicWorkPolicy.KEEP,
                                    globalConfigWorkRequest
                                )

                            // The caller hears of success before the SDK_INIT event is sent and
                            // BrainAI is set up.
                            initializationResultListener.onInitializationFinished(null)
                            DebugLog.log("Initialised with $config", appContext, true, true)

                            val configDao = RainbowNotificationsDb.getDatabase(appContext!!).dao()
                            triggerSdkEvent(TriggerEvent.Type.SDK_INIT, null)
                            setupBrainAI()

                            // Stored notifications are retried off the callback thread.
                            GlobalScope.launch(Dispatchers.IO) {
                                runInitialSync(configDao)
                            }
                        }
                    }
                }
            }

        // Started with the projectId passed in here, the value just written to preferences.
        initializer = AuthenticationService()
        initializer?.start(projectId, callback, appContext!!)
    }

    /**
     * Checks run in order: initialized, not already running, then location permission. The
     * notification id is recorded even when a check fails.
     */
    fun startGeoTriggering(notificationId: Int, notification: Notification?, foregroundFlag: Boolean, geoTriggeringStatusListener: GeoTriggeringStatusListener) {
        geoTriggerNotificationId = notificationId
        if (!isInitialized()) {
            geoTriggeringStatusListener.onGeoTriggeringResult(BDGeoTriggerError("Bluedot service not initialized"))
            return
        }

        if (GeoTriggeringService.isRunning(appContext!!)) {
            geoTriggeringStatusListener.onGeoTriggeringResult(BDGeoTriggerError("GeoTriggering already running"))
            return
        }

        // Any status other than RESTRICTED or DENIED lets geotriggering proceed.
        when (PointUtils.getLocationPermissionStatus(appContext!!)) {
            LocationPermission.RESTRICTED -> {
                geoTriggeringStatusListener.onGeoTriggeringResult(LocationServiceNotEnabledError(false))
                return
            }
            LocationPermission.DENIED -> {
                geoTriggeringStatusListener.onGeoTriggeringResult(LocationPermissionNotGrantedError())
                return
            }
            else -> { }
        }

        toggleApplicationOnBootReceiverState(enabled = backgroundMode)

        // Stored before starting, so a later stopGeoTriggering picks the path that matches how
        // geotriggering began.
        setForegroundNotification(notification, foregroundFlag)

        // A notification selects the foreground service; without one, geotriggering runs as
        // periodic work.
        if (notification != null) {
            serviceIntent = Intent(appContext, BlueDotPointService::class.java)
            serviceIntent!!.putExtra("background_mode", backgroundMode)
            // startForegroundService can throw, for example when the app is not allowed to start a
            // foreground service from the background. The error is then both broadcast and
            // returned, and no start event is sent.
            try {
                appContext!!.startForegroundService(serviceIntent)
            } catch (e: Exception) {
                val error = BDGeoTriggerError(
                    "GeoTriggering Foreground Service cannot be started from background",true
                )
                broadcastServiceError(error)
                geoTriggeringStatusListener.onGeoTriggeringResult(error)
                return
            }
        } else {
            enqueueGeoTriggeringWork()
        }

        // Success is reported as soon as the service or work has been requested, not when it
        // actually runs.
        geoTriggeringStatusListener.onGeoTriggeringResult(null)
        triggerSdkEvent(TriggerEvent.Type.GEO_TRIGGER_START, null)
    }

    /**
     * The result is not delivered here: the listener is stored, and clearGeoTriggering later posts
     * the result to it on the main thread.
     */
    fun stopGeoTriggering(geoTriggeringStatusListener: GeoTriggeringStatusListener) {
        if (!isInitialized()) {
            geoTriggeringStatusListener.onGeoTriggeringResult(BDAuthenticationError("Bluedot service is not initialized"))
            return
        }

        if (!GeoTriggeringService.isRunning(appContext!!)) {
            geoTriggeringStatusListener.onGeoTriggeringResult(BDGeoTriggerError("Geo trigger is not running"))
            return
        }

        // The stop event is sent before the stop is requested.
        triggerSdkEvent(TriggerEvent.Type.GEO_TRIGGER_STOP, null)

        geoTriggeringListener = geoTriggeringStatusListener

        if (foregroundNotification != null) {
            if (serviceIntent == null) {
                serviceIntent = Intent(appContext!!.applicationContext, BlueDotPointService::class.java)
            }
            // Background mode is switched off before the STOP action reaches the service.
            BlueDotPointService.setBackgroundMode(false)
            serviceIntent!!.setAction("STOP")
            appContext!!.startService(serviceIntent)
        } else {
            // The stop run is enqueued under the same unique name as the periodic work, and
            // REPLACE swaps the periodic schedule for this single run.
            enqueueGeoTriggeringStopWork()
        }
    }

    /**
     * DONT_KILL_APP changes the boot receiver's state without killing the app's process.
     */
    private fun toggleApplicationOnBootReceiverState(enabled: Boolean) {
        backgroundMode = enabled
        val newState = if (enabled) {
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        } else {
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED
        }
        appContext!!.packageManager.setComponentEnabledSetting(bootComponent!!, newState, PackageManager.DONT_KILL_APP)
    }

    /**
     * Checks run in order: initialized, location permission, then a non-empty destinationId. Only
     * after all three pass is the notification id recorded.
     */
    fun startTempo(destinationId: String, notificationId:Int,foregroundNotification: Notification, tempoStatusListener: TempoServiceStatusListener) {
        if (!isInitialized()) {
            tempoStatusListener.onTempoResult(BDAuthenticationError("Bluedot Service is not initialized"))
            return
        }

        when (PointUtils.getLocationPermissionStatus(appContext!!)) {
            LocationPermission.RESTRICTED -> {
                tempoStatusListener.onTempoResult(LocationServiceNotEnabledError(false))
                return
            }
            LocationPermission.DENIED -> {
                tempoStatusListener.onTempoResult(LocationPermissionNotGrantedError())
                return
            }
            else -> { }
        }

        if (destinationId.isEmpty()) {
            tempoStatusListener.onTempoResult(TempoInvalidDestinationIdError())
            return
        }

        tempoNotificationId = notificationId

        // Built once; later calls reuse the existing controller and do not reread the key, the URL
        // or the config.
        if (tempoController == null) {
            val context = appContext!!

            val localizationService = TempoLocationTracker(context)

            val preferences = SdkPreferences.getInstance(appContext!!)
            val notificationUrl = preferences.notificationUrl

            val apiKey = preferences.apiKey

            // The missing item is also reported through broadcastMissingItemError.
            if (apiKey == null) {
                tempoStatusListener.onTempoResult(BDTempoError(PointUtils.broadcastMissingItemError("projectId", context)))
                return
            }

            if (notificationUrl == null) {
                tempoStatusListener.onTempoResult(BDTempoError(PointUtils.broadcastMissingItemError("Notification Url", context)))
                return
            }

            val eventApiService = ApiClientFactory.createEventApi(notificationUrl)

            // The unique id must be a UUID string, or UUID.fromString throws.
            val uniqueId = UUID.fromString(getUniqueId())

            val logger = ContextLogger(context)
            val dataProvider = AppDataProvider(context)

            val errorHandler = object : ErrorListener {
                override fun onError(error: BDError) {
                    broadcastTempoError(error)
                }
            }

            // isInitialized was true above, and it tests this same loadConfig call for non-null.
            val config = RemoteConfigStore.loadConfig(context)!!
            val trackingDistance = config.tempo.trackingDistanceInMeters
            val tempoAssetThreshold = config.tempo.assetThreshold

            val tempoController = ServiceResult(
                localizationService, uniqueId, apiKey,
                dataProvider, eventApiService,
                logger, errorHandler, trackingDistance, tempoAssetThreshold
            )

            this.tempoController = tempoController
        }

        // The tracking service is started once the controller exists, after the key and URL
        // checks.
        val serviceIntent = Intent(appContext, TempoTrackingService::class.java)
        serviceIntent.putExtra("Notification", foregroundNotification)

        // A failed start is only broadcast; the controller still starts and reports to
        // tempoStatusListener itself.
        try {
            appContext!!.startForegroundService(serviceIntent)
        } catch (e: Exception) {
            broadcastServiceError(BDTempoError(
                "Tempo service cannot be started from background"
            ))
        }

        val tempoController = this.tempoController!!
        tempoController.start(destinationId, tempoStatusListener)
    }

    /**
     * Errors are returned synchronously, and the stop itself runs on IO. tempoController is not
     * cleared here, so isTempoRunning stays true until setTempoController changes it.
     */
    fun stopTempo(stopReason: TriggerEvent.TempoStopEvent.StopReason?): BDError? {
        if (!isInitialized()) {
            return BDAuthenticationError("Bluedot Service is not initialized")
        }

        if (tempoController == null) {
            return BDTempoError("Error while stopping Tempo, it is not running")
        }

        GlobalScope.launch(Dispatchers.IO) {
            val controller = tempoController!!
            // stopReason must be non-null, since it is dereferenced inside the coroutine.
            controller.stop(stopReason!!)
        }

        return null // No error
    }

    /**
     * Order: cancel config refresh, stop tempo, clear metadata and BrainAI, then stop
     * geotriggering or reset right away. The receiver hears the outcome from ResetCoordinator.
     */
    fun reset(receiver: ResetResultReceiver) {
        if (!isInitialized()) {
            receiver.onResetFinished(BDAuthenticationError("Bluedot Service is not initialized"))
            return
        }
        DebugLog.log("Reset initiated, Preparing for sdkReset", appContext, true, true)

        // Cancel the scheduled global config refresh before resetting SDK state
        WorkManager.getInstance(appContext!!)
            .cancelUniqueWork("GLOBAL_CONFIG_WORK")

        // The tempo stop is only launched here and may still be running when the reset below
        // proceeds.
        if (tempoController != null) {
            stopTempo(TriggerEvent.TempoStopEvent.StopReason.SDK_LOGOUT)
        }

        customEventMetaData = null
        brainAI = null

        // While geotriggering runs, the cleanup waits for the stop listener and sends procedure
        // kind 2. Otherwise the reset happens at once with kind 1.
        if (GeoTriggeringService.isRunning(appContext!!)) {
            stopGeoTriggering(object : GeoTriggeringStatusListener {
                override fun onGeoTriggeringResult(error: BDError?) {
                    performSdkResetCleanup(this@ServiceManagerWorker, appContext, receiver, error)
                }
            })
        } else {
            triggerSdkEvent(TriggerEvent.Type.SDK_RESET, ProcedureAdapter(1))
            ResetCoordinator().reset(appContext!!, receiver)
            StateSource.releaseObserver()
        }
    }

    /**
     * Sends the notifications that an earlier run left in the store.
     */
    private suspend fun runInitialSync(dao: NotificationDao) {
        // Returns without retrying when no notification URL is stored.
        val notificationUrl = SdkPreferences.getInstance(appContext!!).notificationUrl ?: return
        BackgroundResult.retryNotifications(dao, ApiClientFactory.createEventApi(notificationUrl), ContextLogger(appContext!!))
    }

    fun setPendingStatus(pendingStatus: Int) {
        this.pendingStatus = pendingStatus
    }

    /**
     * The broadcast carries only a marker extra, not the zones; receivers read them back through
     * getZones.
     */
    fun setZones(zones: ArrayList<ZoneInfo>) {
        this.zones = zones

        val intent = Intent("io.bluedot.point.GEOTRIGGER")
        intent.putExtra("zoneInfo", "zoneInfo")
        broadcastIntent(intent)
    }

    fun handleZoneEntry(event: GeoTriggerEvent?) {
        val intent = Intent("io.bluedot.point.GEOTRIGGER")
        intent.putExtra("zoneEntry", event)
        broadcastIntent(intent)
    }

    fun handleTempoTrackingUpdate(tempoTrackingUpdate: TempoTrackingUpdate) {
        val intent = Intent("io.bluedot.point.TEMPO")
        intent.putExtra("tempoTracking",tempoTrackingUpdate)
        broadcastIntent(intent)
    }

    /**
     * Ignored unless a session runs and zones are known; when it acts, id must be non-null.
     */
    fun recordEvent(id: String?, status: Boolean) {
        if (ServiceSession.running && zones.size > 0) {
            val engine = GeoRuleEngine.getInstance(appContext)
            engine.setZoneDisabled(id!!, status)
        }
    }

    fun setTempoController(controller: ServiceResult?) {
        tempoController = controller
    }

    /**
     * Answers from DataCleaner's disabled-zone record for key.
     */
    fun hasStoredValue(key: String?) : Boolean {
        val dataCleaner = DataCleaner.getInstance(appContext)
        return dataCleaner.isZoneDisabled(key)
    }

    /**
     * Each intent is delivered twice over: once to local receivers, and once as an explicit copy
     * to each manifest receiver of this package that matches. Example: two matching receivers in
     * the app give one local send plus two explicit sends. The explicit component reaches manifest
     * receivers, which implicit broadcasts do not reach on Android 8 and later.
     */
    private fun broadcastIntent(intent: Intent) {
        LocalBroadcastManager.getInstance(appContext!!).sendBroadcast(intent)
        val resolveInfoList = appContext!!.packageManager.queryBroadcastReceivers(intent, 0)
        val packageName = appContext!!.packageName
        for (resolveInfo in resolveInfoList) {
            if (packageName == resolveInfo.activityInfo.packageName) {
                val broadcastIntent = Intent(intent)
                val activityInfo = resolveInfo.activityInfo
                broadcastIntent.component = ComponentName(
                    activityInfo.applicationInfo.packageName,
                    activityInfo.name
                )
                appContext!!.sendBroadcast(broadcastIntent)
            }
        }
    }

    private fun logError(error: BDError) {
        DebugLog.log("Error: ${error.reason},isFatal: ${error.isFatal}", appContext, true, true)
    }

    fun setForegroundNotification(foregroundNotification: Notification?, foregroundFlag: Boolean) {
        this.foregroundNotification = foregroundNotification
        this.foregroundFlag = foregroundFlag
    }

    /**
     * At most 20 entries are accepted. A larger map is reported as a service error, and the
     * previous metadata stays in place.
     */
    fun setCustomEventMetaData(customEventMetaData: Map<String, String>) {
        if (customEventMetaData.size > 20 ) {
            broadcastServiceError(CustomEventMetaDataSetError())
        } else {
            this.customEventMetaData = customEventMetaData
        }
    }

    /**
     * Without a stored notification URL a missing-item error is broadcast and no event is sent;
     * the API key is dereferenced inside the coroutine.
     */
    fun triggerSdkEvent(type: TriggerEvent.Type, procedure: Procedure?) {
        val preferences = SdkPreferences.getInstance(appContext!!)
        val apiKey = preferences.apiKey
        val eventUrl = preferences.notificationUrl

        if (eventUrl == null) {
            PointUtils.broadcastMissingItemError("notificationUrl", appContext!!)
            return
        }

        // Read now, before a reset that follows clears the stored id.
        val installRef = UUID.fromString(getUniqueId())
        GlobalScope.launch(Dispatchers.IO) {
            reportLifecycleEvent(
                appContext!!,
                type,
                apiKey!!,
                installRef,
                eventUrl,
                procedure
            )
        }
    }

    /**
     * Registered at most once; the receiver only logs whether the device is in idle mode.
     */
    private fun registerIdleStatusReceiver() {
        if (idleStatusReceiver == null) {
            idleStatusReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                    DebugLog.log("Device idle mode: ${powerManager.isDeviceIdleMode}", appContext, true, true)
                }
            }
            val intentFilter = IntentFilter()
            intentFilter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED)

            appContext!!.registerReceiver(idleStatusReceiver, intentFilter)
        }
    }

    private fun registerServiceReceiver() {
        if (serviceStatusReceiver == null) {
            val intentFilter = IntentFilter()
            intentFilter.addAction("bluedot_point_service_stopped")
            intentFilter.addAction("bluedot_point_service_started_successful")
            intentFilter.addAction("bluedot_point_service_error")

            serviceStatusReceiver = object : BroadcastReceiver() {

                override fun onReceive(context: Context, intent: Intent) {
                    // Synchronizing on the receiver object means one status broadcast is handled
                    // at a time.
                    synchronized(serviceStatusReceiver!!) {
                        handleServiceBroadcast(intent)
                    }
                }
            }

            LocalBroadcastManager.getInstance(appContext!!)
                .registerReceiver(serviceStatusReceiver!!, intentFilter)
        }
    }

    /**
     * Fifteen minutes is WorkManager's minimum periodic interval. KEEP leaves an existing schedule
     * unchanged on repeat starts.
     */
    private fun enqueueGeoTriggeringWork() {
        val periodicWorkRequest = PeriodicWorkRequest.Builder(
            GeoTriggeringWorker::class.java,
            15,
            TimeUnit.MINUTES
        ).build()
        WorkManager.getInstance(appContext!!).enqueueUniquePeriodicWork(
            "GEOTRIGGERING_WORK",
            ExistingPeriodicWorkPolicy.KEEP, periodicWorkRequest
        )
    }

    private fun enqueueGeoTriggeringStopWork() {
        // The stopGeoTriggering flag in the input data tells the worker that this run is a stop
        // request.
        val data = Data.Builder().putBoolean("stopGeoTriggering", true).build()
        val stopGeoTriggering = OneTimeWorkRequest.Builder(GeoTriggeringWorker::class.java)
            .setInputData(data)
            .build()

        WorkManager.getInstance(appContext!!).enqueueUniqueWork(
            "GEOTRIGGERING_WORK",
            ExistingWorkPolicy.REPLACE,
            stopGeoTriggering
        )
    }

    /**
     * A failed unregister is logged, and the field keeps the receiver.
     */
    private fun unregisterIdleStatusReceiver() {
        if (appContext != null && idleStatusReceiver != null) {
            try {
                appContext!!.unregisterReceiver(idleStatusReceiver)
                idleStatusReceiver = null
            } catch (ex: Exception) {

                DebugLog.log("Error unregistering idleStatusReceiver: "+ex.message, appContext, true, true)
            }
        }
    }

    fun getGeoTriggerNotificationId(): Int {
        return geoTriggerNotificationId
    }

    /**
     * The stored id is returned when present. Otherwise the current session id is stored and then
     * reused by later calls.
     */
    fun getUniqueId(): String {
        val dataCleaner = DataCleaner.getInstance(appContext)
        var uniqueId = dataCleaner.getBluedotId()
        if (uniqueId == null) {
            uniqueId = SessionIdHolder.getSessionId()
            dataCleaner.insertBluedotId(uniqueId)
        }
        return uniqueId
    }

    fun getTempoNotificationId(): Int {
        return tempoNotificationId
    }

    fun getZones(): ArrayList<ZoneInfo> {
        return zones
    }

    /**
     * Initialization counts as done exactly when a remote config is stored.
     */
    fun isInitialized(): Boolean {
        return RemoteConfigStore.loadConfig(appContext!!) != null
    }

    fun isGeoTriggeringScheduled(): Boolean {
        var scheduled = false
        // get() blocks the calling thread until WorkManager answers.
        val workInfoList = WorkManager.getInstance(appContext!!).getWorkInfosForUniqueWork("GEOTRIGGERING_WORK").get()

        for (workInfo in workInfoList) {
            if (workInfo.state == WorkInfo.State.ENQUEUED) {
                DebugLog.log("enqueue interval "+workInfo.periodicityInfo?.repeatIntervalMillis, appContext, true, true)
                scheduled = true
            }
        }

        // Work that is still queued with no live session restarts the session and turns on its
        // debug flag.
        if (scheduled && !ServiceSession.running) {
            ServiceSession.getInstance(appContext!!.applicationContext).onServiceRestarted()
            ServiceSession.debugEnabled = true
        }

        return scheduled
    }

    fun isTempoRunning(): Boolean {
        return tempoController != null
    }

    /**
     * Runs after geotriggering stops. It disables the boot receiver whatever backgroundMode holds,
     * empties the shared instance's zones, and posts a null result to the stored stop listener on
     * the main looper.
     */
    fun clearGeoTriggering() {
        appContext?.packageManager?.setComponentEnabledSetting(bootComponent!!, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)

        instance?.zones = arrayListOf()

        if (geoTriggeringListener != null) {
            Handler(Looper.getMainLooper()).post { geoTriggeringListener!!.onGeoTriggeringResult(null) }
        }
    }
}
