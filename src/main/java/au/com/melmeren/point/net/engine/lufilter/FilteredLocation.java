/*
 * Holds one position fix with its time, reported speed and bearing, provider, and motion values
 * derived against a previous fix. updateFrom fills in the time gap, great-circle distance, speed,
 * acceleration and heading. reset puts back the sentinels (-1, or -1000 for acceleration) that
 * mean unknown. Acceleration reads the previous fix's computed speed, so that fix must have been
 * updated first for the value to be known. State and label are left for a filter to set.
 */
package au.com.melmeren.point.net.engine.lufilter;

import au.com.melmeren.model.geo.Location;
import au.com.melmeren.model.geo.Point;

public class FilteredLocation extends Location {
    private java.lang.String label;
    private long time;
    private float speed;
    private float bearing;
    private java.lang.String provider;

    /**
     * Sentinel starting values. Acceleration can be negative, so its unknown marker is -1000
     * rather than -1.
     */
    private long timeDelta = -1;
    private double distance = -1;
    private double computedSpeed = -1;
    private double acceleration = -1000;
    private double heading = -1;
    private AccuracyState state;

    /**
     * Copies an Android fix. A missing speed or bearing is stored as -1, and vertical accuracy is
     * copied only when the fix has one.
     */
    public FilteredLocation(android.location.Location location) {
        if (location == null) {
            throw new IllegalArgumentException("androidLocation cannot be null");
        }
        state = AccuracyState.Unknown;
        setTime(location.getTime());
        setPoint(new Point(location.getLatitude(), location.getLongitude()));
        setAltitude(location.getAltitude());
        setAccuracy(location.getAccuracy());
        if (location.hasVerticalAccuracy()) {
            setAltitudeAccuracy(location.getVerticalAccuracyMeters());
        }
        setSpeed(location.hasSpeed() ? location.getSpeed() : -1f);
        setBearing(location.hasBearing() ? location.getBearing() : -1F);
        setProvider(location.getProvider());
    }

    /**
     * Builds a fix from bare coordinates, with altitude and altitude accuracy 0 and speed and
     * bearing -1 (none).
     */
    public FilteredLocation(long time, double latitude, double longitude, float accuracy, String provider) {
        state = AccuracyState.Unknown;
        setTime(time);

        setPoint(new Point(latitude, longitude));
        setAltitude(0);
        setAccuracy(accuracy);
        setAltitudeAccuracy(0);
        setSpeed(-1F);
        setBearing(-1F);
        setProvider(provider);
    }


