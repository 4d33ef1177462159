/*
 * Holds the rule set, the disabled zone ids, the per-zone suppression deadlines and the fences
 * occupied at the last fix, all guarded by the instance lock through its synchronized methods.
 * PagingEngine calls updateRules and then start, and passes each fix through
 * attachCriterionProviders. Because start only sets a flag, fixes that arrive before it still
 * refresh the criteria and distances but trigger nothing. Entry and checkout work runs on an IO
 * coroutine scope, so the locked evaluation never waits on the database or the network. stop
 * cancels that scope, so anything launched afterwards never runs.
 */
package au.com.melmeren.point.net.engine

import android.content.Context
import au.com.melmeren.application.model.filter.CriterionKeys
import au.com.melmeren.application.model.filter.impl.FenceFilter
import au.com.melmeren.application.model.geo.Fence
import au.com.melmeren.point.api.ApiClientFactory
import au.com.melmeren.point.background.BackgroundWorkScheduler
import au.com.melmeren.point.data.NotificationDao
import au.com.melmeren.point.data.NotificationSubmitter
import au.com.melmeren.point.data.RainbowNotificationsDb
import au.com.melmeren.point.model.LocationDetails
import au.com.melmeren.point.model.PendingEvent.PendingFenceEvent
import au.com.melmeren.point.net.engine.event.AppInfo
import au.com.melmeren.point.net.engine.event.DeviceInfo
import au.com.melmeren.point.net.engine.event.GeoTriggerEvent
import au.com.melmeren.point.net.engine.event.NotificationType
import au.com.melmeren.point.net.engine.event.NotificationZoneInfo
import au.com.melmeren.point.net.engine.event.TriggerEvent
import au.com.melmeren.point.net.engine.event.TriggerEventNotification
import au.com.melmeren.point.net.engine.lufilter.FilteredLocation
import au.com.melmeren.process.geo.metrics.GeoMetrics
import au.com.melmeren.ruleEngine.model.filter.CriterionProvider
import au.com.melmeren.ruleEngine.model.filter.Filter
import au.com.melmeren.ruleEngine.model.filter.ProviderFilter
import au.com.melmeren.ruleEngine.model.filter.impl.CompositeFilter
import au.com.melmeren.ruleEngine.model.rule.Rule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.threeten.bp.Instant
import java.util.Date
import java.util.UUID

/**
 * Evaluates the downloaded rules against each location fix. A rule is a zone; its fence filters
 * name the zone's fences. [attachCriterionProviders] gives every filter the criteria of the fix
 * (the fences that hold it, the time, speed, bearing and location), evaluates each enabled zone
 * while the engine runs, and returns the distance to the nearest fence (-1 with no fences). Each
 * fence that the device newly stands in, in a zone whose rule holds, is an entry: the entry
 * notification goes to the server, a zoneEntry broadcast to the app, and a fence of a check-out
 * zone to the CheckoutManager, which later reports its exit.
 */
internal class GeoRuleEngine private constructor(context: Context?) {

    /**
     * This is the application context, so the singleton holds no Activity. It is null when the
     * engine is built without a context, and then persistence, entry handling, checkout checks and
     * zone publishing are all skipped.
     */
    private val context: Context? = context?.applicationContext
    /**
     * Insertion-ordered, so zones are evaluated and published in the iteration order of the set
     * that updateRules received.
     */
    private val rules = LinkedHashSet<Rule>()
    /**
     * Loaded from DataCleaner at construction and kept in step with it by setZoneDisabled.
     * evaluate skips every zone listed here.
     */
    private val disabledZones = HashSet<String>()
    /** Zone id to the end, in millis, of the zone's retrigger suppression. */
    private val zoneExpiryMap = HashMap<String, Long>()
    /** "zoneId/fenceId" of each fence that the device stood in at the last evaluation. */
    private val insideFences = HashSet<String>()
    /**
     * Supplies the point-in-geometry test and the distance that are used for every fence.
     */
    private val metrics = GeoMetrics()
    /**
     * SupervisorJob keeps one failed entry or checkout job from cancelling the others. The IO
     * dispatcher suits these jobs because they touch the database and the network.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Volatile because start and stop write it without the lock, while attachCriterionProviders
     * reads it under the lock.
     */
    @Volatile
    private var running = false

