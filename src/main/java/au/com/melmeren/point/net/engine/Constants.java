/*
 * Holds one string key, set once in a static initializer and returned by getKey.
 */
package au.com.melmeren.point.net.engine;

public abstract class Constants {
    public static final String getKey() {

        return key;
    }

    private static final String key;

    static {
        key = "q";
    }
}
