/*
 * Static helpers that build platform values: ICU hour-cycle constants as ints, PackageManager flag
 * objects, boring-layout metrics and a back-callback registration.
 */
package app.compat;

import android.content.pm.PackageManager;
import android.icu.text.DateFormat;
import android.text.BoringLayout;
import android.text.Spannable;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.k;

public abstract class PlatformFlagsCompat {
    /**
     * ordinal() is the constant's position in the enum's declaration, so these ints follow that
     * order, not hour numbers.
     */
    public static int getHourCycle11() {return DateFormat.HourCycle.HOUR_CYCLE_11.ordinal();}

    public static int getHourCycle12() {
        return DateFormat.HourCycle.HOUR_CYCLE_12.ordinal();
    }

    public static int getHourCycle23() {
        return DateFormat.HourCycle.HOUR_CYCLE_23.ordinal();
    }

    public static int getHourCycle24() {
        return DateFormat.HourCycle.HOUR_CYCLE_24.ordinal();
    }

    public static PackageManager.ApplicationInfoFlags getApplicationInfoFlags() {
        // 0L asks for no extra information or matching options.
        return PackageManager.ApplicationInfoFlags.of(0L);
    }

    public static PackageManager.ComponentInfoFlags getComponentInfoFlags() {
        return PackageManager.ComponentInfoFlags.of(PackageManager.GET_META_DATA);
    }

    public static PackageManager.ComponentInfoFlags getComponentInfoFlagsExtended() {
        // The OR adds MATCH_DISABLED_COMPONENTS, so disabled components are also matched and their
        // meta-data is returned.
        return PackageManager.ComponentInfoFlags.of(PackageManager.GET_META_DATA | PackageManager.MATCH_DISABLED_COMPONENTS);
    }

    public static PackageManager.PackageInfoFlags getPackageInfoFlags() {
        return PackageManager.PackageInfoFlags.of(0L);
    }

    public static BoringLayout.Metrics isBoringMetrics(Spannable spannable, TextPaint textPaint) {
        // Direction is resolved by the first strong character with LTR fallback; true enables
        // fallback line spacing; a null metrics argument lets the platform allocate the result,
        // which is null when the text is not boring.
        return BoringLayout.isBoring(spannable, textPaint, TextDirectionHeuristics.FIRSTSTRONG_LTR, true, null);
    }

    public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, k callback) {
        // PRIORITY_OVERLAY ranks above the default priority, so this callback gets back events
        // before default-priority ones.
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, callback);
    }
}