    init {
        if (this.context != null) {
            // Restores the persisted disabled zones, so a freshly built engine starts with the
            // zones that were disabled earlier.
            disabledZones.addAll(DataCleaner.getInstance(this.context).disabledZones)
        }
    }

    companion object {
        @Volatile
        private var instance: GeoRuleEngine? = null

        @JvmStatic
        fun getInstance(context: Context?): GeoRuleEngine {
            // Double-checked locking on the volatile field. While an instance exists, the context
            // passed on later calls is ignored.
            return instance ?: synchronized(this) {
                instance ?: GeoRuleEngine(context).also { instance = it }
            }
        }

        /**
         * Uses the check-in/out action's zone id and falls back to the rule name when the rule has
         * no such action. This string keys disabledZones, zoneExpiryMap and insideFences.
         */
        private fun zoneIdOf(rule: Rule): String =
            RuleFilterHelper.findZoneCheckInOutAction(rule)?.zoneId ?: rule.name

        /**
         * Keeps only filters of the FenceFilter type. Any other filter that findFenceFilters
         * returns is dropped.
         */
        private fun fenceFiltersOf(rule: Rule): List<FenceFilter> =
            RuleFilterHelper.findFenceFilters(rule).filterIsInstance<FenceFilter>()
    }

    /**
     * Only enables triggering. Rules and criteria are updated whether or not this has been called.
     */
    fun start() {
        running = true
    }

    /**
     * Stops evaluating, stops paging and the checkout checks, then runs [onStopped]. The next
     * getInstance builds a fresh engine.
     */
    fun stop(onStopped: () -> Unit) {
        running = false
        PagingEngine.getInstance(context).stop()
        CheckoutManager.initialize(context).shutdown()
        // Cancels pending and running entry and checkout jobs. Anything launched on this scope
        // later never runs.
        scope.cancel()
        // Clears the singleton only if it is still this engine, so stopping an old reference
        // cannot drop a newer engine.
        synchronized(GeoRuleEngine) { if (instance === this) instance = null }
        onStopped()
    }

    @Synchronized
    fun updateRules(newRules: Set<Rule>) {
        // Replaces the rules rather than merging them. insideFences is kept, so a fence of a
        // retained zone that the device already stands in does not count as a new entry.
        rules.clear()
        rules.addAll(newRules)
        FencesSetChangeTracker.getInstance(context).resetChangeTimestamp()
        CheckoutManager.initialize(context).updateCheckoutFences(rules)
        // The app gets the new zone list on every rule update, even when that list is empty.
        publishZones()
    }

    @Synchronized
    fun getRules(): Iterable<Rule> = rules.toList()

    @Synchronized
    fun getZoneExpiryMap(): Map<String, Long> = HashMap(zoneExpiryMap)

    @Synchronized
    fun setZoneDisabled(zoneId: String, disabled: Boolean) {
        val cleaner = context?.let { DataCleaner.getInstance(it) }
        if (disabled) {
            disabledZones.add(zoneId)
            // Writes to DataCleaner only when it does not already list the zone, which avoids a
            // duplicate under the zone_id primary key.
            if (cleaner != null && !cleaner.isZoneDisabled(zoneId)) cleaner.addDisabledZone(zoneId)
        } else {
            disabledZones.remove(zoneId)
            // Removal is unconditional. Without a context, only the in-memory set changes.
            cleaner?.removeDisabledZone(zoneId)
        }
        // Republishes so that the app's zone list shows the new enabled flag.
        publishZones()
    }

