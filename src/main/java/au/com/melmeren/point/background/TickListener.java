/*
 * Single callback with no arguments and no result.
 */
package au.com.melmeren.point.background;

public interface TickListener {
    void onTick();
}
