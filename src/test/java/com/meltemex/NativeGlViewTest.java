/*
 * Tests a bare NativeGlView on Robolectric without an activity: its switch back to on-demand
 * rendering once a frame finds nothing new, and the static settings builder when there are no
 * controls.
 */
package com.meltemex;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeGlViewTest {

    private final NativeGlView mView = new NativeGlView(RuntimeEnvironment.getApplication());

    @Test
    public void aFrameAfterWhichNothingNewReachedTheEngineRendersWhenDirty() {
        mView.onResume();
        mView.onSurfaceChanged(null, 320, 480);
        mView.onDrawFrame(null);
        // Only the second frame, with nothing sent in between, switches to on-demand rendering.
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, mView.getRenderMode());
        mView.onDrawFrame(null);
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, mView.getRenderMode());
        mView.onPause();
        mView.destroy();
    }

    @Test
    public void settingsWithNoControlsAreAnEmptyLayout() {
        // showSettings is static, so it reads the count set here rather than state held by one
        // particular view.
        mView.setUiElementsCount(0);
        mView.destroy();
        ViewGroup _settings = (ViewGroup) NativeGlView.showSettings(
                Robolectric.buildActivity(Activity.class).get());
        assertEquals(0, _settings.getChildCount());
    }

}
