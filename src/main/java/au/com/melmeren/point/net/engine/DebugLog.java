/*
 * Logs SDK messages to logcat under the "SessionLog" tag and, when asked, appends them as CSV rows
 * to a file under the app's external files directory. Nothing is logged unless the remote config
 * enables application logging and the named test class is absent. A single static writer is opened
 * on the first file write and reused until closeLogFiles releases it, so the file name chosen at
 * open time holds for every later row. Writing and closing synchronize on the class so the shared
 * stream is never used by two threads at once.
 */
package au.com.melmeren.point.net.engine;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

abstract class DebugLog {

    private static OutputStreamWriter outputWriter;
    private static FileOutputStream outputStream;

    /**
     * A new formatter is built on each call because SimpleDateFormat instances are not
     * thread-safe.
     */
    private static String formatTimestamp(long timestamp) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
        return simpleDateFormat.format(new Date(timestamp)).toString().trim();
    }

    public static void log(String logMessage, Context context, boolean writeOutput, boolean writeToFile) {
        logWithTimestamp(logMessage, System.currentTimeMillis(), context, writeOutput, writeToFile);
    }

    /**
     * Test mode is detected only by whether that test class can be loaded.
     */
    public static boolean isTestMode() {
        try {
            Class.forName("au.com.melmeren.point.net.engine.EvaluationEngineCheckInFencesTest");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    synchronized public static void logWithTimestamp(String logMessage, long timestamp, Context context, boolean writeOutput, boolean writeToFile) {
        // Reading the config goes through ControlEngine.getInstance, which creates the
        // ControlEngine singleton if none exists yet.
        if (ControlEngine.getInstance(context).getRemoteConfig().getApplicationLoggingEnabled() && !isTestMode()) {
            Log.i("SessionLog", logMessage);

            if (!writeToFile) {
                return;
            }

            String dateString = formatTimestamp(timestamp);
            // Each row becomes "formatted time,epoch millis,message" ending in exactly one
            // newline.
            String message = !logMessage.endsWith("\n") ? logMessage.concat("\n") : logMessage;
            String line = dateString + "," + timestamp + "," + message;

            // Log directory under the app's external files directory.
            File pictures = new File(context.getExternalFilesDir(null) + "/bluelogs");
            if (!pictures.exists()) {
                pictures.mkdir();
            }

            String logNameFile = buildLogFileName(context);

            try {

                File logFile = null;
                // The file is opened only when no writer exists. A later call whose minute-stamped
                // name differs still appends to the already open file.
                if (outputWriter == null) {
                    logFile = new File(pictures, logNameFile);
                    if (!logFile.exists()) {
                        logFile.createNewFile();
                    }
                    outputStream = new FileOutputStream(logFile, true);
                    outputWriter = new OutputStreamWriter(outputStream);
                }

                if (outputWriter != null) {
                    outputWriter.append(line);
                    outputWriter.flush();
                }
            } catch (Exception e) {
            }
        }
    }

    synchronized public static void closeLogFiles() {
        try {
            if (outputWriter != null) {
                outputWriter.close();
                outputWriter = null;
            }
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Built from the current minute, the install reference and the device model with spaces
     * removed (for example "Pixel 4" becomes "Pixel4"), then the fixed "SDKLog.csv" suffix.
     */
    private static String buildLogFileName(Context context) {
        String regex = "yyyyMMdd'_'HHmm";
        SimpleDateFormat dateFormat = new SimpleDateFormat(regex, Locale.ENGLISH);
        String deviceModel = Build.MODEL.replace(" ", "");

        return dateFormat.format(new Date()) + "_" + ServiceManager.getInstance(context).getInstallRef() + "_" + deviceModel + "_" + "SDKLog.csv";
    }
}
