package au.com.melmeren.point.net.engine;

public interface SdkLogger {
    void log(String logMessage, boolean fullLog, boolean fileLog);

    /** Logs with both defaults, fullLog and fileLog, set to true. */
    default void log(String logMessage) {
        logWithDefaults(this, logMessage);
    }

    /** The log call with both defaults, through the defaults bridge below (i=6 sets both). */
    static void logWithDefaults(SdkLogger sdkLogger, String logMessage) {
        SdkLoggerDefaults.logWithDefaults(sdkLogger, logMessage, false, false, 6, null);
    }

    @SuppressWarnings("SpellCheckingInspection")
    abstract class SdkLoggerDefaults {
        /**
         * Bit 2 of i forces fullLog to true and bit 4 forces fileLog, so i=6 sets both. A non-null
         * obj throws.
         */
        public static void logWithDefaults(SdkLogger sdkLogger, String str, boolean z, boolean z2, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: log");
            } else {
                if ((i & 2) != 0) {
                    z = true;
                }
                if ((i & 4) != 0) {
                    z2 = true;
                }
                sdkLogger.log(str, z, z2);
            }
        }
    }
}
