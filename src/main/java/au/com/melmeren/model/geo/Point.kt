package au.com.melmeren.model.geo

import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize
import java.io.Serializable

/**
 * A position on the globe, in degrees. Equal when both coordinates are equal.
 */
@Parcelize
@JsonClass(generateAdapter = true)
data class Point(var latitude: Double, var longitude: Double) : Geometry, Serializable, Cloneable {

    override val geometryType: String
        get() = GeometryType.POINT.typeName

    public override fun clone(): Any = copy()
}
