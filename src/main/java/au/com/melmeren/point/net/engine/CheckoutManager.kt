/*
 * Keeps a list of fences the device is inside and decides when the device has left one, then sends
 * an exit event for it. At construction, pending fence-entry events are loaded from the database
 * and those whose earliest entry is more than a day old are deleted. updateCheckoutFences rebuilds
 * the fence collections from those pending events and the current rules. A fence that no rule
 * covers any more is checked out at once using the last known location. For each new fix,
 * isCheckoutDue gates on a timer, and verifyCheckOut tests an accuracy circle against every fence,
 * firing a checkout after two fixes in a row outside a fence. The fence list, the pending events
 * and the per-fence miss counts are shared state, and the mutex serializes the rebuild against the
 * circle test.
 */
package au.com.melmeren.point.net.engine

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import au.com.melmeren.application.model.filter.impl.FenceFilter
import au.com.melmeren.application.model.geo.Fence
import au.com.melmeren.model.geo.Circle
import au.com.melmeren.model.geo.ISpatialObject
import au.com.melmeren.point.LocationPermissionNotGrantedError
import au.com.melmeren.point.PointUtils
import au.com.melmeren.point.api.ApiClientFactory
import au.com.melmeren.point.background.BackgroundNotificationManager
import au.com.melmeren.point.background.BackgroundWorkScheduler
import au.com.melmeren.point.background.TickListener
import au.com.melmeren.point.data.EventDispatcher
import au.com.melmeren.point.data.NotificationSubmitter
import au.com.melmeren.point.data.RainbowNotificationsDb
import au.com.melmeren.point.model.LocationDetails
import au.com.melmeren.point.model.PendingEvent
import au.com.melmeren.point.model.PendingEvent.PendingFenceEvent
import au.com.melmeren.point.net.engine.event.AppInfo
import au.com.melmeren.point.net.engine.event.DeviceInfo
import au.com.melmeren.point.net.engine.event.GeoTriggerEvent
import au.com.melmeren.point.net.engine.event.NotificationType
import au.com.melmeren.point.net.engine.event.TriggerEvent
import au.com.melmeren.point.net.engine.event.TriggerEventNotification
import au.com.melmeren.point.net.engine.lufilter.FilteredLocation
import au.com.melmeren.process.geo.metrics.GeoMetrics
import au.com.melmeren.ruleEngine.model.filter.SpatialFilter
import au.com.melmeren.ruleEngine.model.rule.Rule
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.threeten.bp.Instant
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.CoroutineContext

/**
 * One instance is built through initialize. It is its own coroutine scope, backed by a plain Job,
 * so every coroutine it launches is cancelled together by shutdown.
 */
