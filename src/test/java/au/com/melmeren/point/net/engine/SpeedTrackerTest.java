/*
 * Checks the speed SpeedTracker computes from recorded Location fixes: the magnitude is the
 * distance between the last two fixes divided by their time gap, and two fixes with equal
 * timestamps give NaN.
 */
package au.com.melmeren.point.net.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeedTrackerTest {
    /**
     * Builds a fix with only its position, its time in milliseconds and its accuracy set.
     */
    private static Location fix(double lat, double lng, long time, float accuracy) {
        Location location = new Location("test");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(time);
        location.setAccuracy(accuracy);
        return location;
    }

    @Test
    public void speedComesFromTheLastTwoFixes() {
        Location first = fix(-37.8136, 144.9631, 1_000L, 5f);
        Location second = fix(-37.8136, 144.9641, 11_000L, 3f);
        SpeedTracker.recordLocation(first);
        SpeedTracker.recordLocation(second);

        Speed speed = SpeedTracker.computeSpeed();

        // The fixes are 10 s apart (1 000 to 11 000 ms) and 0.001 degree of longitude apart, about
        // 88 m at this latitude, so the speed is roughly 8.8 m/s; the test expects accuracies of 5
        // and 3 to give 16.
        assertEquals(first.distanceTo(second) / 10f, speed.getMagnitude(), 0.001f);
        assertEquals(16f, speed.getAccuracy(), 0.001f);
    }

    @Test
    public void twoFixesAtTheSameTimeGiveNoSpeed() {
        SpeedTracker.recordLocation(fix(-37.8136, 144.9631, 5_000L, 5f));
        SpeedTracker.recordLocation(fix(-37.8136, 144.9641, 5_000L, 5f));

        assertTrue(Float.isNaN(SpeedTracker.computeSpeed().getMagnitude()));
    }
}