    private void setDistance(double distance) {
        this.distance = distance;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getProvider() {
        return provider;
    }

    private void setTimeDelta(long timeDelta) {
        this.timeDelta = timeDelta;
    }

    private void setComputedSpeed(double computedSpeed) {
        this.computedSpeed = computedSpeed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public String getLabel() {
        return label;
    }

    private void setAcceleration(double acceleration) {
        this.acceleration = acceleration;
    }

    public float getBearing() {
        return bearing;
    }

    public double getAcceleration() {
        return acceleration;
    }

    /**
     * Haversine great-circle distance in metres on a sphere of radius 6371 km. For example, a
     * 0.001° latitude step gives about 111 m.
     */
    public double distanceTo(FilteredLocation otherLocation) {

        double lat1 = this.getPoint().getLatitude();
        double lat2 = otherLocation.getPoint().getLatitude();
        double lon1 = this.getPoint().getLongitude();
        double lon2 = otherLocation.getPoint().getLongitude();

        double R = 6371e3; // metres
        double φ1 = Math.toRadians(lat1);
        double φ2 = Math.toRadians(lat2);
        double Δφ = Math.toRadians(lat2 - lat1);
        double Δλ = Math.toRadians(lon2 - lon1);

        double a = Math.sin(Δφ / 2) * Math.sin(Δφ / 2)
                + Math.cos(φ1) * Math.cos(φ2) *
                Math.sin(Δλ / 2) * Math.sin(Δλ / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        return R * c;
    }

    /**
     * True only when latitude, longitude and accuracy match exactly and this fix's time is
     * strictly earlier; equal times give false.
     */
    public boolean isEarlierDuplicateOf(FilteredLocation location) {
        if (getPoint().getLatitude() != location.getPoint().getLatitude()) {
            return false;
        }
        if (getPoint().getLongitude() != location.getPoint().getLongitude()) {
            return false;
        }
        if (getAccuracy() != location.getAccuracy()) {
            return false;
        }
        if (getTime() == location.getTime()) {
            return false;
        }
        return getTime() < location.getTime();
    }

    public void setLabel(String l) {
        label = l;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    private void setHeading(double heading) {
        this.heading = heading;
    }

    /**
     * Puts the derived values back to their unknown sentinels; label and state are left as they
     * are.
     */
    public void reset() {
        timeDelta = -1;
        distance = -1;
        computedSpeed = -1;
        acceleration = -1000;
        heading = -1;
    }

    public void updateFrom(FilteredLocation previousLocation) {
        // Resets first so that an early return leaves no values from an earlier comparison.
        reset();
        long timeDelta = this.getTime() - previousLocation.getTime();
        setTimeDelta(timeDelta);
        // A zero gap would divide by zero, so only timeDelta is kept and the rest stay unknown.
        if (timeDelta == 0) {
            return;
        }

        // For example, 2000 ms and 20 m give 10 m/s; with a previous speed of 6 m/s, acceleration
        // is 2 m/s².
        double timeDeltaInSeconds = (double) timeDelta / 1000;
        double distance = distanceTo(previousLocation);
        double computedSpeed = distance / timeDeltaInSeconds;
        double previousSpeed = previousLocation.getComputedSpeed();
        double acceleration;
        if (previousSpeed == -1) {
            acceleration = -1000;
        } else {
            acceleration = (computedSpeed - previousSpeed) / timeDeltaInSeconds;
        }

        // Heading is only taken after moving more than 0.3 m at more than 1 m/s; otherwise it
        // stays -1.
        double heading = (distance > 0.3 && computedSpeed > 1) ? this.bearingTo(previousLocation) : -1;
        setDistance(distance);
        setComputedSpeed(computedSpeed);
        setAcceleration(acceleration);
        setHeading(heading);
    }

    public double getHeading() {
        return heading;
    }

    public double getDistance() {
        return distance;
    }

    public double getComputedSpeed() {
        return computedSpeed;
    }

    public long getTimeDelta() {
        return timeDelta;
    }

    public float getSpeed() {
        return speed;
    }

    public void setState(AccuracyState state) {
        this.state = state;
    }

    public long getTime() {
        return time;
    }

    public AccuracyState getState() {
        return state;
    }

    /**
     * Initial great-circle bearing from the other fix towards this one, in degrees normalised to
     * [0, 360). atan2 gives -180 to 180, so negative results get 360 added.
     */
    private double bearingTo(FilteredLocation otherLocation) {

        double lat2 = Math.toRadians(otherLocation.getPoint().getLatitude());
        double lon2 = Math.toRadians(otherLocation.getPoint().getLongitude());

        double lat1 = Math.toRadians(this.getPoint().getLatitude());
        double lon1 = Math.toRadians(this.getPoint().getLongitude());

        double y = Math.sin(lon1 - lon2) * Math.cos(lat1);
        double x = Math.cos(lat2) * Math.sin(lat1) -
                Math.sin(lat2) * Math.cos(lat1) * Math.cos(lon1 - lon2);
        double angle = Math.toDegrees(Math.atan2(y, x));
        return (angle < 0) ? angle + 360 : angle;
    }

    /**
     * Compares superclass state plus the time, motion and state fields; label and provider are not
     * compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FilteredLocation)) return false;
        if (!super.equals(o)) return false;

        FilteredLocation location = (FilteredLocation) o;

        if (time != location.time) return false;
        if (Float.compare(location.speed, speed) != 0) return false;
        if (Float.compare(location.bearing, bearing) != 0) return false;
        if (timeDelta != location.timeDelta) return false;
        if (Double.compare(location.distance, distance) != 0) return false;
        if (Double.compare(location.computedSpeed, computedSpeed) != 0) return false;
        if (Double.compare(location.acceleration, acceleration) != 0) return false;
        if (Double.compare(location.heading, heading) != 0) return false;
        return state == location.state;

    }




}