internal class CheckoutManager private constructor(
    private val context: Context?
) : CoroutineScope {

    /**
     * Accepts fixes whose accuracy lies between 0 and the remote Wi-Fi accuracy threshold. It is
     * read once at construction, so later remote config changes do not reach it.
     */
    private val accuracyFilter = AccuracyRange.of(
        0,
        ControlEngine.getInstance(context).getRemoteConfig().triggeringOnWifiAccuracyThreshold.toLong()
    )

    /**
     * The remote value is multiplied by 1000, turning seconds into milliseconds; for example, 30
     * becomes 30000. It is re-read on every access, and any exception falls back to 60000 ms.
     */
    private val minCheckoutInterval: Double
        get() = try {
            ControlEngine.getInstance(context).getRemoteConfig().checkoutTimeAccuracy * 1000
        } catch (e: Exception) {
            60000.0
        }

    /**
     * Time of the last timer reset. It starts at 0, so the first check with fences present passes
     * as soon as a fix's time reaches the interval.
     */
    private var lastCheckoutTimeMillis: Long = 0

    /**
     * True when there is no context; otherwise true only when high location accuracy is granted.
     * When false, the timer update and the checkout test both stop early.
     */
    private val isOk: Boolean
        get() = context == null ||
                LocationEngine.getInstance(context).isAccuracyLevelGranted(AccuracyLevel.HIGH)

    /**
     * Counts accurate fixes since the last reset. Inaccurate fixes do not clear it, so the two
     * accurate fixes that reset the timer need not be adjacent.
     */
    private var consecutiveAccurateFixes: Int = 0
    /**
     * A copy-on-write list, so the fence can be removed inside forEach while the iteration
     * continues over a snapshot without a ConcurrentModificationException.
     */
    private val checkoutFences = CopyOnWriteArrayList<GeoRuleCollection>()
    /**
     * Always replaced as a whole list, never mutated in place. Readers that need a stable view
     * take a local copy.
     */
    private var pendingEvents = listOf<PendingFenceEvent>()
    /**
     * Consecutive fixes found outside each fence, keyed by its filter. The count is reset to 0 on
     * an intersecting fix or a near miss, and removed on checkout.
     */
    private val attemptCounts = mutableMapOf<SpatialFilter, Int>()
    /**
     * Held by the rebuild in updateCheckoutFences and by checkoutWithCircle, so a checkout never
     * runs against a half-rebuilt fence list.
     */
    private val mutex = Mutex()

    /**
     * These three are assigned only when the context is non-null. The paths that use them,
     * fireCheckout and postTempoEvent, return first when the context is null.
     */
    private lateinit var eventsPersistence: EventDispatcher
    private lateinit var serviceManagerWorker: ServiceManagerWorker
    private lateinit var retryManager: TickListener

    /**
     * The Job carries no dispatcher, so each launch passes its own, Dispatchers.IO by default.
     */
    override val coroutineContext: CoroutineContext = Job()

    /**
     * Method to shutdown the CheckoutManager.
     */
    fun shutdown() {
        // Cancels every launched coroutine. Clearing instance lets the next initialize call build
        // a fresh manager.
        coroutineContext.cancel()
        checkoutFences.clear()
        attemptCounts.clear()
        instance = null
    }

    /**
     * Runs after the property initializers above, so coroutineContext exists before
     * restoreCheckoutState launches. The log below runs before that coroutine finishes.
     */
    init {
        if (context != null) {
            eventsPersistence = RainbowNotificationsDb.getDatabase(context).dao()
            serviceManagerWorker = ServiceManagerWorker.getInstance(context)
            retryManager = BackgroundWorkScheduler(context)
            restoreCheckoutState(eventsPersistence, context)
        }
        DebugLog.log(
            "COE initCheckoutRecords(): checkOutFences=${checkoutFences.size}",
            context,
            false,
            true
        )
    }

    /**
     * This function is responsible for restoring the checkout state from the database.
     * @param eventsPersistence database to access checkout fences
     * @param context context used for logging
     */
    fun restoreCheckoutState(
        eventsPersistence: EventDispatcher,
        context: Context?,
        coroutineDispatcher: CoroutineDispatcher = Dispatchers.IO
    ) {
        // Loads the pending events and then prunes them. Pruning launches a second coroutine,
        // which reloads the list itself.
        launch(coroutineDispatcher) {
            pendingEvents = eventsPersistence.getAllPendingEvents()
            removeStalePendingEvents(eventsPersistence, context, coroutineDispatcher)
        }
    }

    /**
     * This function updates the timers and resets the locations in preparation for a checkout check.
     * @param filteredLocation provides the current location data
     * @return a [Boolean] indicating if the conditions are met to check a potential checkout
     */
    fun isCheckoutDue(
        filteredLocation: FilteredLocation
    ): Boolean {
        // The state is updated before the test, so a fix that resets the timer makes this call
        // return false. For example, with a 60000 ms interval and the last reset at 0, an accurate
        // fix at 70000 that is the first of a pair returns true; a second accurate fix at 75000
        // resets the timer to 75000 and returns false.
        updateCheckoutState(filteredLocation)
        return (checkoutFences.isNotEmpty() &&
                (filteredLocation.time - lastCheckoutTimeMillis) >= minCheckoutInterval)
    }

    /**
     * A method that deletes PendingEvents in the database whose first fence entry is more than a day old.
     * @param eventsPersistence database holding the pending events
     * @param context context used for logging
     * @param coroutineDispatcher dispatcher the work runs on
     */
    fun removeStalePendingEvents(
        eventsPersistence: EventDispatcher,
        context: Context?,
        coroutineDispatcher: CoroutineDispatcher
    ) {
        launch(coroutineDispatcher) {
            pendingEvents = eventsPersistence.getAllPendingEvents()
            // An event is stale when its earliest entry time is more than 86,400,000 ms (24 hours)
            // before now. An entry from 25 hours ago is deleted; one from 23 hours ago stays.
            pendingEvents.filter { pendingFenceEvent ->
                pendingFenceEvent.fenceEntryEvents.toList()
                    .minOf { it.eventTime }
                    .isBefore(Instant.now().minusMillis(1000L * 60 * 60 * 24))
            }.apply {
                if (this.isNotEmpty()) {
                    forEach {
                        DebugLog.log(
                            "Deleting PendingEvent: $it",
                            context,
                            true,
                            true
                        )
                        eventsPersistence.deletePendingEvent(it)
                        // The list is reloaded after each delete, so the field matches the
                        // database at every step.
                        pendingEvents = eventsPersistence.getAllPendingEvents()
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the checkout fences from the pending events and the given rules, then fires the
     * checkout of fences that no rule covers any more.
     */
    fun updateCheckoutFences(
        rules: Set<Rule>,
        coroutineDispatcher: CoroutineDispatcher = Dispatchers.IO
    ) {
        // Fences come only from the existing list or from pending events, so with both empty the
        // rules alone could add nothing.
        if (checkoutFences.isEmpty() && pendingEvents.isEmpty()) return
        launch(coroutineDispatcher) { mutex.withLock {
            // Each existing collection is reset with clearAll before the rules are attached again
            // below.
            checkoutFences.forEach { it.clearAll() }
            // A local copy is taken because another coroutine may reassign pendingEvents. The
            // lookup at the end then uses the same list that produced the fences.
            val currentPendingEvents = pendingEvents

            // Adds one collection per fence id. A fence whose id is already present is skipped.
            pendingEvents.forEach { pendingFenceEvent ->
                val fence = pendingFenceEvent.spatialObject as Fence
                checkoutFences.find { it.identifier == fence.id } ?: run {
                    checkoutFences.add(GeoRuleCollection(fence.id).apply {
                        addSpatialObject(fence)
                    })
                }
            }

            // Every fence filter in each rule attaches the rule, the filter and its spatial object
            // to each collection with the same fence id.
            rules.forEach { rule ->
                val fenceFilterList = RuleFilterHelper.findFenceFilters(rule)
                    .mapNotNull { filter ->
                        (filter as? FenceFilter)
                    }

                fenceFilterList.forEach { filter ->
                    checkoutFences.filter(
                        predicate = { checkoutFence ->
                            checkoutFence.identifier == filter.fence.id
                        }
                    ).forEach { checkoutFence ->
                        addFenceRule(checkoutFence, rule, filter)
                    }
                }
            }

            // A collection left with no rule means no current rule refers to its fence. If a
            // pending event's spatial object is among the collection's objects, a checkout is
            // fired from the last known location; the collection is removed either way. toList
            // iterates a fixed copy during the removals.
            checkoutFences.toList().forEach { checkoutFence ->
                if (checkoutFence.getRules().isEmpty()) {
                    currentPendingEvents.find { checkoutFence.getSpatialObjects().contains(it.spatialObject) }
                        ?.apply {
                            checkoutWithLastKnownLocation(checkoutFence, this)
                        }
                    checkoutFences.remove(checkoutFence)
                }
            }
        } }
    }

    /**
     * This function is responsible adding fences to the checkout list.
     */
    fun addCheckoutFence(zoneTrigger: GeoRuleCollection) {
        DebugLog.log(
            "COE addCheckoutFence()",
            context,
            false,
            true
        )
        // Appends without checking for an existing collection with the same identifier.
        checkoutFences.add(zoneTrigger)
    }

    private fun updateCheckoutState(filteredLocation: FilteredLocation) {
        // Without high accuracy, the counter is cleared and the timer is left as it is.
        if (!isOk) {
            consecutiveAccurateFixes = 0
            return
        }

        if (checkoutFences.isEmpty()) {
            // With no fences, the timer follows every fix, so once a fence is added the interval
            // counts from the latest fix.
            lastCheckoutTimeMillis = filteredLocation.time
            consecutiveAccurateFixes = 0
            return
        }

        // Only fixes inside the accuracy range count. The second one moves the timer to that fix's
        // time and restarts the count.
        if (accuracyFilter.contains(filteredLocation.accuracy.toLong())) {
            consecutiveAccurateFixes++
            if (consecutiveAccurateFixes >= 2) {
                lastCheckoutTimeMillis = filteredLocation.time
                consecutiveAccurateFixes = 0
            }
        }
    }

    /**
     * This function checks if we have checked out of any fences.
     * @param location FilteredLocation of the trigger
     * @param neverDownload value denoting whether the the event should be triggered without waiting for a server response
     */
    suspend fun verifyCheckOut(
        location: FilteredLocation,
        neverDownload: Boolean,
        eventsPersistence: EventDispatcher
    ): List<Rule> {
        // Stays empty on every early return below.
        val results = mutableListOf<Rule>()

        DebugLog.log(
            "COE verifyCheckOut(): fences in checkout: ${checkoutFences.size}",
            context,
            false,
            true
        )
        if (checkoutFences.isEmpty() || !isOk) return results

        // For example, with a threshold of 50 a fix with accuracy 80 is ignored entirely, and no
        // miss counts change.
        if (!accuracyFilter.contains(location.accuracy.toLong())) return results

        val loc = location.point
        // The circle's radius is the fix accuracy, covering where the device may be.
        val circle = Circle(loc, location.accuracy.toDouble())

        return checkoutWithCircle(location, circle, neverDownload, eventsPersistence)
    }

    private suspend fun checkoutWithCircle(
        location: FilteredLocation,
        circle: Circle,
        neverDownload: Boolean,
        eventsPersistence: EventDispatcher
    ): ArrayList<Rule> {
        val results = ArrayList<Rule>()

        // The lock is held across the database read and the whole loop, including any fired
        // checkout and its dispatch.
        mutex.withLock {
            // Reads the pending events fresh from the database instead of using the pendingEvents
            // field.
            val internalPendingEvents = withContext(Dispatchers.IO) {
                eventsPersistence.getAllPendingEvents()
            }

            checkoutFences.forEach { checkoutFence ->
                if (checkoutFence.getRules().isEmpty()) return@forEach
                // The first filter and the first spatial object stand for the collection's fence.
                val fenceFilter = checkoutFence.getFilters().iterator().next() as FenceFilter
                val fence = checkoutFence.getSpatialObjects().iterator().next() as ISpatialObject
                val geometry = fence.geometry
                val geoMetrics: GeoMetrics = GeoMetrics()
                val isIntersecting = geoMetrics.intersects(geometry, circle)

                DebugLog.log(
                    "COE is Intersecting: ${fenceFilter.fence.name} => $isIntersecting",
                    context,
                    false,
                    true
                )

                // One intersecting fix resets the count, so a checkout needs two non-intersecting
                // fixes in a row.
                if (isIntersecting) {
                    attemptCounts[fenceFilter] = 0
                } else {
                    var count = (attemptCounts[fenceFilter] ?: 0)
                    attemptCounts[fenceFilter] = ++count
                    DebugLog.log(
                        "COE Fence attempt count: ${attemptCounts[fenceFilter]}",
                        context,
                        false,
                        true
                    )
                    // Check 2 times in a row if outside fence
                    if (count >= 2) {
                        // A fence with no matching pending event in the database does nothing
                        // here. Its count keeps rising, and it is tried again on every later miss.
                        internalPendingEvents.find {
                            (it.spatialObject as Fence).id == (fence as Fence).id
                        }?.apply {
                            val checkoutBuffer =
                                ControlEngine.getInstance(context).getRemoteConfig().checkoutDistanceAccuracy
                            // Check if fence disappeared from under us (4x radius of current location)?
                            val distance = geoMetrics.distance(circle, geometry)
                            // For example, a buffer of 100 and an accuracy of 30 give max(100,
                            // 120) = 120. A distance of 150 checks out; a distance of 110 resets
                            // the count, so two more misses are needed.
                            val fenceDisappearedLimit = Math.max(
                                checkoutBuffer,
                                (circle.radius * 4)
                            ) // check checkout buffer or 4*accuracy, whichever biggest
                            if (distance >= fenceDisappearedLimit) {
                                // When neverDownload is false, no event is sent and the pending
                                // event is not deleted here. The rules are still returned and the
                                // fence is still dropped.
                                if (neverDownload) {
                                    fireCheckout(
                                        checkoutFence,
                                        location,
                                        this,
                                        distance,
                                        fenceDisappearedLimit
                                    )
                                    eventsPersistence.deletePendingEvent(this)
                                }
                                DebugLog.log(
                                    "SDK_Fence_Checkout,${fenceFilter.fence.name},${fenceFilter.fence.id}," +
                                            "$fenceDisappearedLimit,$distance,${geometry.geometryType}",
                                    context,
                                    false,
                                    true
                                )
                                // The rules of the checked-out fence are returned to the caller.
                                results.addAll(checkoutFence.getRules())
                                attemptCounts.remove(fenceFilter)
                                checkoutFences.remove(checkoutFence)
                            } else {
                                attemptCounts[fenceFilter] = 0
                            }
                        }
                    }
                }
            }
        }

        return results
    }

    private suspend fun fireCheckout(
        collection: GeoRuleCollection,
        filteredLocation: FilteredLocation,
        pendingFenceEvent: PendingFenceEvent,
        distance: Double = -1.0,
        fenceDistanceLimit: Double = -1.0
    ) {
        // Without a context, nothing is sent.
        if (context == null) return
        DebugLog.log(
            "Firing checkout for $pendingFenceEvent",
            context,
            true,
            true
        )
        val transitionLocation = LocationDetails(
            filteredLocation.point.longitude,
            filteredLocation.point.latitude,
            filteredLocation.accuracy,
            Instant.ofEpochMilli(filteredLocation.time),
            filteredLocation.altitude,
            filteredLocation.altitudeAccuracy,
            filteredLocation.bearing,
            filteredLocation.speed
        )
        val key =
            PointSettings.getInstance(context).getApiKey() ?: PointUtils.broadcastMissingItemError("ApiKey", context)

        // The duration runs from the last entry event to now, not to the fix time.
        val exitEventDurationInMillis = Instant.now().toEpochMilli() - pendingFenceEvent.fenceEntryEvents.last().eventTime.toEpochMilli()
        val fence = pendingFenceEvent.spatialObject as Fence
        // fence.id must be a UUID string; otherwise UUID.fromString throws
        // IllegalArgumentException.
        val exitEvent = TriggerEvent.FenceExitedEvent(
            UUID.fromString(fence.id),
            fence.name,
            distance,
            fenceDistanceLimit,
            exitEventDurationInMillis,
            listOf(transitionLocation),
            AppState.load(context)
        )

        // The notification carries all entry events followed by the new exit event, and its retry
        // count starts at 0.
        val sdk = TriggerEventNotification(
            NotificationType.EXIT,
            AppInfo.generate(context),
            pendingFenceEvent.fenceEntryEvents + exitEvent,
            UUID.fromString(serviceManagerWorker.getUniqueId()),
            UUID.fromString(key),
            DeviceInfo(),
            triggerChainId = pendingFenceEvent.triggerChainId,
            zoneInfo = pendingFenceEvent.zoneInfo,
            retryCount = 0
        )

        postTempoEvent(
            sdk,
            pendingFenceEvent,
            context
        )

        // handleZoneExit is called once for each rule that has an application notification action.
        // Two such rules give two calls with the same event.
        if (collection.getRules().isNotEmpty()) {
            collection.getRules()
                .mapNotNull { rule -> RuleFilterHelper.findApplicationNotificationAction(rule) }
                .forEach { _ ->
                    serviceManagerWorker.handleZoneExit(
                        GeoTriggerEvent(
                            NotificationType.EXIT,
                            sdk.appInfo,
                            sdk.triggerEvents,
                            sdk.installRef,
                            UUID.fromString(key),
                            sdk.deviceInfo,
                            sdk.triggerChainId,
                            sdk.zoneInfo
                        )
                    )
                }
        }
    }

    private suspend fun postTempoEvent(
        notification: TriggerEventNotification,
        pendingEvent: PendingEvent,
        context: Context
    ) {
        withContext(Dispatchers.IO) {
            val notificationUrl = PointSettings.getInstance(context).getNotificationUrl()
                ?: PointUtils.broadcastMissingItemError("Notification Url", context)
            val eventApi = ApiClientFactory.createEventApi(notificationUrl)
            DebugLog.log(
                "Deleting PendingEvent: $pendingEvent",
                context,
                true,
                true
            )
            // The pending event is deleted before the notification goes out, whichever path sends
            // it.
            eventsPersistence.deletePendingEvent(pendingEvent)
            // With no foreground notification, the event is queued for background delivery;
            // otherwise it is submitted now through the event API, with retryManager handling
            // retries.
            if (ServiceManagerWorker.getInstance(context).getForegroundNotification() == null) {
                BackgroundNotificationManager(context).enqueueNotification(notification)
            } else {
                NotificationSubmitter.dispatchNotification(
                    notification,
                    eventsPersistence,
                    eventApi,
                    retryManager,
                    ContextLogger(context)
                )
            }
        }
    }

    /**
     * Fine location permission is checked at runtime below, and a SecurityException is caught, so
     * no location is read without it.
     */
    @SuppressLint("MissingPermission")
    private suspend fun checkoutWithLastKnownLocation(
        collection: GeoRuleCollection,
        pendingFenceEvent: PendingFenceEvent
    ) {
        if (context == null) return
        val locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        try {
            if (!PointUtils.hasFineLocationPermission(context)) {
                PointUtils.broadcastError(
                    LocationPermissionNotGrantedError(),
                    context
                )
                return
            }

            // The passive provider returns a cached fix from any provider and never requests a new
            // one.
            val lastKnownLocation: Location? =
                locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)

            if (lastKnownLocation != null) {
                val filteredLocation = FilteredLocation(lastKnownLocation)
                // For example, with an entry at time t, a fix from t plus 23 hours fires a
                // checkout, while one from t plus 25 hours does not. A fix older than the entry
                // gives a negative difference and also fires.
                val entryTimeMillis =
                    pendingFenceEvent.fenceEntryEvents.last().eventTime.toEpochMilli()
                // Only use a last known location that is less than a day newer than the entry
                if (filteredLocation.time - entryTimeMillis < 86_400_000L) {
                    // Distance and limit keep their -1.0 defaults, since no geometry test was
                    // made.
                    fireCheckout(collection, filteredLocation, pendingFenceEvent)
                }
            }
        } catch (se: SecurityException) {
            // The location can't be read, so no checkout is fired
        }
    }

    /**
     * Attaches the rule, its filter and the filter's spatial object to one collection.
     */
    private fun addFenceRule(
        checkoutFence: GeoRuleCollection,
        rule: Rule,
        fenceFilter: SpatialFilter
    ) {
        checkoutFence.apply {
            addFilter(fenceFilter)
            addRule(rule)
            addSpatialObject(fenceFilter.spatialObject)
        }
    }

    companion object {
        /**
         * Volatile plus the second null check inside synchronized gives one instance across
         * threads. The context only matters on the first call; later calls return the existing
         * instance and ignore their argument.
         */
        @Volatile
        private var instance: CheckoutManager? = null

        fun initialize(context: Context?): CheckoutManager {
            return instance ?: synchronized(this) {
                instance ?: CheckoutManager(context).also {
                    instance = it
                }
            }
        }
    }
}
