/*
 * Converts DateRange to and from a JSON object with "start" and "interval" keys, using a Date
 * adapter and a primitive double adapter taken from Moshi. Both keys are required when reading,
 * because the class declares no defaults; the constructor then works out the private end again.
 */
package au.com.melmeren.schedule.model.range

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

/**
 * Moshi JSON adapter for [DateRange]
 */
class DateRangeJsonAdapter : JsonAdapter<DateRange> { constructor(moshi: Moshi) {
        this.options = JsonReader.Options.of("start", "interval")
        this.startAdapter = moshi.adapter<Date>(Date::class.java, emptySet(), "start")
        this.intervalAdapter = moshi.adapter<Double>(Double::class.javaPrimitiveType, emptySet(), "interval")
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(DateRange)"
    }

    private val options: JsonReader.Options

    private val startAdapter: JsonAdapter<Date>

    private val intervalAdapter: JsonAdapter<Double>

    override fun fromJson(reader: JsonReader): DateRange? {
        var start: Date? = null
        var interval: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives 0 for "start", 1 for "interval" and -1 for any other key, whose
            // name and value are skipped; a repeated key overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    start = startAdapter.fromJson(reader)
                    // An explicit JSON null is rejected here, while an absent key is caught after
                    // the loop by missingProperty.
                    if (start == null) {
                        throw Util.unexpectedNull("start", "start", reader)
                    }
                }
                1 -> {
                    interval = intervalAdapter.fromJson(reader)
                    if (interval == null) {
                        throw Util.unexpectedNull("interval", "interval", reader)
                    }
                }
            }
        }
        reader.endObject()
        // No bit mask or reflection is needed, because both values must be present, so the
        // ordinary constructor is called directly.
        return DateRange(
                start = start ?: throw Util.missingProperty("start", "start", reader),
                interval = interval ?: throw Util.missingProperty("interval", "interval", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: DateRange?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Only start and interval are written, so the end field never appears in the JSON.
        writer.beginObject()
        writer.name("start")
        startAdapter.toJson(writer, value_.start)
        writer.name("interval")
        intervalAdapter.toJson(writer, value_.interval)
        writer.endObject()
    }
}
