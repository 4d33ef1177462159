/*
 * Watches the accelerometer for changes in total acceleration and reports bursts of movement to
 * one listener. The detector is enabled only when the device has an accelerometer. startListening
 * registers it at UI rate, together with the magnetometer if present, and resets the smoothing
 * state. stopListening unregisters it and drops the listener. Each accelerometer event updates a
 * decaying sum of magnitude changes, and the listener is called whenever that sum exceeds a fixed
 * threshold.
 */
package au.com.melmeren.point.net.engine;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

final class MotionDetector implements SensorEventListener {
    /**
     * Single shared detector, created on the first getInstance call without locking.
     */
    private static MotionDetector instance;
    private Context context;

    /**
     * True from a registration in startListening until stopListening; it keeps a second start from
     * registering twice.
     */
    private boolean listening;
    private DistanceListener motionListener;

    private static final String TAG = "z";

    private boolean enabled = false;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;

    private float previousMagnitude;
    private float currentMagnitude;
    /**
     * Decaying sum of recent magnitude changes, always stored as a non-negative value.
     */
    private float smoothedDelta;
    /**
     * Movement is reported only when the smoothed change exceeds this many m/s².
     */
    private float threshold = 0.36f;

    private float[] accelerometerValues = new float[3];
    private float[] magneticValues = new float[3];

    /**
     * Counts events since listening began; used only to throttle the debug log.
     */
    private int sampleCounter;

    public static MotionDetector getInstance(Context context) {
        if (instance == null) {
            instance = new MotionDetector(context);
        }
        return instance;
    }

    /**
     * The listener is replaced on every call, even when the detector is disabled or already
     * listening; state is reset only when a new registration happens. Both magnitudes start at
     * standard gravity, so the first delta is small for a device at rest.
     */
    public void startListening(DistanceListener listener) {
        if (isEnabled()) {
            if (!listening) {
                smoothedDelta = 0.0f;
                previousMagnitude = SensorManager.GRAVITY_EARTH;
                currentMagnitude = SensorManager.GRAVITY_EARTH;
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
                if (magnetometer != null) {
                    sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
                }
                listening = true;
                sampleCounter = 0;
            }
        }
        this.motionListener = listener;
    }

    public boolean isEnabled() {
        return enabled;
    }


    /**
     * Does nothing when not listening, so a listener set by a startListening call on a disabled
     * detector stays in place.
     */
    public void stopListening() {
        if (listening) {
            sensorManager.unregisterListener(this);
            listening = false;
            this.motionListener = null;
        }
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private MotionDetector(Context context) {
        this.context = context;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        if (accelerometer != null) { // if no accelerometer, no sense to use detector
            setEnabled(true);
        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Logs once every 166 events, at counts 0, 166, 332 and so on.
        if (sampleCounter % 166 == 0) {
            DebugLog.log("ME onSensorChanged", context, false, true);
        }
        sampleCounter++;

        // Read before the type check; both sensor types registered here report three values.
        float accelerationX = event.values[0];
        float accelerationY = event.values[1];
        float accelerationZ = event.values[2];

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, accelerometerValues, 0, 3);
            previousMagnitude = currentMagnitude;
            // Length of the acceleration vector; a device at rest reads about 9.81.
            currentMagnitude = (float) Math.sqrt((double) (accelerationX * accelerationX + accelerationY * accelerationY + accelerationZ * accelerationZ));
            float delta = currentMagnitude - previousMagnitude;
            // Example: a smoothedDelta of 0.2 and a delta of 0.2 give 0.38, above 0.36, so the
            // listener gets 0.38. A drop also counts: 0.1 and -0.5 give -0.41, which is stored and
            // reported as 0.41.
            smoothedDelta = smoothedDelta * 0.9f + delta;
            float deltaMagnitude = Math.abs(smoothedDelta);
            smoothedDelta = deltaMagnitude;

            if (deltaMagnitude > threshold && motionListener != null) {
                motionListener.onDistanceChanged(deltaMagnitude);
            }
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, magneticValues, 0, 3);
        }
    }
}
