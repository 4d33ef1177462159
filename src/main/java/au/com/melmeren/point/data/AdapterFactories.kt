/*
 * Holds the Moshi adapter factories for values whose concrete class has to be recovered from JSON.
 * Each polymorphic factory writes a label field next to the object's own fields, and when reading
 * it uses that label to pick the registered subclass. The label fields are "eventType",
 * "geometryType", "actionType", "filterType" and "objectType", and their values come from each
 * base type's enum. filterKeyedMapFactory serves maps keyed by Filter and encodes each key through
 * the same Moshi's Filter adapter, so every key carries its "filterType" label too. MoshiProvider
 * registers all of them on one shared Moshi.
 */
package au.com.melmeren.point.data

import au.com.melmeren.application.model.filter.impl.FenceFilter
import au.com.melmeren.application.model.geo.Fence
import au.com.melmeren.model.geo.BoundingBox
import au.com.melmeren.model.geo.Circle
import au.com.melmeren.model.geo.Geometry
import au.com.melmeren.model.geo.GeometryType
import au.com.melmeren.model.geo.ISpatialObject
import au.com.melmeren.model.geo.LineString
import au.com.melmeren.model.geo.ObjectType
import au.com.melmeren.model.geo.Point
import au.com.melmeren.model.geo.Polygon
import au.com.melmeren.point.net.engine.event.TriggerEvent
import au.com.melmeren.ruleEngine.model.action.ApplicationNotificationAction
import au.com.melmeren.ruleEngine.model.action.TypedAction
import au.com.melmeren.ruleEngine.model.action.ZoneCheckInOutAction
import au.com.melmeren.ruleEngine.model.filter.Filter
import au.com.melmeren.ruleEngine.model.filter.impl.BearingFilter
import au.com.melmeren.ruleEngine.model.filter.impl.CalendarDateRangeFilter
import au.com.melmeren.ruleEngine.model.filter.impl.CompositeFilter
import au.com.melmeren.ruleEngine.model.filter.impl.PercentageCrossedFilter
import au.com.melmeren.ruleEngine.model.filter.impl.SequenceFilter
import au.com.melmeren.ruleEngine.model.filter.impl.SpeedFilter
import au.com.melmeren.ruleEngine.model.filter.impl.TimeOfDayRangeFilter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Types
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory
import java.lang.reflect.ParameterizedType

object AdapterFactories {
    /**
     * No default subtype is set, so reading a label not registered here fails with
     * JsonDataException. Giving two subtypes the same label makes withSubtype throw while this
     * object is being initialised.
     */
    val eventFactory: PolymorphicJsonAdapterFactory<TriggerEvent> = PolymorphicJsonAdapterFactory
        .of(TriggerEvent::class.java, "eventType")
        .withSubtype(TriggerEvent.FenceEnteredEvent::class.java, TriggerEvent.Type.FENCE_ENTERED.jsonName )
        .withSubtype(TriggerEvent.FenceExitedEvent::class.java, TriggerEvent.Type.FENCE_EXITED.jsonName )
        .withSubtype(TriggerEvent.TempoUpdateEvent::class.java, TriggerEvent.Type.TEMPO_UPDATE.jsonName )
        .withSubtype(TriggerEvent.TempoStopEvent::class.java, TriggerEvent.Type.TEMPO_STOP.jsonName )
        .withSubtype(TriggerEvent.SdkInitEvent::class.java, TriggerEvent.Type.SDK_INIT.jsonName )
        .withSubtype(TriggerEvent.SdkResetEvent::class.java, TriggerEvent.Type.SDK_RESET.jsonName )
        .withSubtype(TriggerEvent.GeoTriggerStartEvent::class.java, TriggerEvent.Type.GEO_TRIGGER_START.jsonName )
        .withSubtype(TriggerEvent.GeoTriggerStopEvent::class.java, TriggerEvent.Type.GEO_TRIGGER_STOP.jsonName )

    val geometryFactory: PolymorphicJsonAdapterFactory<Geometry> = PolymorphicJsonAdapterFactory
        .of(Geometry::class.java, "geometryType")
        .withSubtype(Point::class.java, GeometryType.POINT.typeName)
        .withSubtype(Circle::class.java, GeometryType.CIRCLE.typeName)
        .withSubtype(BoundingBox::class.java, GeometryType.BOUNDING_BOX.typeName)
        .withSubtype(Polygon::class.java, GeometryType.POLYGON.typeName)
        .withSubtype(LineString::class.java, GeometryType.LINE_STRING.typeName)

    /**
     * Only these two action kinds are registered, so any other TypedAction subclass can be neither
     * read nor written.
     */
    val actionFactory: PolymorphicJsonAdapterFactory<TypedAction> = PolymorphicJsonAdapterFactory
        .of(TypedAction::class.java, "actionType")
        .withSubtype(ZoneCheckInOutAction::class.java, TypedAction.ActionType.ZONE_CHECK_IN_OUT_ACTION.jsonName)
        .withSubtype(ApplicationNotificationAction::class.java, TypedAction.ActionType.APPLICATION_NOTIFICATION.jsonName)

