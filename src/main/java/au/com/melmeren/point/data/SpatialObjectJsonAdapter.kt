/*
 * Room converter that stores an ISpatialObject as JSON text. Through spatialObjectFactory, only
 * Fence is registered, so other implementations fail to convert in either direction.
 */
package au.com.melmeren.point.data

import androidx.room.TypeConverter
import au.com.melmeren.model.geo.ISpatialObject
import com.squareup.moshi.JsonAdapter

class SpatialObjectJsonAdapter {
    private val adapter: JsonAdapter<ISpatialObject> = MoshiProvider.getMoshi().adapter(ISpatialObject::class.java)
    @TypeConverter
    fun fromJson(value: String): ISpatialObject? {
        return adapter.fromJson(value)
    }

    @TypeConverter
    fun toJson(iSpatialObject: ISpatialObject): String {
        return adapter.toJson(iSpatialObject)
    }
}
