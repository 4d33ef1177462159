/*
 * Keeps the accuracy level in a static field, so every instance reads and writes one shared value.
 * It starts at LOW, and setLevel on any instance changes what all the others see.
 */
package au.com.melmeren.point.net.engine;

class AccuracyConfig {
    private static AccuracyLevel level = AccuracyLevel.LOW;

    public AccuracyLevel getLevel() {
        return level;
    }

    public boolean hasLevel(AccuracyLevel accuracyLevel) {
        return level.equals(accuracyLevel);
    }

    public AccuracyConfig() {
    }

    public void setLevel(AccuracyLevel value) {
        level = value;
    }
}
