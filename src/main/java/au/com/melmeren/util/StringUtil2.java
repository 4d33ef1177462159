package au.com.melmeren.util;

/**
 * String helpers.
 */
public final class StringUtil2 {
    private StringUtil2() { }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
