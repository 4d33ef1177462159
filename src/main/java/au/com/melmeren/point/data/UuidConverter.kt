package au.com.melmeren.point.data

import java.util.UUID

/**
 * Converts between [String] and [UUID].
 */
class UuidConverter {

    /**
     * Throws IllegalArgumentException when value is not a valid UUID string.
     */
    fun parseUuid(value: String): UUID = UUID.fromString(value)

    fun uuidToString(uuid: UUID): String = uuid.toString()
}
