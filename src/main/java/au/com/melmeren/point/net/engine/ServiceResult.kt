package au.com.melmeren.point.net.engine

import android.location.Location

import au.com.melmeren.point.TempoAlreadyInProgressError
import au.com.melmeren.point.TempoInvalidDestinationIdError
import au.com.melmeren.point.api.EventApi
import au.com.melmeren.point.data.NotificationSubmitter
import au.com.melmeren.point.model.LocationDetails
import au.com.melmeren.point.net.engine.event.NotificationType
import au.com.melmeren.point.net.engine.event.TempoEventNotification
import au.com.melmeren.point.net.engine.event.TriggerEvent

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

import org.threeten.bp.Instant

/**
 * The Tempo controller. While it tracks a destination it follows the [locationTracker]'s
 * locations and sends one Tempo-update notification per update interval; the server's answer is
 * broadcast to the app by [NotificationSubmitter.postNotification]. A not-found answer stops Tempo
 * with [TempoInvalidDestinationIdError]; every stop sends the Tempo-stop event with its reason.
 *
 * A location is reported when its accuracy is within [assetThreshold] meters and it lies at least
 * [trackingDistanceInMeters] from the last reported one.
 */
internal class ServiceResult(
    private val locationTracker: LocationTracker,
    private val installRef: UUID,
    private val apiKey: String,
    private val appDataProvider: AppDataProvider,
    private val eventApi: EventApi,
    private val logger: ContextLogger,
    private val errorListener: ErrorListener,
    private val trackingDistanceInMeters: Int,
    private val assetThreshold: Int
) {
    companion object {
        /** How often the tracker is asked for a location: TempoConfig's default update interval. */
        const val UPDATE_INTERVAL_SECONDS = 60L
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var trackingEvent: TrackingEvent = TrackingEvent.EmptyEvent
    private var updates: Channel<List<Location>>? = null
    private var sender: Job? = null
    private var lastReported: Location? = null

    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            val reported = result.locations.filter { location ->
                val far = lastReported?.let { it.distanceTo(location) >= trackingDistanceInMeters } ?: true
                (far && location.accuracy <= assetThreshold).also { if (it) lastReported = location }
            }
            if (reported.isNotEmpty()) {
                updates?.trySend(reported)
            }
        }
    }

    /**
     * Starts tracking [destinationId] and answers [listener]: null, or [TempoAlreadyInProgressError]
     * while a destination is tracked.
     */
    @Synchronized
    fun start(destinationId: String, listener: TempoServiceStatusListener) {
        if (trackingEvent is TrackingEvent.DestinationTrackingEvent) {
            listener.onTempoResult(TempoAlreadyInProgressError())
            return
        }
        val event = TrackingEvent.DestinationTrackingEvent(destinationId)
        val channel = Channel<List<Location>>(Channel.UNLIMITED)
        trackingEvent = event
        updates = channel
        lastReported = null
        // One sender, so the updates reach the server in the order of the locations.
        sender = scope.launch {
            for (locations in channel) {
                if (!sendUpdate(event, locations)) return@launch
            }
        }
        locationTracker.startTracking(locationCallback, UPDATE_INTERVAL_SECONDS)
        listener.onTempoResult(null)
    }

    /**
     * Stops tracking after the pending updates are sent, then sends the Tempo-stop event with
     * [stopReason]. Does nothing when no destination is tracked.
     */
    suspend fun stop(stopReason: TriggerEvent.TempoStopEvent.StopReason) {
        val event = endTracking() ?: return
        sender?.join()
        sendStop(event, stopReason)
    }

    @Synchronized
    private fun endTracking(): TrackingEvent.DestinationTrackingEvent? {
        val event = trackingEvent as? TrackingEvent.DestinationTrackingEvent ?: return null
        trackingEvent = TrackingEvent.EmptyEvent
        updates?.close()
        // Also clears the SDK's controller and stops TempoTrackingService.
        locationTracker.removeLocationUpdates(locationCallback)
        return event
    }

    /** Returns false when the server doesn't know the destination, after stopping Tempo. */
    private suspend fun sendUpdate(event: TrackingEvent.DestinationTrackingEvent, locations: List<Location>): Boolean {
        val details = locations.map {
            LocationDetails(
                longitude = it.longitude,
                latitude = it.latitude,
                horizontalAccuracy = it.accuracy,
                time = Instant.ofEpochMilli(it.time),
                altitude = if (it.hasAltitude()) it.altitude else null,
                verticalAccuracy = if (it.hasVerticalAccuracy()) it.verticalAccuracyMeters else null,
                bearing = if (it.hasBearing()) it.bearing else null,
                speed = if (it.hasSpeed()) it.speed else null
            )
        }
        val result = send(event) { TriggerEvent.TempoUpdateEvent(event.destinationId, details, it) } ?: return true
        if (isTempoNotFound(result, TriggerEvent.Type.TEMPO_UPDATE)) {
            endTracking()?.let { sendStop(it, TriggerEvent.TempoStopEvent.StopReason.INVALID_DESTINATION_ID) }
            errorListener.onError(TempoInvalidDestinationIdError())
            return false
        }
        return true
    }

    private suspend fun sendStop(
        event: TrackingEvent.DestinationTrackingEvent,
        stopReason: TriggerEvent.TempoStopEvent.StopReason
    ) {
        send(event) { TriggerEvent.TempoStopEvent(event.destinationId, stopReason, it) }
    }

    private suspend fun send(
        event: TrackingEvent.DestinationTrackingEvent,
        triggerEvent: (AppState) -> TriggerEvent
    ) = try {
        val notification = TempoEventNotification(
            notificationType = NotificationType.TEMPO,
            appInfo = appDataProvider.getAppInfo(),
            triggerEvents = listOf(triggerEvent(appDataProvider.getAppState())),
            installRef = installRef,
            deviceInfo = appDataProvider.getDeviceInfo(),
            projectId = UUID.fromString(apiKey),
            triggerChainId = event.eventId
        )
        NotificationSubmitter.postNotification(notification, eventApi, logger)
    } catch (e: Exception) {
        logger.log("Tempo notification not sent: $e")
        null
    }
}
