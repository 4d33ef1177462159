package au.com.melmeren.util.id

import java.util.UUID

/**
 * Makes the unique ids of filters, fences and rule sets.
 */
class IdGenerator {
    /**
     * A new random UUID string.
     */
    fun generate(): String = UUID.randomUUID().toString()
}