    /**
     * FenceFilter comes from a different package than the other seven filter kinds, but it shares
     * the same "filterType" label field.
     */
    val filterFactory: PolymorphicJsonAdapterFactory<Filter> = PolymorphicJsonAdapterFactory
        .of(Filter::class.java, "filterType")
        .withSubtype(FenceFilter::class.java, Filter.FilterType.FENCE.jsonName)
        .withSubtype(SequenceFilter::class.java, Filter.FilterType.SEQUENCE.jsonName)
        .withSubtype(PercentageCrossedFilter::class.java, Filter.FilterType.PERCENTAGE_CROSSED.jsonName)
        .withSubtype(CalendarDateRangeFilter::class.java, Filter.FilterType.CALENDER_DATE_RANGE.jsonName)
        .withSubtype(TimeOfDayRangeFilter::class.java, Filter.FilterType.TIME_OF_DAY_RANGE.jsonName)
        .withSubtype(SpeedFilter::class.java, Filter.FilterType.SPEED.jsonName)
        .withSubtype(BearingFilter::class.java, Filter.FilterType.BEARING.jsonName)
        .withSubtype(CompositeFilter::class.java, Filter.FilterType.COMPOSITE.jsonName)

    /**
     * No type is declared here, so it is inferred as
     * PolymorphicJsonAdapterFactory<ISpatialObject>. Fence is the only registered subtype.
     */
    val spatialObjectFactory =  PolymorphicJsonAdapterFactory
        .of(ISpatialObject::class.java, "objectType")
        .withSubtype(Fence::class.java, ObjectType.FENCE.obName)

    /**
     * A map keyed by [Filter] (a crossing filter's crossed fences) cannot be a JSON object, whose
     * names are strings: it is written as an array of {"filter", "value"} entries and read back
     * from one, in order.
     */
    val filterKeyedMapFactory = JsonAdapter.Factory { type, annotations, moshi ->
        if (annotations.isNotEmpty() || type !is ParameterizedType || Types.getRawType(type) != Map::class.java ||
            Types.getRawType(type.actualTypeArguments[0]) != Filter::class.java) return@Factory null
        // Only an unannotated Map whose key's raw type is Filter gets this far; for any other type
        // the factory returned null, so Moshi tries later factories. The key adapter comes from
        // the requesting Moshi, so with MoshiProvider's setup it goes through filterFactory.
        val filterAdapter = moshi.adapter(Filter::class.java)
        // The value adapter follows the map's second type argument, for example Boolean for
        // Map<Filter, Boolean>. It is typed Any? so one adapter object can serve any value type.
        val valueAdapter = moshi.adapter<Any?>(type.actualTypeArguments[1])
        // Built once per adapter, so selectName matches the names by index: 0 for "filter" and 1
        // for "value".
        val names = JsonReader.Options.of("filter", "value")
        // nullSafe() reads a JSON null as a null map and writes null for a null map, so the
        // methods below only handle non-null maps.
        object : JsonAdapter<Map<Filter, Any?>>() {
            override fun fromJson(reader: JsonReader): Map<Filter, Any?> {
                // LinkedHashMap keeps entries in array order. When two entries hold equal filters,
                // the later value replaces the earlier one.
                val map = LinkedHashMap<Filter, Any?>()
                reader.beginArray()
                while (reader.hasNext()) {
                    // These are reset for each entry, so the two names may come in either order,
                    // and an entry without "value" stores null.
                    var filter: Filter? = null
                    var value: Any? = null
                    reader.beginObject()
                    while (reader.hasNext()) {
                        // An unknown name returns -1 without being consumed, so the name is
                        // skipped together with its value.
                        when (reader.selectName(names)) {
                            0 -> filter = filterAdapter.fromJson(reader)
                            1 -> value = valueAdapter.fromJson(reader)
                            else -> { reader.skipName(); reader.skipValue() }
                        }
                    }
                    reader.endObject()
                    // An entry without a filter fails and reports the JSON path. For example,
                    // [{"value": 1}] stops at the first element rather than storing a null key.
                    map[filter ?: throw com.squareup.moshi.JsonDataException("No filter at ${reader.path}")] = value
                }
                reader.endArray()
                return map
            }

            override fun toJson(writer: JsonWriter, value: Map<Filter, Any?>?) {
                writer.beginArray()
                // Entries are written in the map's iteration order as {"filter": ..., "value":
                // ...}, which is the shape fromJson reads back.
                value!!.forEach { (filter, entry) ->
                    writer.beginObject().name("filter")
                    filterAdapter.toJson(writer, filter)
                    writer.name("value")
                    valueAdapter.toJson(writer, entry)
                    writer.endObject()
                }
                writer.endArray()
            }
        }.nullSafe()
    }
}
