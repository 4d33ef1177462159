/*
 * Static helpers that build WindowInsetsAnimation objects and set whether a Window's decor fits
 * system windows; these framework calls need API 30 or later.
 */
package compat.window;

import android.graphics.Insets;
import android.view.Window;
import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;

public abstract class WindowInsetsHelper {

    public static WindowInsetsAnimation.Bounds createBounds(Insets first, Insets second) {
        return new WindowInsetsAnimation.Bounds(first, second);
    }

    public static WindowInsetsAnimation createAnimation(int types, Interpolator interpolator, long duration) {
        return new WindowInsetsAnimation(types, interpolator, duration);
    }

    public static void placeholder() {
        // Intentionally empty.
    }

    public static void enableDecorFit(Window window) {
        window.setDecorFitsSystemWindows(true);
    }

    public static void disableDecorFit(Window window) {
        // False leaves inset handling to the app's views instead of the framework fitting the
        // content.
        window.setDecorFitsSystemWindows(false);
    }

}
