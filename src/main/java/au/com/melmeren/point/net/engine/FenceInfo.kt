package au.com.melmeren.point.net.engine

import android.os.Parcelable

import au.com.melmeren.model.geo.Geometry

import kotlinx.parcelize.Parcelize

/**
 * Contains useful information about Fence
 */
@Parcelize
data class FenceInfo(
    /**
     * Unique Id of the Fence
     */
    val id: String?,
    /**
     * Name of the fence.
     */
    val name: String?,
    /**
     * Unique Id of the Application
     */
    val applicationId: String?,
    /**
     * Type of the Fence
     */
    val geometry: Geometry?,
    /**
     * Description of the Fence
     */
    @Deprecated("Unused")
    val description: String?,
) : Parcelable {

    /**
     * Each value except geometry is wrapped in single quotes, and a null prints as 'null', e.g.
     * FenceInfo{geometry=..., id='a', name='null', description='null', applicationId='b'}.
     */
    override fun toString(): String {
        val sb: StringBuilder = StringBuilder("FenceInfo{geometry=")
        sb.append(geometry)
        sb.append(", id='").append(id)
        sb.append("', name='").append(name)
        sb.append("', description='").append(description)
        sb.append("', applicationId='").append(applicationId)
        sb.append("'}")
        return sb.toString()
    }
}
