/*
 * Room converter that stores a String-to-String map as JSON object text using MoshiProvider's
 * Moshi. The adapter is built once for each converter instance, and reading a JSON null yields
 * null.
 */
package au.com.melmeren.point.data

import androidx.room.TypeConverter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import java.lang.reflect.ParameterizedType

class MetaDataJsonAdapter {
    private val adapter: JsonAdapter<MutableMap<String, String>>

    init {
        val myType: ParameterizedType = Types.newParameterizedType(
            MutableMap::class.java,
            String::class.java,
            String::class.java
        )
        adapter = MoshiProvider.getMoshi().adapter(myType)
    }

    @TypeConverter
    fun fromJson(value: String): MutableMap<String, String>? {
        return adapter.fromJson(value)
    }

    @TypeConverter
    fun toJson(metaData: MutableMap<String, String>): String {
        return adapter.toJson(metaData)
    }
}
