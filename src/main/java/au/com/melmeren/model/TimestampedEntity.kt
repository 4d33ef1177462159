/*
 * Base entity with an id and two dates that default to construction time; update does nothing.
 */
package au.com.melmeren.model

import java.util.Date

abstract class TimestampedEntity(
    open val id: String,
    open val creationTime: Date = Date(),
    open val lastUpdateTime: Date = Date()
) {
    open fun update(entity: Any?) {}
}
