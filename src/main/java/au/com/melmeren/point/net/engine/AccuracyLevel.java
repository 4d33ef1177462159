/*
 * Three accuracy levels, declared in the order NONE, LOW, HIGH.
 */
package au.com.melmeren.point.net.engine;

enum AccuracyLevel {
    NONE,
    LOW,
    HIGH;

    private AccuracyLevel() {
    }
}
