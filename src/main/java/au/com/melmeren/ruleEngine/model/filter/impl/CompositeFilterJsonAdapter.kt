/*
 * Converts CompositeFilter objects to and from JSON objects with the keys operator, name,
 * description, filters and lastEvaluation. Each value is handed to a type adapter taken from the
 * Moshi instance at construction. fromJson reads keys in any order and records in a bit mask which
 * of the four constructor arguments were present. It then either calls the constructor directly or
 * calls a looked-up constructor that fills the missing arguments with their defaults, and applies
 * lastEvaluation afterwards as a property. toJson writes all five keys in a fixed order.
 */
package au.com.melmeren.ruleEngine.model.filter.impl

import au.com.melmeren.ruleEngine.model.filter.Filter
import au.com.melmeren.ruleEngine.model.filter.impl.CompositeFilter.Operator
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CompositeFilterJsonAdapter(moshi: Moshi) : JsonAdapter<CompositeFilter>() {
    /**
     * The order of this list fixes the indexes selectName returns in fromJson, from 0 for operator
     * to 4 for lastEvaluation. Reordering it without changing the when branches would route values
     * to the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "operator", "name", "description", "filters", "lastEvaluation"
    )

    private val operatorAdapter: JsonAdapter<Operator> = moshi.adapter(Operator::class.java, emptySet(), "operator")

    /**
     * One string adapter serves both name and description; the last argument only labels it.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "name")

    private val filtersAdapter: JsonAdapter<List<Filter>> = moshi.adapter(Types.newParameterizedType(List::class.java,
            Filter::class.java), emptySet(), "filters")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
            "lastEvaluation")

    /**
     * Defaults constructor, looked up on the first read that lacks a defaulted argument and reused
     * after that; volatile so a reference stored by one thread is seen by others.
     */
    @Volatile
    private var constructorRef: Constructor<CompositeFilter>? = null

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter").append("(").append("CompositeFilter").append(")")
    }

    override fun fromJson(reader: JsonReader): CompositeFilter {
        var operator: Operator? = null

        var name: String? = null

        var description: String? = null

        var filters: List<Filter>? = null

        var lastEvaluation: kotlin.Boolean? = null
        // Bits 0 to 3 stand for operator, name, description and filters, in declaration order. A
        // bit stays set while its value is missing, which tells the defaults constructor to
        // substitute that parameter's default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A known key given an explicit JSON null throws instead of falling back to a default,
            // because every branch rejects a null result.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    operator = operatorAdapter.fromJson(reader) ?: throw Util.unexpectedNull("operator_", "operator",
                            reader)

                    mask0 = mask0 and 0x0000001.inv()
                }

                1 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)

                    mask0 = mask0 and 0x0000002.inv()
                }

                2 -> {
                    description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description",
                            "description", reader)

                    mask0 = mask0 and 0x0000004.inv()
                }

                3 -> {
                    filters = filtersAdapter.fromJson(reader) ?: throw Util.unexpectedNull("filters", "filters",
                            reader)

                    mask0 = mask0 and 0x0000008.inv()
                }

                // lastEvaluation has no mask bit because it is not a constructor parameter; it is
                // copied onto the result once the object exists.
                4 -> {
                    lastEvaluation = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastEvaluation",
                            "lastEvaluation", reader)
                }
            }
        }
        reader.endObject()
        val result: CompositeFilter
        // -1 with bits 0 to 3 cleared is -16, so the direct call happens only when all four keys
        // were read. Example: a document with only operator and filters leaves mask0 = -1 & ~1 &
        // ~8 = -10, which takes the reflective path with name and description defaulted.
        if (mask0 == -16) {
            // All parameters with defaults are set, invoke the constructor directly
            result = CompositeFilter(
                    operator = operator as Operator,
                    name = name as String,
                    description = description as String,
                    filters = filters as MutableList<Filter>
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<CompositeFilter> = this.constructorRef ?:
                    CompositeFilter::class.java.getDeclaredConstructor(
                    Operator::class.java,
                    kotlin.String::class.java,
                    kotlin.String::class.java,
                    List::class.java,
                    kotlin.Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            // The mask picks which arguments are replaced by defaults, and the trailing null fills
            // the marker parameter that sets this constructor apart from the public one.
            result = localConstructor.newInstance(
                    operator,
                    name,
                    description,
                    filters,
                    mask0,
                    null
            )
        }
        // An absent lastEvaluation keeps whatever value the constructed instance already holds.
        result.lastEvaluation = lastEvaluation ?: result.lastEvaluation
        return result
    }

    /**
     * Every key is always written, in the same order as options, so fromJson can read the output
     * back.
     */
    override fun toJson(writer: JsonWriter, value_: CompositeFilter?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("operator")
        operatorAdapter.toJson(writer, value_.operator)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("description")
        stringAdapter.toJson(writer, value_.description)
        writer.name("filters")
        filtersAdapter.toJson(writer, value_.filters)
        writer.name("lastEvaluation")
        booleanAdapter.toJson(writer, value_.lastEvaluation)
        writer.endObject()
    }
}
