package au.com.melmeren.model.geo

import java.util.Date

/**
 * An object placed on the globe by its [geometry]; [objectType] labels its kind in JSON.
 */
interface ISpatialObject {
    val id: String
    var name: String
    var description: String
    var geometry: Geometry
    val lastUpdateTime: Date
    val objectType: String
}
