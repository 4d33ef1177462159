/*
 * Static null-or-empty string test; the class can't be instantiated.
 */
package au.com.melmeren.util;

/**
 * String helpers.
 */
public final class StringUtil {
    private StringUtil() { }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
