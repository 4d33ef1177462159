/*
 * Plain latitude and longitude holder with a geometry type name, normalising longitude at
 * construction.
 */
package au.com.melmeren.model.geo

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
class DevicePoint(val latitude: Double = 0.0, longitude: Double = 0.0,
                  val geometryType: String = GeometryType.POINT.typeName) : Serializable {
    /**
     * Kotlin % keeps the sign: 370 becomes 10 and -370 becomes -10, while exactly 360 is left as
     * 360.
     */
    val longitude: Double = if (longitude != 360.0) longitude % 360 else longitude
}
