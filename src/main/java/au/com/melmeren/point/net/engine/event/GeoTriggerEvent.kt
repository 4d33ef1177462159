/*
 * Holds one geofence trigger notification and moves it across two formats: JSON through the Moshi
 * adapter found for this class, and an Android Parcel through a hand-written writer and Creator.
 * entryEvent and exitEvent pick out the first entry or exit event from triggerEvents.
 * writeToParcel and Creator.createFromParcel must handle the fields in the same order and form,
 * since the parcel carries no field names.
 */
package au.com.melmeren.point.net.engine.event

import android.os.Parcel
import android.os.Parcelable
import au.com.melmeren.point.data.MoshiProvider
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.parcelableCreator
import java.util.UUID

@JsonClass(generateAdapter = true)
internal class GeoTriggerEvent(
    val notificationType: NotificationType,
    val appInfo: AppInfo,
    val triggerEvents: List<TriggerEvent>,
    val installRef: UUID,
    val projectId: UUID,
    val deviceInfo: DeviceInfo,
    val triggerChainId: UUID,
    val zoneInfo: NotificationZoneInfo
) : Parcelable {

    fun entryEvent(): TriggerEvent.FenceEnteredEvent? {
        for (event in triggerEvents) {
            when (event.eventType) {
                // The cast relies on an event's eventType agreeing with its subclass; the first
                // match wins, and null is returned when none match.
                TriggerEvent.Type.FENCE_ENTERED -> return event as TriggerEvent.FenceEnteredEvent
                else -> continue
            }
        }

        return null
    }

    fun exitEvent(): TriggerEvent.FenceExitedEvent? {
        // An ENTRY notification yields no exit event, even if triggerEvents holds one.
        if(notificationType == NotificationType.ENTRY) {
            return null
        }
        for (event in triggerEvents) {
            when (event.eventType) {
                TriggerEvent.Type.FENCE_EXITED -> return event as TriggerEvent.FenceExitedEvent
                else -> continue
            }
        }

        return null
    }

    fun toJson(): String {
        // The adapter is fetched from the shared Moshi instance on each call; toString reuses
        // this, so printing an event produces its JSON.
        val adapter = MoshiProvider.getMoshi().adapter(GeoTriggerEvent::class.java)
        return adapter.toJson(this)
    }

    override fun toString(): String {
        return toJson()
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The enum is stored by name and restored with valueOf, so a name unknown to the reading
        // side throws.
        dest.writeString(notificationType.name)
        // Nested objects are written without a class header, so the Creator reads them back with
        // their own creators rather than readParcelable.
        appInfo.writeToParcel(dest, flags)

        // The count goes first so the reader knows how many events follow; each event is written
        // with writeParcelable, which also records its class.
        dest.writeInt(triggerEvents.size)
        triggerEvents.forEach {
            dest.writeParcelable(it, flags)
        }
        dest.writeSerializable(installRef)
        dest.writeSerializable(projectId)
        deviceInfo.writeToParcel(dest, flags)
        dest.writeSerializable(triggerChainId)
        zoneInfo.writeToParcel(dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GeoTriggerEvent> = Creator()
    }

    class Creator : Parcelable.Creator<GeoTriggerEvent> {

        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): GeoTriggerEvent {
            val notificationType = NotificationType.valueOf(parcel.readString()!!)
            val appInfo = parcelableCreator<AppInfo>().createFromParcel(parcel)
            val triggerEventCount = parcel.readInt()
            val triggerEvents = ArrayList<TriggerEvent?>(triggerEventCount)
            repeat(triggerEventCount) {
                // This class loader lets readParcelable find the concrete event classes; entries
                // are collected as nullable and the list is then cast to non-null.
                triggerEvents.add(parcel.readParcelable(GeoTriggerEvent::class.java.classLoader))
            }
            val installRef = parcel.readSerializable() as UUID
            val projectId = parcel.readSerializable() as UUID
            val deviceInfo = parcelableCreator<DeviceInfo>().createFromParcel(parcel)
            val triggerChainId = parcel.readSerializable() as UUID
            val zoneInfo = parcelableCreator<NotificationZoneInfo>().createFromParcel(parcel)
            return GeoTriggerEvent(
                notificationType,
                appInfo,
                triggerEvents as List<TriggerEvent>,
                installRef,
                projectId,
                deviceInfo,
                triggerChainId,
                zoneInfo
            )
        }

        override fun newArray(size: Int): Array<GeoTriggerEvent?> {
            return arrayOfNulls(size)
        }

    }
}
