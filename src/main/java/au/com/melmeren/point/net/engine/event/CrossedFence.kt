package au.com.melmeren.point.net.engine.event

import android.os.Parcelable
import au.com.melmeren.point.data.MoshiProvider
import au.com.melmeren.point.model.LocationDetails
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize
import org.threeten.bp.Instant

/**
 * Class that represents a fence that has been crossed by the user. It stores the fence id,
 * the name of the fence, the time when the event occurred and the location where the
 * event occurred.
 * @param fenceId the fence identifier.
 */
@JsonClass(generateAdapter = true)
@Parcelize
data class CrossedFence(
        val fenceId: String,
        val fenceName: String,
        val crossTime: Instant,
        val location: LocationDetails
) : Parcelable, Comparable<CrossedFence> {

    /**
     * Orders [CrossedFence] objects by their [crossTime].
     *
     * @param other The other [CrossedFence] object to compare.
     *
     * @return a negative number, zero or a positive number as this crossTime is before,
     * equal to or after the crossTime of [other]
     */
    override fun compareTo(other: CrossedFence): Int {
        // Fences crossed at the same time are ordered by fenceId, so a sorted set keeps each of
        // them, as equality (by fenceId) does.
        val byTime = crossTime.compareTo(other.crossTime)
        return if (byTime != 0) byTime else fenceId.compareTo(other.fenceId)
    }

    // Two crossed fences are equal when they refer to the same fence id.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CrossedFence) return false
        return fenceId == other.fenceId
    }

    /**
     * Hashes fenceId alone to stay consistent with equals.
     */
    override fun hashCode(): Int = fenceId.hashCode()

    fun toJson(): String{
        val adapter: JsonAdapter<CrossedFence> =
            MoshiProvider.moshi.adapter(CrossedFence::class.java)

        return adapter.toJson(this)
    }
}
