package au.com.melmeren.point.net.engine.event

import android.os.Parcelable
import au.com.melmeren.point.data.MoshiProvider
import com.squareup.moshi.JsonClass
import java.util.UUID
import kotlinx.parcelize.Parcelize

/**
 * Information about the Trigger that sent out the notification
 *
 * @property id a UUID uniquely identifying the Zone
 * @property name the name of the Zone
 * @property customData a [Map] containing the custom data attached to the Zone
 */
@Parcelize
@JsonClass(generateAdapter = true)
data class NotificationZoneInfo(val id: UUID, val name: String, val customData: Map<String, String>) : Parcelable {

    /**
     * This uses the shared MoshiProvider instance, so adapters registered there apply. The adapter
     * is looked up again on every call.
     */
    fun toJson(): String {
        val moshi = MoshiProvider.moshi
        val adapter = moshi.adapter(NotificationZoneInfo::class.java)
        return adapter.toJson(this)
    }
}
