package au.com.melmeren.point.background

import android.os.Handler
import android.os.Looper
import au.com.melmeren.application.model.point.RulesResponse
import au.com.melmeren.point.net.engine.SdkLogger

/**
 * Pages the rules for the device's area. [start] hands on a stored, unexpired rule set and asks
 * for a download; entering the [TrackingPhase.PAGING] phase (the device nears the edge of the
 * current page) asks for the next page once. [fetchData] takes the server's answer: it is parsed,
 * stored and handed to the listener on the main thread.
 */
internal class PagingFactory(
    private val listener: BackgroundListener,
    private val store: RuleSetStore,
    private val scheduler: WorkScheduler,
    private val logger: SdkLogger,
    private val parser: (String) -> RulesResponse?
) : BackgroundTracker {

    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var phase = TrackingPhase.START

    override fun start() {
        phase = TrackingPhase.START
        store.getRuleSet()?.takeIf { it.expiry > System.currentTimeMillis() }?.let { record ->
            parser(record.rulesString)?.let { response ->
                logger.log("Using the stored rule set", true, true)
                mainHandler.post { listener.onRuleSetUpdated(response.rulesSet) }
            }
        }
        scheduler.schedule("start")
    }

    override fun stopTracking() {
        scheduler.cancel()
        phase = TrackingPhase.START
    }

    override fun setPhase(phase: TrackingPhase) {
        if (phase == TrackingPhase.PAGING && this.phase != TrackingPhase.PAGING) {
            scheduler.schedule("paging")
        }
        this.phase = phase
    }

    override suspend fun fetchData(value: String): Any {
        val response = parser(value)
        if (response == null) {
            mainHandler.post { listener.onRuleDownloadFailed("Invalid rules response") }
        } else {
            store.saveRuleSet(value, System.currentTimeMillis() + RULE_SET_LIFETIME_MILLIS)
            phase = TrackingPhase.RDI
            mainHandler.post { listener.onRuleSetUpdated(response.rulesSet) }
        }
        return Unit
    }

    private companion object {
        const val RULE_SET_LIFETIME_MILLIS = 24L * 60 * 60 * 1000
    }
}
