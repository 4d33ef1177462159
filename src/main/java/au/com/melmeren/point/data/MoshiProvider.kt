package au.com.melmeren.point.data

import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.Date

object MoshiProvider {
    /**
     * Moshi tries adapters in the order added, so the reflective KotlinJsonAdapterFactory comes
     * last and only handles types that no earlier factory or adapter claims. Kotlin callers read
     * it as the property; the getter takes another JVM name so that getMoshi() can stand beside it.
     */
    @get:JvmName("sharedMoshi")
    val moshi: Moshi = Moshi.Builder()
        .add(AdapterFactories.eventFactory)
        .add(AdapterFactories.geometryFactory)
        .add(AdapterFactories.filterFactory)
        .add(AdapterFactories.actionFactory)
        .add(AdapterFactories.spatialObjectFactory)
        .add(AdapterFactories.filterKeyedMapFactory)
        .add(InstantAdapter)
        .add(StopReasonAdapter)
        .add(UuidAdapter)
        .add(UrlAdapter)
        .add(FilterHashSetMoshiAdapter)
        .add(Date::class.java, Rfc3339DateJsonAdapter())
        .add(KotlinJsonAdapterFactory())
        .build()

    /**
     * Every caller shares this one Moshi instance, built once when the object is first used.
     */
    fun getMoshi(): Moshi {
        return moshi
    }
}
