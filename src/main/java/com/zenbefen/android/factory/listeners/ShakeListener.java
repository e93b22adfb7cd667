package com.zenbefen.android.factory.listeners;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells of shakes of the device, from its accelerometer: onShake while it moves fast enough,
 * onShakeOver when it slows down after a shake.
 */
public class ShakeListener implements SensorEventListener {
    // the change of acceleration (m/s² per 10 s) that counts as a shake
    private static final int SPEED_THRESHOLD = 3000;
    // readings closer than this (ms) to the last one used are skipped
    private static final int UPDATE_INTERVAL = 70;
    private final SensorManager sensorManager;
    private OnShakeListener onShakeListener;
    private long lastTime;
    private float lastX, lastY, lastZ;
    private boolean shaking;

    public interface OnShakeListener {
        void onShake();

        void onShakeOver();
    }

    public ShakeListener(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    public void start() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            // Reset so the first reading after a restart is only stored, not compared with one
            // from before.
            lastTime = 0;
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Sensor timestamps are in nanoseconds, so readings 80,000,000 ns apart give an interval
        // of 80 ms.
        long interval = (event.timestamp - lastTime) / 1000000;
        if (lastTime != 0 && interval < UPDATE_INTERVAL) {
            return;
        }
        float x = event.values[0], y = event.values[1], z = event.values[2];
        if (lastTime != 0 && onShakeListener != null) {
            double delta = Math.sqrt((x - lastX) * (x - lastX) + (y - lastY) * (y - lastY) + (z - lastZ) * (z - lastZ));
            // interval is at least 70 here, so it is never 0. For example, a change of 25 m/s²
            // over 80 ms gives 25 / 80 * 10000 = 3125, which counts as a shake.
            if (delta / interval * 10000 >= SPEED_THRESHOLD) {
                shaking = true;
                onShakeListener.onShake();
            } else if (shaking) {
                shaking = false;
                onShakeListener.onShakeOver();
            }
        }
        lastTime = event.timestamp;
        lastX = x;
        lastY = y;
        lastZ = z;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