    /**
     * Gives the filters of every rule the criteria of [location], evaluates the rules if the
     * engine runs, and returns the distance in metres to the nearest fence (0 inside one, -1 when
     * there are no fences).
     */
    @Synchronized
    fun attachCriterionProviders(location: FilteredLocation): Double {
        val point = location.point
        // A fence shared by several rules is counted once by id, and the fence object of the first
        // filter is kept.
        val fences = rules.flatMap { fenceFiltersOf(it) }.map { it.fence }.distinctBy { it.id }
        // Computed once per fix. The Fences criterion, evaluate and the distance result all reuse
        // this set.
        val inside = fences.filter { metrics.intersects(point, it.geometry) }.toSet()

        // Values are wrapped in lambdas, so a filter reads a value only when it asks for it. Time
        // becomes a Date built from the fix time, and Bearing becomes a Double.
        val criteria = mapOf<String, () -> Any?>(
            CriterionKeys.Fences.name to { inside },
            CriterionKeys.Location.name to { location },
            CriterionKeys.Time.name to { Date(location.time) },
            CriterionKeys.Speed.name to { location.speed },
            CriterionKeys.Bearing.name to { location.bearing.toDouble() }
        )
        // The criteria must be attached before evaluate runs, because evaluating a rule filter
        // reads them.
        rules.forEach { attach(it.filter, criteria) }

        // When the engine is not running, the criteria are still attached, so the filters always
        // hold the latest fix.
        if (running) evaluate(location, inside)

        if (fences.isEmpty()) return -1.0
        // With two fences, standing inside one gives 0.0. Standing outside both, at 120 m and 40
        // m, gives 40.0.
        return fences.minOf { if (it in inside) 0.0 else metrics.distance(point, it.geometry) }
    }

    private fun attach(filter: Filter?, criteria: Map<String, () -> Any?>) {
        // Recurses through composite filters. A provider filter whose key has no criterion here,
        // and any other filter type, keeps whatever it already had.
        when (filter) {
            is CompositeFilter -> filter.filters.forEach { attach(it, criteria) }
            is ProviderFilter<*> -> criteria[filter.cachedCriterionProviderKey]?.let { criterion ->
                filter.setCriterionProvider(filter.cachedCriterionProviderKey, object : CriterionProvider {
                    // Invokes the lambda on every call, so the value is read at evaluation time,
                    // not when it was attached.
                    override fun getCriterion(): Any? = criterion()
                })
            }
        }
    }

    private fun evaluate(location: FilteredLocation, inside: Set<Fence>) {
        val now = System.currentTimeMillis()
        // Collects the fence keys occupied at this fix and replaces insideFences at the end. A
        // fence that is left and later re-entered therefore triggers again.
        val nowInside = HashSet<String>()
        for (rule in rules) {
            val zoneId = zoneIdOf(rule)
            // A disabled zone skips the whole rule, so its fences also drop out of nowInside and
            // count as new entries once the zone is re-enabled.
            if (zoneId in disabledZones) continue
            // A rule whose filter fails contributes no fences, so the next passing fix inside one
            // of its fences is an entry.
            if (!rule.filter.evaluate(context, location)) continue
            for (filter in fenceFiltersOf(rule)) {
                if (filter.fence !in inside) continue
                val key = zoneId + "/" + filter.fence.id
                nowInside.add(key)
                // Triggers only for a newly occupied fence whose zone suppression has ended; a
                // zone never suppressed reads 0 and passes. For example, suppressionSeconds 60 at
                // now=1,000,000 sets the deadline to 1,060,000 ms. A second fence of the zone
                // entered at 1,030,000 is then recorded as inside but does not trigger.
                if (key !in insideFences && (zoneExpiryMap[zoneId] ?: 0L) <= now) {
                    val suppression = RuleFilterHelper.findZoneCheckInOutAction(rule)?.suppressionSeconds ?: 0.0
                    // A zero or missing suppression leaves the deadline unset, so other fences of
                    // the zone can trigger at once.
                    if (suppression > 0) zoneExpiryMap[zoneId] = now + (suppression * 1000).toLong()
                    onFenceEntered(rule, zoneId, filter, location)
                }
            }
        }
        insideFences.clear()
        insideFences.addAll(nowInside)

        // The checkout check runs on every evaluated fix, even one with no entries, and runs
        // outside the lock.
        val ctx = context ?: return
        scope.launch {
            CheckoutManager.initialize(ctx).verifyCheckOut(location, true, dao(ctx))
        }
    }

    private fun dao(context: Context): NotificationDao =
        RainbowNotificationsDb.getDatabase(context).dao()

