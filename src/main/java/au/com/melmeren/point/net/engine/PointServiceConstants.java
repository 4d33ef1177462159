/*
 * Fixed SDK settings, plus a device model string that is computed once when the class loads.
 */
package au.com.melmeren.point.net.engine;

import android.os.Build;

public final class PointServiceConstants {
    public static final int DEFAULT_FG_NOTIFICATION_ID = 10001;
    public static final boolean MOTION_TRACK_ENABLED = true;
    public static final String PLATFORM = "Android";
    public static final boolean USE_SAFE_TOGGLE_DISTANCE = true;
    public static final boolean USE_STARVATION_CONTROL = true;
    public static final boolean USE_TLS12_SOCKET_FACTORY = true;
    /**
     * Set in the static block. The prefix check is case-sensitive: with manufacturer "Maker",
     * model "Maker X1" stays as it is, while "X1" becomes "Maker X1".
     */
    public static final String DEVICE_MODEL;

    static {
        // Prefix the model with the manufacturer unless it already starts with it
        DEVICE_MODEL = (Build.MODEL.startsWith(Build.MANUFACTURER) ? Build.MODEL : new StringBuilder().append(Build.MANUFACTURER).append(' ').append(Build.MODEL).toString());
    }
}
