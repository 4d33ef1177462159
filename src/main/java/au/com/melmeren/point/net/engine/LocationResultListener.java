/*
 * Single-method callback that receives an AccuracyLevel for each location result.
 */
package au.com.melmeren.point.net.engine;

interface LocationResultListener {
    void onLocationResult(final AccuracyLevel accuracyLevel);
}