    /**
     * Runs under the engine lock. Only the log line and the action lookups happen here; the rest
     * is launched so that disk and network work happen off the lock.
     */
    private fun onFenceEntered(rule: Rule, zoneId: String, filter: FenceFilter, location: FilteredLocation) {
        val ctx = context ?: return
        val fence = filter.fence
        // Read now, while the rule filter's criteria still belong to this fix, because a later fix
        // re-attaches them before the launched job runs.
        val crossedFences = RuleFilterHelper.getCrossedFences(rule.filter, location, location.time)
        val notificationAction = RuleFilterHelper.findApplicationNotificationAction(rule)
        val checkInOut = RuleFilterHelper.findZoneCheckInOutAction(rule)
        // Uses the check-in/out name, or the rule name when that is empty, which is the same
        // fallback that publishZones uses.
        val zoneName = RuleFilterHelper.getZoneCheckInOutName(rule).ifEmpty { rule.name }
        DebugLog.log("SDK_Fence_Entry,$zoneName,${fence.name},${fence.id}", ctx, true, true)

        scope.launch {
            val preferences = SdkPreferences.getInstance(ctx)
            // Without a stored API key the entry is dropped, and nothing is saved, broadcast or
            // sent.
            val apiKey = preferences.getApiKey() ?: return@launch
            val entry = TriggerEvent.FenceEnteredEvent(
                UUID.fromString(fence.id),
                fence.name,
                listOf(LocationDetails(location)),
                crossedFences,
                AppState.load(ctx),
                Instant.ofEpochMilli(location.time)
            )
            val zoneInfo = NotificationZoneInfo(
                UUID.fromString(zoneId),
                zoneName,
                notificationAction?.customData ?: emptyMap()
            )
            // A fresh random trigger chain id links this entry to both the pending fence event and
            // the zoneEntry event.
            val notification = TriggerEventNotification(
                NotificationType.ENTRY,
                AppInfo.generate(ctx),
                listOf(entry),
                UUID.fromString(ServiceManagerWorker.getInstance(ctx).getUniqueId()),
                UUID.fromString(apiKey),
                DeviceInfo(),
                triggerChainId = UUID.randomUUID(),
                zoneInfo = zoneInfo,
                retryCount = 0
            )
            val dao = dao(ctx)

            if (checkInOut?.checkOut == true) {
                dao.saveEventInTransaction(
                    PendingFenceEvent(zoneInfo, notification.triggerChainId, fence, listOf(entry))
                )
                // CheckoutManager watches a GeoRuleCollection that holds only this fence, its
                // filter and its rule.
                CheckoutManager.initialize(ctx).addCheckoutFence(GeoRuleCollection(fence.id).apply {
                    addSpatialObject(fence)
                    addFilter(filter)
                    addRule(rule)
                })
            }

            // The app hears of the entry only when the rule has a notification action or its
            // check-in/out action asks to notify. The submission below does not depend on this.
            if (notificationAction != null || checkInOut?.notifyApplication == true) {
                ServiceManagerWorker.getInstance(ctx).handleZoneEntry(
                    GeoTriggerEvent(
                        NotificationType.ENTRY, notification.appInfo, notification.triggerEvents,
                        notification.installRef, notification.projectId, notification.deviceInfo,
                        notification.triggerChainId, zoneInfo
                    )
                )
            }

            // With no notification URL, the entry is still saved and broadcast but never
            // submitted.
            val notificationUrl = preferences.getNotificationUrl() ?: return@launch
            NotificationSubmitter.dispatchNotification(
                notification,
                dao,
                ApiClientFactory.createEventApi(notificationUrl),
                BackgroundWorkScheduler(ctx),
                ContextLogger(ctx)
            )
        }
    }

    /** Hands the zones of the current rules, with their fences and state, to the app. */
    private fun publishZones() {
        val ctx = context ?: return
        val zones = rules.map { rule ->
            val zoneId = zoneIdOf(rule)
            // The enabled flag is the negation of disabledZones membership. customData is null
            // when the rule has no notification action.
            ZoneInfo(
                zoneId,
                RuleFilterHelper.getZoneCheckInOutName(rule).ifEmpty { rule.name },
                RuleFilterHelper.isZoneCheckInOutEnabled(rule),
                rule.destination,
                HashSet(fenceFiltersOf(rule).map {
                    // The fences go into a HashSet, so their order is not kept.
                    FenceInfo(it.fence.id, it.fence.name, it.fence.applicationId, it.fence.geometry, it.fence.description)
                }),
                zoneId !in disabledZones,
                RuleFilterHelper.findApplicationNotificationAction(rule)?.customData
            )
        }
        ServiceManagerWorker.getInstance(ctx).setZones(ArrayList(zones))
    }
}
