/*
 * Holds one geofence: a name, a geometry, a color, an application id, an accuracy level and its
 * timestamps.
 */
package au.com.melmeren.application.model.geo

import au.com.melmeren.model.TimestampedEntity
import au.com.melmeren.model.geo.Geometry
import au.com.melmeren.model.geo.ISpatialObject
import au.com.melmeren.model.geo.ObjectType
import au.com.melmeren.util.id.IdGenerator
import com.squareup.moshi.JsonClass
import java.io.Serializable
import java.util.Date

@JsonClass(generateAdapter = true)
data class Fence @JvmOverloads constructor(
    override var name: String,
    override var description: String = "",
    var color: String = "",
    var applicationId: String = "",
    var accuracy: Accuracy = Accuracy.High,
    override val id: String = IdGenerator().generate(),
    override var geometry: Geometry,
    override val lastUpdateTime: Date = Date(),
    override val creationTime: Date = Date()
) : TimestampedEntity(id, creationTime), ISpatialObject, Serializable {
    /**
     * Not a constructor parameter, so FenceJsonAdapter neither reads nor writes it.
     */
    override val objectType = ObjectType.FENCE.obName
}
