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
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory

object AdapterFactories {
    /**
     * Each factory reads the named label key from the JSON object to choose the subtype and writes
     * the same key on toJson. No default is set, so an unknown or missing label throws
     * JsonDataException. Serializing a subclass that is not registered throws
     * IllegalArgumentException.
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

    val actionFactory: PolymorphicJsonAdapterFactory<TypedAction> = PolymorphicJsonAdapterFactory
        .of(TypedAction::class.java, "actionType")
        .withSubtype(ZoneCheckInOutAction::class.java, TypedAction.ActionType.ZONE_CHECK_IN_OUT_ACTION.jsonName)
        .withSubtype(ApplicationNotificationAction::class.java, TypedAction.ActionType.APPLICATION_NOTIFICATION.jsonName)

    /**
     * CompositeFilter is registered here as well, so its nested filters resolve through this same
     * factory when the Moshi built from it is used.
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
     * Fence is the only ISpatialObject subtype this factory reads or writes.
     */
    val spatialObjectFactory =  PolymorphicJsonAdapterFactory
        .of(ISpatialObject::class.java, "objectType")
        .withSubtype(Fence::class.java, ObjectType.FENCE.obName)
}
