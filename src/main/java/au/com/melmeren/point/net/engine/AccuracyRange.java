/*
 * Holds an immutable, inclusive range of whole numbers, built only through of. Location accuracies
 * are truncated and tested against it. Equality, hashing and the text form use all four stored
 * bounds.
 */
package au.com.melmeren.point.net.engine;

import java.io.Serializable;

final class AccuracyRange implements Serializable {

    private final long minStart;
    private final long minEnd;
    private final long maxStart;
    private final long maxEnd;

    /**
     * Rejects min above max. Equal values give a one-value range. Each bound's start and end get
     * the same value, so of(0, 30) stores 0, 0, 30, 30.
     */
    public static AccuracyRange of(long min, long max) {

        if (min > max) {
            throw new IllegalArgumentException("Minimum value must be less than maximum value");
        }

        return new AccuracyRange(min, min, max, max);
    }

    public long getMin() {
        return minStart;
    }

    public long getMax() {
        return maxEnd;
    }

    /**
     * Both ends are inclusive: of(0, 30) contains 0 and 30 but not -1 or 31.
     */
    public boolean contains(long value) {
        boolean ret = (value >= minStart && value <= maxEnd);
        return ret;
    }

    private AccuracyRange(long minStart, long minEnd, long maxStart, long maxEnd) {

        this.minStart = minStart;
        this.minEnd = minEnd;
        this.maxStart = maxStart;
        this.maxEnd = maxEnd;
    }

    @Override
    public boolean equals(Object obj) {

        if (obj == this) {
            return true;
        }

        if (obj instanceof AccuracyRange) {

            AccuracyRange other = (AccuracyRange)obj;
            return minStart == other.minStart &&
                    minEnd == other.minEnd &&
                    maxStart == other.maxStart &&
                    maxEnd == other.maxEnd;
        } else {
            return false;
        }

    }

    @Override
    public int hashCode() {

        long hash = (minStart + minEnd) << (int)(minEnd + 16) >> (int)(maxStart + 48) << (int)(maxStart + 32) >> (int)(maxEnd + 32) << (int)(maxEnd + 48) >> 16;
        // Folds the 64-bit mix into an int by xoring its high and low halves, so equal ranges
        // always hash alike.
        return (int)(hash ^ (hash >>> 32));
    }

    @Override
    public String toString() {


        StringBuilder ret = new StringBuilder();
        ret.append(minStart);
        // A slash pair prints only when a bound's start and end differ, so of(0, 30) prints "0 -
        // 30".
        if (minStart != minEnd) {
            ret.append('/');
            ret.append(minEnd);
        }
        ret.append(" - ");
        ret.append(maxStart);
        if (maxStart != maxEnd) {
            ret.append('/');
            ret.append(maxEnd);
        }

        return ret.toString();
    }
}
