/*
 * Checks with shadow sensors that a resumed NativeGlView receives accelerometer and gyroscope
 * readings, and that pausing the view removes the sensor listener only when mIsNeedToResume is
 * false.
 */
package com.meltemex.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;

import com.meltemex.NativeGlView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class SensorListenerTest {

    @Test
    public void readingsReachTheViewWhileItIsResumed() {
        Context _app = RuntimeEnvironment.getApplication();
        ShadowSensorManager _sensors = shadowOf(
                (SensorManager) _app.getSystemService(Context.SENSOR_SERVICE));
        int[] _types = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE};
        for (int _type : _types) {
            // Both sensors exist before the view resumes, so the default-sensor lookups find them.
            _sensors.addSensor(ShadowSensor.newInstance(_type));
        }
        NativeGlView _view = new NativeGlView(_app);
        _view.onResume();

        for (int _type : _types) {
            // Clears what reached the engine before, so only the reading keeps it rendering.
            _view.onDrawFrame(null);
            // Set to continuous after that frame, so the next frame keeps this mode only if the
            // reading itself reached the engine.
            _view.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            // The values 1, 2 and 3 fill the x, y and z slots that the listener passes on.
            _sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                    ShadowSensor.newInstance(_type), new float[] {1, 2, 3}).build());
            _view.onDrawFrame(null);
            assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, _view.getRenderMode());
        }

        _view.mIsNeedToResume = true;
        _view.onPause();
        // With mIsNeedToResume true the pause leaves the listener registered; with it false, the
        // next pause removes it.
        assertEquals(1, _sensors.getListeners().size());
        _view.mIsNeedToResume = false;
        _view.onPause();
        assertTrue(_sensors.getListeners().isEmpty());
        _view.destroy();
    }

}
