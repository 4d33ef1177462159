package au.com.melmeren.model.geo

import java.io.Serializable

/**
 * A position fix: the point, its horizontal accuracy and the altitude with its accuracy (metres).
 */
open class Location : Serializable {
    var point: Point = Point(0.0, 0.0)
    var accuracy: Float = 0f
    var altitude: Double = 0.0
    var altitudeAccuracy: Float = 0f

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Location) return false
        return point == other.point && accuracy == other.accuracy &&
                altitude == other.altitude && altitudeAccuracy == other.altitudeAccuracy
    }

    override fun hashCode(): Int {
        var result = point.hashCode()
        result = 31 * result + accuracy.hashCode()
        result = 31 * result + altitude.hashCode()
        result = 31 * result + altitudeAccuracy.hashCode()
        return result
    }
}
