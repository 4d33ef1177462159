/*
 * TimeOfDayJsonAdapter reads a JSON object with integer hour, minute and seconds members into a
 * TimeOfDay and writes one back out in that member order. fromJson accepts members in any order,
 * skips unknown names, rejects nulls and tracks in a bit mask which members appeared. A complete
 * object goes to the primary constructor. A partial one goes through the cached reflective
 * defaults constructor, so absent members become 0. Both paths run TimeOfDay's constructor, so an
 * hour of 25 in JSON reads back as 1.
 */
package au.com.melmeren.schedule.model.value

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class TimeOfDayJsonAdapter(moshi: Moshi) : JsonAdapter<TimeOfDay>() {

    /**
     * Volatile so the cached constructor is visible across threads; a race only repeats the
     * lookup.
     */
    @Volatile
    private var constructorRef: Constructor<TimeOfDay>? = null

    /**
     * Indexes returned by selectName follow this order: 0 hour, 1 minute, 2 seconds, -1 otherwise.
     */
    private val options = JsonReader.Options.of("hour", "minute", "seconds")

    /**
     * All three members are Int, so one adapter serves them all.
     */
    private val p0IntAdapter = moshi.adapter<Int>(Int::class.javaPrimitiveType!!, emptySet(), "hour")

    override fun fromJson(reader: JsonReader): TimeOfDay {
        var hour: Int = 0
        var minute: Int = 0
        var seconds: Int = 0
        // Each cleared bit marks a field that was present in the JSON
        var mask0 = -1

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null raises an error naming the member instead of using the default
                    // 0.
                    hour = this.p0IntAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hour", "hour", reader)
                    mask0 = mask0 and (1.inv())
                }
                1 -> {
                    minute = this.p0IntAdapter.fromJson(reader) ?: throw Util.unexpectedNull("minute", "minute", reader)
                    mask0 = mask0 and (2.inv())
                }
                2 -> {
                    seconds = this.p0IntAdapter.fromJson(reader) ?: throw Util.unexpectedNull("seconds", "seconds",
                        reader)
                    mask0 = mask0 and (4.inv())
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // All three members clear bits 1, 2 and 4, giving -8; with only hour present the mask is
        // -2, so the else branch runs.
        return if (mask0 == -8) {
            TimeOfDay(
                hour = hour,
                minute = minute,
                seconds = seconds
            )
        } else {
            // Missing fields: use the synthetic constructor that applies the defaults
            val localConstructor: Constructor<TimeOfDay> = this.constructorRef
                ?: TimeOfDay::class.java.getDeclaredConstructor(Int::class.java, Int::class.java, Int::class.java,
                    Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The mask's still-set bits mark which parameters the constructor replaces with
            // defaults; the null fills the marker parameter.
            localConstructor.newInstance(
                hour,
                minute,
                seconds,
                mask0,
                null
            )
        }
    }

    /**
     * A null value throws here, so nullable fields need the nullSafe wrapper.
     */
    override fun toJson(writer: JsonWriter, value_: TimeOfDay?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()

        writer.name("hour")
        this.p0IntAdapter.toJson(writer, value_.hour)

        writer.name("minute")
        this.p0IntAdapter.toJson(writer, value_.minute)

        writer.name("seconds")
        this.p0IntAdapter.toJson(writer, value_.seconds)

        writer.endObject()
    }

    override fun toString(): String {
        // 31 is the exact length of the result: 20 for the prefix, 1 for each parenthesis, 9 for
        // the type name.
        val sb : StringBuilder = StringBuilder(31)
        sb.append("GeneratedJsonAdapter").append('(').append("TimeOfDay").append(')')

        return sb.toString()
    }
}
