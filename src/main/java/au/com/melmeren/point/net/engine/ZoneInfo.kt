package au.com.melmeren.point.net.engine

import android.os.Parcelable
import au.com.melmeren.ruleEngine.model.rule.Destination
import kotlinx.parcelize.Parcelize

/**
 * This class represents the information for each zone.
 *
 * @param zoneId: String? - Zone id.
 * @param zoneName: String? - Zone name.
 * @param isCheckOut: Boolean? - true if check-out required.
 * @param destination: Destination? - Destination details.
 * @param fences: HashSet<FenceInfo> - Set of fences of the zone.
 * @param enabled: Boolean - true if zone is enabled.
 * @param customData: Map<String, String>? - Custom data of the zone.
 * @param description: String? - Deprecated
 */
@Parcelize
class ZoneInfo(
    val zoneId: String?,
    val zoneName: String?,
    val isCheckOut: Boolean?,
    val destination: Destination? = null,
    private val fences: HashSet<FenceInfo> = HashSet(),
    private var enabled: Boolean = true,
    private var customData: Map<String, String>? = null,
    @Deprecated(message = "No longer used")
    val description: String? = null
) : Parcelable {

    /**
     * Gets fences.
     *
     * @return the fences
     */
    fun getFences(): Set<FenceInfo> = fences

    /**
     * This returns the stored map itself, not a copy made here.
     */
    fun getCustomData(): Map<String, String>? = customData

    internal fun setCustomData(customData: Map<String, String>) {
        this.customData = customData
    }

    /**
     * Zones are equal when their zoneId matches ignoring case. Every other field is ignored.
     */
    override fun equals(other: Any?): Boolean {

        val zoneDestinationInfo = other as? ZoneInfo

        return zoneId.equals(zoneDestinationInfo?.zoneId, true)
    }

    /**
     * A null zoneId hashes to 0.
     */
    override fun hashCode(): Int {

        var result = 0
        zoneId?.let {
            result = it.fold(0) { h, c -> 31 * h + c.uppercaseChar().lowercaseChar().code }
        }

        return result
    }

    /**
     * Adds the fence unless a fence with the same id is already present.
     */
    internal fun addFence(fence: FenceInfo) {
        // Duplicates are detected by fence id, not by FenceInfo equality. The first fence with a
        // given id is kept and later ones are ignored.
        if (fences.any { it.id == fence.id }) {
            return
        }
        fences.add(fence)
    }

    /**
     * Is zone enabled boolean.
     *
     * @return the boolean
     */
    fun isZoneEnabled(): Boolean {
        return enabled
    }

    internal fun disableZone() {
        enabled = false
    }

    internal fun enableZone() {
        enabled = true
    }

    override fun toString(): String {
        // A null destination is shown as "null" in the output.
        val destination = destination?.toString();
        return "ZoneInfo{" +
                "zoneId='" + zoneId + '\''.toString() +
                ", zoneName='" + zoneName + '\''.toString() +
                ", description='" + description + '\''.toString() +
                ", destination='" + destination + '\''.toString() +
                ", customData='" + customData + '\''.toString() +
                ", fences=" + fences +
                ", enabled=" + enabled +
                ", checkout=" + isCheckOut +
                '}'.toString()
    }
}
