package au.com.melmeren.point.data

import au.com.melmeren.ruleEngine.model.filter.Filter
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

object FilterLinkedHashSetMoshiAdapter {
    @FromJson
    fun arrayListFromJson(list: List<Filter>): HashSet<Filter> {
        // Duplicates by Filter equality collapse into one element, and the list order is kept.
        return LinkedHashSet(list)
    }

    @ToJson
    fun hashSetToJson(list: HashSet<Filter>): List<Filter> {
        return list.toList()
    }
}
