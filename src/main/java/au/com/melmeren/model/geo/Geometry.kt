package au.com.melmeren.model.geo

import android.os.Parcelable

/**
 * Represents a geometric shape on the globe
 */
sealed interface Geometry : Parcelable  {
    /**
     * Type of the geometry
     */
    val geometryType: String

    /**
     * Name of the class as a [String]
     */
    val className: String
        get() = javaClass.simpleName
}
