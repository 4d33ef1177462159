/*
 * Moves a map marker from startLatLng to endLatLng over 2000 ms. Each run takes the time elapsed
 * since startTime, eases it, places the marker, and reposts itself on the handler every 16 ms
 * until progress reaches 1.
 */
package maps.marker;

import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.ui.AnimationUtil;

public final class MarkerAnimator implements Runnable {

    public float progress;
    public final long startTime;
    public final AccelerateDecelerateInterpolator interpolator;
    public final Marker marker;
    public final AnimationUtil.LatLngInterpolator.Linear latLngInterpolator;
    public final LatLng startLatLng;
    public final LatLng endLatLng;
    public final Handler handler;

    public MarkerAnimator(long startTime, AccelerateDecelerateInterpolator interpolator, Marker marker, AnimationUtil.LatLngInterpolator.Linear latLngInterpolator, LatLng startLatLng, LatLng endLatLng, Handler handler) {
        this.startTime = startTime;
        this.interpolator = interpolator;
        this.marker = marker;
        this.latLngInterpolator = latLngInterpolator;
        this.startLatLng = startLatLng;
        this.endLatLng = endLatLng;
        this.handler = handler;
    }

    @Override
    public final void run() {
        // startTime must come from SystemClock.uptimeMillis. For example, 1000 ms elapsed gives
        // progress 0.5, which this interpolator also maps to 0.5.
        progress = (float) (SystemClock.uptimeMillis() - startTime) / 2000.0f;
        float t = interpolator.getInterpolation(progress);
        LatLng latLng = latLngInterpolator.interpolate(t, startLatLng, endLatLng);
        marker.setPosition(latLng);
        // The run where progress first reaches 1 or more still sets a position but does not
        // repost.
        if (progress < 1.0f) {
            handler.postDelayed(this, 16L);
        }
    }
}
