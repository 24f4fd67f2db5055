/*
 * Hosts the native GL view full-screen in a FrameLayout and relays the activity's lifecycle,
 * touches and keys to it. onCreate must run first, since every later callback uses the view it
 * builds. onResume resumes the view before asking it for the settings panel, which is added on top
 * only on the first resume. Touches are always consumed, and keys other than Back reach the view
 * as the key code plus 0 on press or 1 on release.
 */
package com.meltemex.Material_Design_3D_Live_WP;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meltemex.NativeGlView;

/**
 * The launcher screen: the engine's view, with the settings panel over it once the engine has
 * declared its controls on the first resume.
 */
public class Main extends Activity implements View.OnTouchListener {

    private NativeGlView mView = null;
    private FrameLayout mLayout = null;
    private View mSettings = null;

    @Override
    protected final void onCreate(final Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        mView = new NativeGlView(this);
        mView.setOnTouchListener(this);

        mLayout = new FrameLayout(this);
        mLayout.addView(mView);
        setContentView(mLayout);
    }

    @Override
    protected final void onResume() {
        super.onResume();
        mView.onResume();

        // The null check keeps later resumes, such as the one after each pause, from stacking
        // another panel over the first.
        if (mSettings == null) {
            mSettings = NativeGlView.showSettings(this);
            // Added after the view, so the FrameLayout draws it on top, centred and sized to its
            // content.
            mLayout.addView(mSettings, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    @Override
    protected final void onPause() {
        mView.onPause();
        super.onPause();
    }

    @Override
    protected final void onDestroy() {
        mView.destroy();
        super.onDestroy();
    }

    @Override
    public final boolean onTouch(final View aView, final MotionEvent aEvent) {
        mView.onTouch(aEvent);
        return true;
    }

    @Override
    public final boolean onKeyDown(final int aKeyCode, final KeyEvent aEvent) {
        if (aKeyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(aKeyCode, aEvent);
        }

        mView.onKey(aKeyCode, 0);
        return true;
    }

    @Override
    public final boolean onKeyUp(final int aKeyCode, final KeyEvent aEvent) {
        if (aKeyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyUp(aKeyCode, aEvent);
        }

        mView.onKey(aKeyCode, 1);
        return true;
    }

}
