/*
 * Exercises Main on Robolectric through its real lifecycle: each test gets a Main that is already
 * created and resumed, so the settings panel is in place, and each test finishes it afterwards.
 * The two static finders walk the view tree and are reused by SettingsTest.
 */
package com.meltemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.meltemex.Material_Design_3D_Live_WP.Main;
import com.meltemex.Material_Design_3D_Live_WP.R;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * setup() runs create, start and resume, so onResume has already added the settings panel
     * before any test reads the content frame.
     */
    private final ActivityController<Main> mMain = Robolectric.buildActivity(Main.class).setup();
    private final View mContent = mMain.get().findViewById(android.R.id.content);

    @After
    public void close() {
        // Pausing and destroying pass on to the view's onPause and destroy, so no test leaves its
        // view running.
        mMain.pause().stop().destroy();
    }

    /**
     * Searches depth-first with children in order, checking the root before its children, and
     * returns the first match or null if there is none.
     */
    static <T extends View> T find(final View aRoot, final Class<T> aType) {
        if (aType.isInstance(aRoot)) {
            return aType.cast(aRoot);
        }
        if (aRoot instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) aRoot).getChildCount(); i++) {
                T _found = find(((ViewGroup) aRoot).getChildAt(i), aType);
                if (_found != null) {
                    return _found;
                }
            }
        }
        return null;
    }

    /**
     * Takes the first view whose text matches the string resource; an absent label throws
     * IndexOutOfBoundsException rather than returning null.
     */
    static View text(final View aRoot, final int aString) {
        ArrayList<View> _found = new ArrayList<View>();
        aRoot.findViewsWithText(_found, aRoot.getContext().getString(aString),
                View.FIND_VIEWS_WITH_TEXT);
        return _found.get(0);
    }

    @Test
    public void opensWithTheViewAndTheSettingsPanel() {
        assertNotNull(find(mContent, NativeGlView.class));
        ScrollView _panel = find(mContent, ScrollView.class);
        for (Class<? extends View> _control : new Class[] {CheckBox.class, SeekBar.class,
                Spinner.class, RatingBar.class}) {
            assertNotNull(find(_panel, _control));
        }
        for (int _text : new int[] {R.string.reset_view, R.string.rate, R.string.about,
                R.string.more, R.string.hide_app}) {
            assertNotNull(text(_panel, _text));
        }
    }

    @Test
    public void touchesAndKeysReachTheViewAndBackCloses() {
        NativeGlView _view = find(mContent, NativeGlView.class);
        // Setting WHEN_DIRTY first means that reading CONTINUOUSLY afterwards can only come from
        // the touch, which reaches the view through Main's touch listener; the point (5, 400) has
        // to lie on the view and not on the centred panel.
        _view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        long _now = SystemClock.uptimeMillis();
        mMain.get().dispatchTouchEvent(
                MotionEvent.obtain(_now, _now, MotionEvent.ACTION_DOWN, 5, 400, 0));
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, _view.getRenderMode());

        _view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // A key other than Back reaches the view as a press, passed with the value 0.
        mMain.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, _view.getRenderMode());

        mMain.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        mMain.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(mMain.get().isFinishing());
    }

    @Test
    public void theAboutButtonOpensAbout() {
        text(mContent, R.string.about).performClick();
        assertEquals(About.class.getName(),
                shadowOf(mMain.get()).getNextStartedActivity().getComponent().getClassName());
    }

}
