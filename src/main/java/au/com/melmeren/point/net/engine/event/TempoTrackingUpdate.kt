/*
 * An immutable, parcelable update carrying a trigger chain id, ETA, ETA direction and destination,
 * all nullable. Its toString returns the JSON text from toJson, so logging an instance serialises
 * it.
 */
package au.com.melmeren.point.net.engine.event

import android.os.Parcelable
import au.com.melmeren.point.data.MoshiProvider
import au.com.melmeren.ruleEngine.model.rule.Destination
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class TempoTrackingUpdate(val triggerChainId: String?,
                               val eta: Int?,
                               val etaDirection : String ?,
                               val destination: Destination?): Parcelable {

    override fun toString(): String = toJson()

    fun toJson(): String {
        // A new adapter is requested from the shared MoshiProvider instance on each call.
        val moshi = MoshiProvider.moshi
        val jsonAdapter = moshi.adapter(TempoTrackingUpdate::class.java)
        return jsonAdapter.toJson(this)
    }
}
