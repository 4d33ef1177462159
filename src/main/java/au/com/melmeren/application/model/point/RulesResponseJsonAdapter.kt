/*
 * Converts RulesResponse to and from a JSON object with the keys "rulesSet" and "version". Each
 * value goes through the RuleSet or Version adapter obtained from the Moshi instance at
 * construction. Reading accepts the keys in any order and skips keys it does not know; writing
 * emits both keys in a fixed order.
 */
package au.com.melmeren.application.model.point

import au.com.melmeren.ruleEngine.model.rule.RuleSet
import au.com.melmeren.util.Version
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class RulesResponseJsonAdapter(moshi: Moshi) : JsonAdapter<RulesResponse>() {
    /**
     * The position of each name is the index selectName returns, so 0 must stay rulesSet and 1
     * version to match the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("rulesSet", "version")

    private val ruleSetAdapter: JsonAdapter<RuleSet> =
            moshi.adapter<RuleSet>(RuleSet::class.java, emptySet(), "rulesSet")

    private val versionAdapter: JsonAdapter<Version> =
            moshi.adapter<Version>(Version::class.java, emptySet(), "version")

    override fun fromJson(reader: JsonReader): RulesResponse {
        var rulesSet: RuleSet? = null
        var version: Version? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> rulesSet = ruleSetAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("rulesSet", "rulesSet", reader)
                1 -> version = versionAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("version", "version", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Neither field has a default, so an object lacking either key, such as one holding only
        // "version", fails here with a missing-property exception instead of yielding a partial
        // response.
        return RulesResponse(
                rulesSet = rulesSet ?: throw Util.missingProperty("rulesSet", "rulesSet", reader),
                version = version ?: throw Util.missingProperty("version", "version", reader))
    }

    override fun toJson(writer: JsonWriter, value_: RulesResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("rulesSet")
        ruleSetAdapter.toJson(writer, value_.rulesSet)
        writer.name("version")
        versionAdapter.toJson(writer, value_.version)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(RulesResponse)"
}
