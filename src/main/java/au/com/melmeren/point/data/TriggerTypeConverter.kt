package au.com.melmeren.point.data

import androidx.room.TypeConverter
import au.com.melmeren.point.net.engine.event.TriggerEvent

/** Stores a trigger event type by its constant name. */
class TriggerTypeConverter {
    @TypeConverter
    fun fromTriggerType(type: TriggerEvent.Type): String = type.name

    @TypeConverter
    fun toTriggerType(value: String): TriggerEvent.Type = TriggerEvent.Type.valueOf(value)
}
