package au.com.melmeren.application.model.filter.impl

import android.content.Context

import au.com.melmeren.application.model.geo.Fence
import au.com.melmeren.model.geo.ISpatialObject
import au.com.melmeren.point.net.engine.lufilter.FilteredLocation
import au.com.melmeren.ruleEngine.model.filter.Filter
import au.com.melmeren.ruleEngine.model.filter.ProviderFilter
import au.com.melmeren.ruleEngine.model.filter.SpatialFilter
import au.com.melmeren.util.id.IdGenerator

import com.squareup.moshi.JsonClass

import java.io.Serializable

import kotlin.jvm.JvmOverloads

/**
 * Implements a RuleFilter which evaluates to true when the given criterion contains its Fence.
 *
 * @param fence Fence to be evaluated against
 * @param name Name of the Filter
 * @param id Unique identifier of the Filter
 * @param filterType Type of the Filter
 * @param criterionProviderKey Type of criterion required by this RuleFilter
 * @property fences Contains all evaluated Fences in this Filter
 * @property spatialObject ISpatialObject of this Filter, by default its Fence
 */
@JsonClass(generateAdapter = true)
data class FenceFilter @JvmOverloads constructor(
    val fence: Fence,
    override val name: String,
    override val id: String = IdGenerator().generate(),
    override val filterType: String = Filter.FilterType.FENCE.jsonName,
    override val criterionProviderKey: String = "Fences",
    var fences: Set<Fence> = hashSetOf(fence),
    override val spatialObject: ISpatialObject = fence
) : ProviderFilter<Set<Fence>>(id, name, filterType, criterionProviderKey), SpatialFilter, Comparable<Filter>, Serializable {

    /**
     * Only FenceFilters can be ordered, by their fence id. Comparing with any other Filter type
     * throws.
     */
    override fun compareTo(other: Filter): Int {
        if (other is FenceFilter) {
            return fence.id.compareTo(other.fence.id)
        }
        throw NotImplementedError("Other Filter type not supported")
    }

    /**
     * True when any criterion fence equals this filter's fence. An empty criterion set always
     * gives false.
     */
    override fun evaluateInternal(c: Context?, criterion: Set<Fence>, location: FilteredLocation): Boolean{
        criterion.forEach { fence ->
            if(fence == this.fence) return true
        }
        return false
    }


}
