package au.com.melmeren.model

import java.util.Date

/**
 * When omitted, both timestamps are the moment of construction, so they start out equal.
 */
internal abstract class TimestampedEntity(id: String, creationTime: Date = Date(), lastUpdateTime: Date = Date()) {
    private val id: String

    private val creationTime: Date

    private val lastUpdateTime: Date

    open fun update(entity: Any?) {}

    init {
        this.id = id
        this.creationTime = creationTime
        this.lastUpdateTime = lastUpdateTime
    }
}
