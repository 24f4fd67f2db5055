/*
 * Registers itself for the default accelerometer and the default gyroscope at game rate when
 * started, and forwards the first three values of each event to the view by sensor type; stop
 * removes both registrations. start must come before any event, because onSensorChanged uses the
 * view that start stores.
 */
package com.meltemex.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.meltemex.NativeGlView;

/**
 * Passes accelerometer and gyroscope readings to a view while started. A device without one of
 * the sensors gets no readings from it.
 */
public class SensorListener implements SensorEventListener {

    /**
     * Null until start runs, so a stop before any start does nothing.
     */
    private SensorManager mSensorManager = null;
    private NativeGlView mView = null;

    public final void start(final NativeGlView aView) {
        mView = aView;
        mSensorManager = (SensorManager) aView.getContext().getSystemService(
                Context.SENSOR_SERVICE);

        mSensorManager.registerListener(this,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
        mSensorManager.registerListener(this,
                mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
                SensorManager.SENSOR_DELAY_GAME);
    }

    public final void stop() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public final void onSensorChanged(final SensorEvent aEvent) {
        final float[] _v = aEvent.values;
        // Only these two sensor types are registered, so every event that is not from the
        // accelerometer is taken as a gyroscope reading.
        if (aEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            mView.onAccelerometer(_v[0], _v[1], _v[2]);

        } else {
            mView.onGyroscope(_v[0], _v[1], _v[2]);
        }
    }

    @Override
    public final void onAccuracyChanged(final Sensor aSensor, final int aAccuracy) {
    }

}
