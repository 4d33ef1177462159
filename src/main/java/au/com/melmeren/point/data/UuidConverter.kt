/*
 * Lets Room store UUID values as text and parse them back when reading; malformed text throws.
 */
package au.com.melmeren.point.data

import androidx.room.TypeConverter
import java.util.UUID

/**
 * Converts between [String] and [UUID].
 */
class UuidConverter {

    @TypeConverter
    fun parseUuid(value: String): UUID = UUID.fromString(value)

    @TypeConverter
    fun uuidToString(uuid: UUID): String = uuid.toString()
}
