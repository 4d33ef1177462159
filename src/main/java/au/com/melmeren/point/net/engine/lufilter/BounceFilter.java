/*
 * Keeps or drops each position fix. classify marks fixes worse than maxAccuracy as LowAccuracy;
 * otherwise it has passesChecks compare the fix with previousFix. accept drops only those marked
 * HighAccuracyBounce. previousFix is replaced only by fixes within the accuracy limit, so
 * low-accuracy fixes never become the comparison base.
 */
package au.com.melmeren.point.net.engine.lufilter;

public class BounceFilter implements LocationFilter {

    private double maxSpeed = 41.66;
    private double maxAcceleration = 10;
    private double maxHeadingChange = 90;
    private double maxAccuracy = 30;
    private double maxGapSeconds = 15;
    private double maxDistance = 77;
    private FilteredLocation previousFix;

    private boolean passesChecks(FilteredLocation location, FilteredLocation previousLocation) {
        location.updateFrom(previousLocation);

        double heading = location.getHeading();
        double lastHeading = previousLocation.getHeading();
        double headingChange = angularDifference(heading, lastHeading);
        double speed = location.getComputedSpeed();
        double acceleration = location.getAcceleration();
        double distance = location.getDistance();
        double timeDelta = location.getTimeDelta();

        // timeDelta is in milliseconds, so the 15 s limit is 15000 and a zero or negative gap
        // fails. Here and below, -1 (or -1000 for acceleration) means the value is unknown, and
        // that passes.
        boolean timeCheckPass = ((timeDelta == -1) || ((timeDelta > 0) && (timeDelta <= (maxGapSeconds * 1000))));
        boolean distanceCheckPass = ((distance == -1) || (distance <= maxDistance));
        boolean speedCheckPass = ((speed == -1) || (speed <= maxSpeed));
        boolean accelerationCheckPass = ((acceleration == -1000) || (Math.abs(acceleration) <= maxAcceleration));
        boolean headingCheckPass = ((lastHeading == -1) || (heading == -1) || (headingChange <= maxHeadingChange));
        // The label is the previous fix's time modulo 100000 plus one letter per failed check. For
        // example, previous time 1234567890 with only speed failing gives "67890>__S__".
        String code = String.format("%05d>%s%s%s%s%s", (int) (previousLocation.getTime() % 100000),
                timeCheckPass ? "_" : "T", distanceCheckPass ? "_" : "D", speedCheckPass ? "_" : "S",
                accelerationCheckPass ? "_" : "A", headingCheckPass ? "_" : "B");
        location.setLabel(code);
        return (timeCheckPass && distanceCheckPass && speedCheckPass && accelerationCheckPass && headingCheckPass);
    }

    /**
     * Folds the absolute difference into 0 to 180: 350 and 10 give 340, which becomes 20.
     */
    private double angularDifference(double a1, double a2) {
        double a = Math.max(a1 - a2, a2 - a1);
        if (a > 180) a = 360 - a;
        return a;
    }


    @Override
    public boolean accept(FilteredLocation location) {
        classify(location);
        return (location.getState() != AccuracyState.HighAccuracyBounce);
    }

    private void classify(FilteredLocation location) {
        // The negated test also sends a NaN accuracy to LowAccuracy.
        if (!(location.getAccuracy() <= maxAccuracy)) {
            location.setState(AccuracyState.LowAccuracy);
            location.reset();
        } else {
            if (previousFix != null) {
                if (passesChecks(location, previousFix)) {
                    location.setState(AccuracyState.HighAccuracyReliable);
                    // Clearing the derived values when the base was not reliable makes the next
                    // fix's acceleration unknown, because that fix then reads this fix's speed as
                    // -1.
                    if (previousFix.getState() != AccuracyState.HighAccuracyReliable) {
                        location.reset();
                    }
                } else {
                    location.setState(AccuracyState.HighAccuracyBounce);
                    location.reset();
                }
            } else {
                // With no earlier accurate fix nothing can be checked, so the first one is
                // rejected but still becomes the base.
                location.setState(AccuracyState.HighAccuracyBounce);
                location.setLabel("noLAL");
                location.reset();
            }
            previousFix = location;
        }

    }
}
