/*
 * Reads and writes TimeOfDayRange as a JSON object of "start" and "interval", passing the two
 * values through adapters that the constructor looks up from Moshi. When "interval" is absent,
 * fromJson leaves a mask bit set and calls Kotlin's default-arguments constructor, which is found
 * once by reflection and cached. The default of 0.0 then applies, so the range holds a single
 * time. A missing or null "start" always throws.
 */
package au.com.melmeren.schedule.model.range

import au.com.melmeren.schedule.model.value.TimeOfDay
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi JSON adapter for [TimeOfDayRange]
 */
class TimeOfDayRangeJsonAdapter : JsonAdapter<TimeOfDayRange> { constructor(moshi: Moshi) {
        // Indices 0 and 1 select the "start" and "interval" branches in fromJson; any other name
        // gives -1 and is skipped along with its value.
        this.options = JsonReader.Options.of("start", "interval")
        this.startAdapter = moshi.adapter<TimeOfDay>(TimeOfDay::class.java, emptySet(), "start")
        this.intervalAdapter = moshi.adapter<Double>(Double::class.javaPrimitiveType, emptySet(), "interval")
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(TimeOfDayRange)"
    }

    private val options: JsonReader.Options

    private val startAdapter: JsonAdapter<TimeOfDay>

    private val intervalAdapter: JsonAdapter<Double>

    /**
     * Marked volatile so a cached constructor becomes visible to other threads; first calls made
     * at the same time just repeat the lookup.
     */
    @Volatile
    private var constructorCache: Constructor<TimeOfDayRange>? = null

    override fun fromJson(reader: JsonReader): TimeOfDayRange? {
        var start: TimeOfDay? = null
        // This is a placeholder: in the default branch it is passed but ignored, because the
        // interval bit stays set.
        var interval: Double? = 0.0

        // -1 sets every bit, and only bit 1 (interval) is cleared when that key is read, so mask0
        // ends as either -1 or -3.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    start = startAdapter.fromJson(reader)
                    if (start == null) {
                        throw Util.unexpectedNull("start", "start", reader)
                    }
                }
                1 -> {
                    interval = intervalAdapter.fromJson(reader)
                    if (interval == null) {
                        throw Util.unexpectedNull("interval", "interval", reader)
                    }
                    // Clear the interval's default bit: it was given explicitly
                    mask0 = mask0 and 0x00000002.inv()
                }
            }
        }
        reader.endObject()
        // -1 with bit 2 cleared gives -3, so this branch means "interval" was present and the
        // plain constructor is enough.
        if (mask0 == -0x00000003) {
            return TimeOfDayRange(
                    start = start ?: throw Util.missingProperty("start", "start", reader),
                    interval = interval!!
            )
        } else {
            // The interval is missing, so use the synthetic constructor that applies its default value
            var localConstructor: Constructor<TimeOfDayRange>? = this.constructorCache
            if (localConstructor == null) {
                // The signature is start, interval as a primitive double, the int mask and the
                // marker class.
                localConstructor = TimeOfDayRange::class.java.getDeclaredConstructor(TimeOfDay::class.java, Double::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorCache = localConstructor
            }
            return localConstructor.newInstance(
                    start ?: throw Util.missingProperty("start", "start", reader),
                    interval,
                    mask0,
                    /*DefaultConstructorMarker*/ null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: TimeOfDayRange?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // start is written before interval; end is not written because the constructor derives it
        // from these two.
        writer.beginObject()
        writer.name("start")
        startAdapter.toJson(writer, value_.start)
        writer.name("interval")
        intervalAdapter.toJson(writer, value_.interval)
        writer.endObject()
    }
}
