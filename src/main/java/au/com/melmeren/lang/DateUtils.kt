package au.com.melmeren.lang

import java.util.Date

/**
 * Date helpers.
 */
object DateUtils {
    /**
     * Orders two dates by their instant: negative, zero or positive as [first] is before, at or
     * after [second].
     */
    @JvmStatic
    fun compare(first: Date, second: Date): Int = first.compareTo(second)
}
