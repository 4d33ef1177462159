/*
 * CalendarDateJsonAdapter turns a JSON object with integer day, month and year members into a
 * CalendarDate, and writes one back out in that member order. fromJson accepts members in any
 * order, skips unknown names, rejects nulls and records in a bit mask which members appeared. When
 * all three appear it calls the primary constructor. Otherwise it passes the mask to
 * CalendarDate's defaults constructor, so absent members take the declared defaults. That
 * reflective constructor is looked up once and cached for later calls.
 */
package au.com.melmeren.schedule.model.value

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class CalendarDateJsonAdapter(moshi: Moshi) : JsonAdapter<CalendarDate>() {

    /**
     * Volatile so other threads see the cached constructor once it is set; a race only repeats the
     * lookup.
     */
    @Volatile
    private var constructorRef: Constructor<CalendarDate>? = null

    /**
     * selectName returns 0 for day, 1 for month, 2 for year, or -1 for any other name.
     */
    private val options = JsonReader.Options.of("day", "month", "year")

    /**
     * All three members are Int, so one adapter serves them all.
     */
    private val p0IntAdapter = moshi.adapter<Int>(Int::class.javaPrimitiveType!!, emptySet(), "day")

    override fun fromJson(reader: JsonReader): CalendarDate {
        var day: Int = 0
        var month: Int = 0
        var year: Int = 0
        // Each cleared bit marks a field that was present in the JSON
        var mask0 = -1

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null raises an error naming the member instead of falling back to a
                    // default.
                    day = this.p0IntAdapter.fromJson(reader) ?: throw Util.unexpectedNull("day", "day", reader)
                    mask0 = mask0 and (1.inv())
                }
                1 -> {
                    month = this.p0IntAdapter.fromJson(reader) ?: throw Util.unexpectedNull("month", "month", reader)
                    mask0 = mask0 and (2.inv())
                }
                2 -> {
                    year = this.p0IntAdapter.fromJson(reader) ?: throw Util.unexpectedNull("year", "year", reader)
                    mask0 = mask0 and (4.inv())
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // Clearing bits 1, 2 and 4 from -1 leaves -8 only when every member was read; with month
        // absent the mask is -1 and ~1 and ~4, which is -6, so the else branch runs.
        return if (mask0 == -8) {
            CalendarDate(
                day = day,
                month = month,
                year = year
            )
        } else {
            // Missing fields: use the synthetic constructor that applies the defaults
            val localConstructor: Constructor<CalendarDate> = this.constructorRef
                ?: CalendarDate::class.java.getDeclaredConstructor(Int::class.java, Int::class.java, Int::class.java,
                    Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The mask's still-set bits tell the constructor which parameters to replace with
            // defaults; the final null fills the marker parameter.
            localConstructor.newInstance(
                day,
                month,
                year,
                mask0,
                null
            )
        }
    }

    /**
     * A null value throws here, so nullable fields need the nullSafe wrapper.
     */
    override fun toJson(writer: JsonWriter, value_: CalendarDate?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()

        writer.name("day")
        this.p0IntAdapter.toJson(writer, value_.day)

        writer.name("month")
        this.p0IntAdapter.toJson(writer, value_.month)

        writer.name("year")
        this.p0IntAdapter.toJson(writer, value_.year)

        writer.endObject()
    }

    override fun toString(): String {
        // 34 is the exact length of the result: 20 for the prefix, 1 for each parenthesis, 12 for
        // the type name.
        val sb : StringBuilder = StringBuilder(34)
        sb.append("GeneratedJsonAdapter").append('(').append("CalendarDate").append(')')

        return sb.toString()
    }
}
