/*
 * Package-private single-method callback that receives a distance as a double.
 */
package au.com.melmeren.point.net.engine;

interface DistanceListener {
    void onDistanceChanged(double distance);
}
