/*
 * Records whether the engine last treated the app as foreground or background.
 */
package au.com.melmeren.point.net.engine;

enum ForegroundState {
    FOREGROUND,
    BACKGROUND
}
