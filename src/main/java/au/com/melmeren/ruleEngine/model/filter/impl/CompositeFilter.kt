package au.com.melmeren.ruleEngine.model.filter.impl

import android.content.Context

import au.com.melmeren.point.net.engine.lufilter.FilteredLocation
import au.com.melmeren.ruleEngine.model.filter.Filter

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CompositeFilter(
    val operator: Operator = Operator.AND,
    override val name: String = "",
    override val description: String = "",
    var filters : MutableList<Filter> = ArrayList()
): Filter(name, filterType = Filter.FilterType.COMPOSITE.jsonName) {

    enum class Operator{
        /** Performs an AND operation of all referenced filters  */
        AND,
        /** Performs an OR operation of all referenced filters  */
        OR,
        /** Performs an XOR operation of all referenced filters  */
        XOR,
        /** Performs an NOT AND operation of all referenced filters  */
        NAND,
        /** Performs an NOR operation of all referenced filters  */
        NOR
    }

    /**
     * andSeen means some child returned true, and orSeen means some child returned false. Children
     * are evaluated in list order, and later ones are skipped once the result is known.
     */
    override fun evaluateInternal(context: Context?, location: FilteredLocation): Boolean {
        var orSeen = false
        var andSeen = false

        for(filter in filters) {
            if(filter.evaluate(context, location)) andSeen = true
            else orSeen = true
            when(operator) {
                Operator.AND -> if(orSeen) return false
                Operator.OR -> if(andSeen) return true
                // XOR here is true whenever the results differ, not on odd parity, so true, true,
                // false matches.
                Operator.XOR -> if(orSeen && andSeen) return true
                Operator.NAND -> if(orSeen) return true
                Operator.NOR -> if(andSeen) return false
            }
        }
        // This is reached only when no early return fired. An empty list gives true for AND and
        // NOR, and false for the rest.
        when(operator) {
            Operator.AND, Operator.NOR -> return true
            Operator.OR, Operator.XOR, Operator.NAND -> return false
        }
    }
}
