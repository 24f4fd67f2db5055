/*
 * Hosts an OpenGL ES 2 surface whose rendering, input and lifecycle are passed to native methods,
 * and builds a settings panel from a static control list. Controls are registered through
 * setUiElementsCount and then addUiElement, and showSettings turns them into widgets. Each widget
 * change goes through onParameter, which saves the list to a state file and forwards the value to
 * every live view. On a view's first frame, load reads the file back and replays the saved values
 * to native code. Rendering drops to on-demand once nRender returns false, and touch, key or
 * parameter input restarts it.
 */
package com.meltemex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.meltemex.Material_Design_3D_Live_WP.Main;
import com.meltemex.Material_Design_3D_Live_WP.R;
import com.meltemex.sensors.SensorListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class NativeGlView extends GLSurfaceView implements GLSurfaceView.Renderer,
        GLSurfaceView.EGLContextFactory {

    static {
        // Loads the native library when the class loads, before any native method here can be
        // called.
        System.loadLibrary("Material_Design_3D_Live_WP");
    }

    /**
     * One settings control; only mType, mId and mVal are serialized, since texts and bounds are
     * transient and come from the current registration when a saved state is restored.
     */
    protected static class UiElement implements Serializable {

        private static final long serialVersionUID = 7930099761543552306L;

        public enum UiType {
            Button, CheckBox, SeekBar, ComboBox
        };

        public UiType mType;
        public transient String[] mTexts;
        public int mId;
        /**
         * Current value: 0 or 1 for a CheckBox, the option index for a ComboBox, or a value
         * between mMinVal and mMaxVal for a SeekBar.
         */
        public int mVal;

        public transient int mMinVal;
        public transient int mMaxVal;

        public UiElement(final UiType aType, final String[] aTexts,
                final int aId, final int aVal, final int aMinVal,
                final int aMaxVal) {
            mType = aType;
            mTexts = aTexts;
            mId = aId;
            mVal = aVal;

            // CheckBox bounds are fixed at 0..1 and ComboBox bounds come from the text count, so
            // the passed min and max apply only to Button and SeekBar.
            if (aType == UiType.CheckBox) {
                mMinVal = 0;
                mMaxVal = 1;

            } else if (aType == UiType.ComboBox) {
                mMinVal = 0;
                // The first text is the label that showSettings shows, so the options are the
                // remaining texts and the upper bound is the index of the last one.
                mMaxVal = aTexts.length - 2;

            } else {
                mMinVal = aMinVal;
                mMaxVal = aMaxVal;
            }
        }

    }

    /**
     * Static, so all views and showSettings share one control list; while it is null, showSettings
     * returns an empty panel.
     */
    protected static UiElement[] mControls = null;

    /**
     * Allocates the control array and resets the insertion index, so it must run before
     * addUiElement. A size of 0 leaves mControls null, and a later addUiElement would then throw
     * NullPointerException.
     */
    protected final void setUiElementsCount(final int aSize) {
        if (aSize == 0) {
            mControls = null;

        } else {
            mControls = new UiElement[aSize];
        }

        mUiNum = 0;
    }

    /**
     * Next free slot in mControls, advanced by addUiElement.
     */
    private int mUiNum = 0;

    /**
     * Maps the integer type code to a UiType: 1 is CheckBox, 2 is SeekBar, 3 is ComboBox, and 0 or
     * any other code is Button. Adding more elements than setUiElementsCount allocated throws
     * ArrayIndexOutOfBoundsException.
     */
    protected final void addUiElement(final int aType, final String[] aTexts,
            final int aId, final int aVal, final int aMinVal, final int aMaxVal) {
        UiElement.UiType _type = UiElement.UiType.Button;
        switch (aType) {
        case 1:
            _type = UiElement.UiType.CheckBox;
            break;

        case 2:
            _type = UiElement.UiType.SeekBar;
            break;

        case 3:
            _type = UiElement.UiType.ComboBox;
            break;
        }

        mControls[mUiNum++] = new UiElement(_type, aTexts, aId, aVal, aMinVal,
                aMaxVal);
    }

    protected static final void showMessage(final String aText) {

    }

    private int mApp = 0;
    /**
     * Set until the first frame is drawn, then cleared so that load runs once per view.
     */
    private boolean mIsNeedToLoad = true;
    private int mWidth = 0;
    private int mHeight = 0;

    /**
     * Display density scale, computed in onSurfaceChanged.
     */
    private float mDpi = 0;
    /**
     * Reciprocals of the surface size, which onTouch uses to turn pixel coordinates into 0..1
     * fractions.
     */
    private float mfWidth = 0;
    private float mfHeight = 0;
    private AssetManager mAssetManager = null;
    private SensorListener mSensorListener = new SensorListener();

    /**
     * Every constructed view not yet destroyed; onParameter broadcasts to all of them and takes
     * the first one's Context for saving.
     */
    private static final ArrayList<NativeGlView> mAllViews = new ArrayList<NativeGlView>();

    /**
     * Captured in createContext so that destroy can release the context; destroyContext resets it
     * to null.
     */
    private EGLContext mEglContext = null;
    private EGLDisplay mEglDisplay = null;
    private EGL10 mEgl = null;

    /**
     * The EGL context factory and client version are set before setRenderer, as GLSurfaceView
     * requires, and rendering starts in continuous mode.
     */
    public NativeGlView(final Context aContext) {
        super(aContext);
        mAllViews.add(this);
        mAssetManager = aContext.getAssets();
        determineGravity();

        setEGLContextFactory(this);
        setPreserve();
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    /**
     * Keeps the EGL context across pauses on API 11 and later; older versions lose it when paused.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private final void setPreserve() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setPreserveEGLContextOnPause(true);
        }
    }

    /**
     * Filled by determineGravity in each constructor and read by showSettings to align labels and
     * the bottom row.
     */
    private static int GRAVITY_LEFT = 0;
    private static int GRAVITY_RIGHT = 0;

    @SuppressLint("RtlHardcoded")
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private final void determineGravity() {
        // START and END follow the layout direction on API 14 and later; older versions fall back
        // to the absolute LEFT and RIGHT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            GRAVITY_LEFT = Gravity.START;
            GRAVITY_RIGHT = Gravity.END;

        } else {
            GRAVITY_LEFT = Gravity.LEFT;
            GRAVITY_RIGHT = Gravity.RIGHT;
        }
    }

    protected final native void nStop();

    /**
     * Unregisters the view and stops the native side, then destroys the captured EGL context
     * unless destroyContext has already cleared it.
     */
    public final void destroy() {
        mAllViews.remove(this);
        nStop();

        if (mEglContext != null) {
            mEgl.eglDestroyContext(mEglDisplay, mEglContext);
        }
    }

    /**
     * When true, onPause calls onResume straight away, so sensors and the native side restart
     * right after pausing.
     */
    public boolean mIsNeedToResume = false;

    // Returns false once no further continuous redraw is needed
    protected final native boolean nRender();

    @Override
    public final void onSurfaceCreated(GL10 aGl, EGLConfig aConfig) {
    }

    protected final native void nSetScreenSize();

    /**
     * Stores the size and its reciprocals before nSetScreenSize, so native code reading them sees
     * the new values.
     */
    @Override
    public final void onSurfaceChanged(GL10 aGl, int aWidth, int aHeight) {
        mWidth = aWidth;
        mfWidth = 1.0f / mWidth;

        mHeight = aHeight;
        mfHeight = 1.0f / mHeight;

        // Averages xdpi and ydpi and divides by a fixed constant; for xdpi 400 and ydpi 410 this
        // is 405 / 305.758, about 1.32.
        mDpi = (getResources().getDisplayMetrics().xdpi
                + getResources().getDisplayMetrics().ydpi) * 0.5f / 305.758f;

        nSetScreenSize();
    }

    @Override
    public final void onDrawFrame(GL10 aGl) {
        // When native rendering reports nothing left to redraw, drawing switches to on-demand;
        // touch, key and parameter input set continuous mode again.
        if (!nRender()) {
            setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }

        // Runs on the render thread after the first frame, so saved values reach the native side
        // through nParameter only once the renderer has drawn.
        if (mIsNeedToLoad) {
            mIsNeedToLoad = false;
            load();
        }
    }

    protected final native void nPause();

    /**
     * Sensors stop before the native pause so that no sensor input is forwarded while native code
     * is paused.
     */
    @Override
    public final void onPause() {
        super.onPause();
        mSensorListener.stop();
        nPause();

        if (mIsNeedToResume) {
            onResume();
        }
    }

    protected final native void nResume();

    /**
     * Mirrors onPause in reverse order: the GL thread resumes, sensor listening restarts, then the
     * native side resumes.
     */
    @Override
    public final void onResume() {
        super.onResume();
        mSensorListener.start(this);
        nResume();
    }

    protected final native void nAccelerometer(float aTiltX, float aTiltY,
            float aTiltZ);

    public final void onAccelerometer(final float aTiltX, final float aTiltY,
            final float aTiltZ) {
        nAccelerometer(aTiltX, aTiltY, aTiltZ);
    }

    protected final native void nGyroscope(float aX, float aY, float aZ);

    public final void onGyroscope(final float aX, final float aY, final float aZ) {
        nGyroscope(aX, aY, aZ);
    }

    protected final native void nParameter(final int aId, final int aParam);

    /**
     * Static so that settings widgets can call it without a view. It saves the whole control array
     * first, then forwards the pair to each registered view and wakes its rendering. With no
     * registered views, nothing is saved or forwarded.
     */
    public static final void onParameter(final int aId, final int aParam) {
        if (mAllViews.size() != 0) {
            save(mAllViews.get(0).getContext());

            for (final NativeGlView v : mAllViews) {
                v.nParameter(aId, aParam);
                v.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            }
        }
    }

    protected final native void nKey(final int aKey, final int aKeyType);

    public final void onKey(final int aKey, final int aKeyType) {
        // Sets the top bit of the key code before passing it on, so key 4 becomes 0x80000004.
        nKey(0x80000000 | aKey, aKeyType);
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    protected final native void nTouch(final float aX, final float aY,
            final float aPressure, final int aId, final int aTouchType);

    public final void onTouch(final MotionEvent aEvt) {
        // Touch type codes for nTouch are 0 for press, 1 for release and 2 for move; masked
        // actions not listed keep 0 and are reported as presses.
        int type = 0;

        switch (aEvt.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_HOVER_ENTER:
            type = 0;
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_HOVER_EXIT:
        case MotionEvent.ACTION_CANCEL:
            type = 1;
            break;

        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_HOVER_MOVE:
            type = 2;
            break;
        }

        // A move event reports every pointer and a cancel releases every pointer, while a press or
        // release concerns only the pointer at the action index.
        if (type == 2 || aEvt.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            for (int i = 0; i < aEvt.getPointerCount(); i++) {
                // X is scaled to 0..1 from the left and Y is flipped so that 0 is the bottom edge;
                // on a 1000-pixel-high surface, y 250 becomes 1 - 0.25 = 0.75.
                nTouch(aEvt.getX(i) * mfWidth, 1.0f - aEvt.getY(i) * mfHeight,
                        aEvt.getPressure(i), aEvt.getPointerId(i), type);
            }

        } else {
            // getActionIndex picks the pointer that went down or up, while the pointer id, not the
            // index, identifies it to native code across events.
            int ind = aEvt.getActionIndex();
            nTouch(aEvt.getX(ind) * mfWidth, 1.0f - aEvt.getY(ind) * mfHeight,
                    aEvt.getPressure(ind), aEvt.getPointerId(ind), type);
        }

        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    /**
     * Resolves a string resource by name at runtime; an unknown name gives id 0, and getString
     * then throws Resources.NotFoundException.
     */
    private static String getLocalString(final String aName,
            final Context aContext) {
        Resources _res = aContext.getResources();
        int _id = _res.getIdentifier(aName, "string", aContext.getPackageName());
        return _res.getString(_id);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private static final Point getScreenSize(Context aContext) {
        Point _sz;

        // Display.getSize exists from API 13; earlier versions use the deprecated getWidth and
        // getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            _sz = new Point();
            ((WindowManager) aContext.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getSize(_sz);

        } else {
            Display _d = ((WindowManager) aContext
                    .getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            _sz = new Point(_d.getWidth(), _d.getHeight());
        }

        return _sz;
    }

    /**
     * Toggles the enabled state of the Main activity component. After each click it calls itself
     * again, so the label and the listener match the new state. DONT_KILL_APP keeps the process
     * running through the change.
     */
    private static final void initHideButton(final Button aButton,
            final Context aContext) {
        final PackageManager p = aContext.getPackageManager();
        final String appName = aContext.getPackageName();
        final ComponentName cName = new ComponentName(appName,
                Main.class.getName());

        // Only the explicitly disabled state offers showing; the default and enabled states both
        // offer hiding.
        if (p.getComponentEnabledSetting(cName) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            aButton.setText(R.string.show_app);
            aButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View aView) {
                    p.setComponentEnabledSetting(cName,
                            PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                            PackageManager.DONT_KILL_APP);
                    initHideButton(aButton, aContext);
                }
            });

        } else {
            aButton.setText(R.string.hide_app);
            aButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View aView) {
                    p.setComponentEnabledSetting(cName,
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);
                    initHideButton(aButton, aContext);
                }
            });
        }
    }

    private static final View buildHideButton(final Context aContext) {
        Button _hideApp = new Button(aContext);
        initHideButton(_hideApp, aContext);

        return _hideApp;
    }

    private static final void rate(final Context aContext) {
        // Builds the store details query from this app's package name.
        final String _package = "details?id=" + aContext.getPackageName();

        Intent _intent = new Intent(Intent.ACTION_VIEW);
        _intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Tries the market scheme first and falls back to the web store page when no app handles
        // it; if the fallback also fails, the failure is ignored.
        try {
            _intent.setData(Uri.parse("market://" + _package));
            aContext.startActivity(_intent);

        } catch (ActivityNotFoundException e) {
            try {
                _intent.setData(Uri.parse("https://play.google.com/store/apps/"
                        + _package));
                aContext.startActivity(_intent);

            } catch (Exception e2) {
            }
        }
    }

    private static final void more(final Context aContext) {
        Intent _intent = new Intent(Intent.ACTION_VIEW);
        _intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Same two-step attempt as rate, but for a publisher search instead of a details page.
        try {
            _intent.setData(Uri.parse("market://"
                    + "search?q=pub:ExampleStudio"));
            aContext.startActivity(_intent);

        } catch (ActivityNotFoundException e) {
            try {
                _intent.setData(Uri
                        .parse("http://play.google.com/store/search?q=pub:ExampleStudio"));
                aContext.startActivity(_intent);

            } catch (Exception e2) {
            }
        }
    }

    /**
     * Builds the settings panel from mControls and returns it: an empty gray vertical layout when
     * there are no controls, otherwise the filled layout wrapped in a ScrollView. Widgets hold the
     * shared UiElement objects, so their listeners update mVal directly before calling
     * onParameter.
     */
    public static View showSettings(final Activity aContext) {
        LinearLayout _control_layout = new LinearLayout(aContext);
        ViewGroup _settings = _control_layout;
        _settings.setBackgroundColor(0xf4404040);
        _control_layout.setOrientation(LinearLayout.VERTICAL);

        if (mControls != null) {
            _settings.setDrawingCacheEnabled(true);

            Point _sz = getScreenSize(aContext);
            // Panel width is 500/720 of the shorter screen side; on a 1080x1920 screen that is 750
            // pixels, giving hpad 18 and vpad 36.
            final int width = Math.min(_sz.x, _sz.y) * 500 / 720;
            _settings.setMinimumWidth(width);

            final int hpad = width / 40;
            final int vpad = hpad * 2;

            final FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

            final FrameLayout.LayoutParams text_layout = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, GRAVITY_RIGHT);

            for (final UiElement control : mControls) {
                switch (control.mType) {
                case Button: {
                    Button _bt = new Button(aContext);
                    // Buttons carry no value and report 0 on each click.
                    _bt.setText(getLocalString(control.mTexts[0], aContext));
                    _bt.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View aView) {
                            onParameter(control.mId, 0);
                        }

                    });

                    _control_layout.addView(_bt, layout);
                }
                    break;

                case CheckBox: {
                    TextView _tv = new TextView(aContext);
                    _tv.setPadding(hpad, vpad, hpad, vpad);
                    _tv.setText(getLocalString(control.mTexts[0], aContext));
                    _tv.setTextColor(Color.WHITE);

                    CheckBox _cbox = new CheckBox(aContext);
                    // The checked state is set before the listener is attached, so building the
                    // panel does not trigger onParameter.
                    _cbox.setChecked(control.mVal == 1);
                    _cbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton item,
                                boolean aIsChecked) {
                            control.mVal = item.isChecked() ? 1 : 0;
                            onParameter(control.mId, control.mVal);
                        }

                    });

                    LinearLayout ll = new LinearLayout(aContext);
                    ll.setOrientation(LinearLayout.HORIZONTAL);
                    ll.setGravity(Gravity.CENTER_VERTICAL);
                    ll.addView(_tv, text_layout);
                    ll.addView(_cbox);

                    _control_layout.addView(ll);
                }
                    break;

                case SeekBar: {
                    final TextView _tv = new TextView(aContext);
                    _tv.setPadding(hpad, vpad, hpad, vpad);
                    _tv.setText(getLocalString(control.mTexts[0], aContext));
                    _tv.setTextColor(Color.WHITE);

                    SeekBar _sbar = new SeekBar(aContext);
                    // The SeekBar always starts at 0, so its range and progress are offset by
                    // mMinVal; for min 10, max 50 and value 20 it gets max 40 and progress 10, and
                    // onProgressChanged adds the 10 back.
                    _sbar.setMax(control.mMaxVal - control.mMinVal);
                    _sbar.setProgress(control.mVal - control.mMinVal);
                    _sbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onProgressChanged(SeekBar item, int value,
                                boolean aFromUser) {
                            control.mVal = item.getProgress()
                                    + control.mMinVal;
                            _tv.setText(getLocalString(control.mTexts[0],
                                    aContext));
                            onParameter(control.mId, control.mVal);
                        }
                    });

                    LinearLayout ll = new LinearLayout(aContext);
                    ll.setOrientation(LinearLayout.HORIZONTAL);
                    ll.setGravity(Gravity.CENTER_VERTICAL);
                    ll.addView(_tv, text_layout);
                    ll.addView(_sbar, layout);

                    _control_layout.addView(ll);
                }
                    break;

                case ComboBox: {
                    TextView _tv = new TextView(aContext);
                    _tv.setPadding(hpad, vpad, hpad, vpad);
                    _tv.setText(getLocalString(control.mTexts[0], aContext)
                            + ": ");
                    _tv.setTextColor(Color.WHITE);

                    Spinner _cb = new Spinner(aContext);
                    _cb.setPadding(hpad, vpad, hpad, vpad);

                    // Item i of the spinner is text i + 1, so the selected position maps straight
                    // to mVal.
                    String[] _items = new String[control.mTexts.length - 1];
                    for (int i = 0; i < _items.length; i++) {
                        _items[i] = getLocalString(control.mTexts[i + 1],
                                aContext);
                    }

                    ArrayAdapter<String> _cb_adapter = new ArrayAdapter<String>(
                            aContext, android.R.layout.simple_spinner_item,
                            _items);
                    _cb_adapter
                            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    _cb.setAdapter(_cb_adapter);
                    // mVal is used directly as the item position.
                    _cb.setSelection(control.mVal);

                    _cb.setPrompt(getLocalString(control.mTexts[0], aContext));
                    _cb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(final AdapterView<?> aParent,
                                final View aView, final int aPosition,
                                final long aId) {
                            control.mVal = aPosition;
                            onParameter(control.mId, control.mVal);
                        }

                        @Override
                        public void onNothingSelected(
                                final AdapterView<?> aParent) {
                        }
                    });

                    LinearLayout ll = new LinearLayout(aContext);
                    ll.setOrientation(LinearLayout.HORIZONTAL);
                    ll.setGravity(Gravity.CENTER_VERTICAL);
                    ll.addView(_tv, text_layout);
                    ll.addView(_cb, layout);

                    _control_layout.addView(ll);
                }
                    break;
                }

                // A separator line follows each control, hpad/5 pixels high, which is 3 pixels for
                // hpad 18.
                FrameLayout _line = new FrameLayout(aContext);
                _line.setMinimumHeight(hpad / 5);
                _line.setMinimumWidth(width);
                _line.setBackgroundColor(0xff808080);
                _control_layout.addView(_line);
            }

            LinearLayout _ll = new LinearLayout(aContext);
            _ll.setOrientation(LinearLayout.HORIZONTAL);
            _ll.setGravity(GRAVITY_LEFT);

            Button _about = new Button(aContext);
            _about.setText(R.string.about);
            _about.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View aView) {
                    Intent _intent = new Intent(aContext, About.class);
                    _intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    aContext.startActivity(_intent);
                }
            });

            RatingBar _rate = new RatingBar(aContext);
            // A one-star bar used as a button: any rating change opens the store page.
            _rate.setNumStars(1);
            _rate.setRating(1);
            _rate.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(final RatingBar aRatingBar,
                        final float aRating, final boolean aFromUser) {
                    rate(aContext);
                }
            });

            TextView _trate = new TextView(aContext);
            _trate.setText(R.string.rate);
            _trate.setTextColor(0xff3f73db);
            _trate.setPaintFlags(_trate.getPaintFlags()
                    | Paint.UNDERLINE_TEXT_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
            _trate.setLinksClickable(true);
            _trate.setPadding(
                    0,
                    0,
                    (int) (10.0f * aContext.getResources().getDisplayMetrics().density),
                    0);

            _trate.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View aView) {
                    rate(aContext);
                }
            });

            _ll.addView(_rate);
            _ll.addView(_trate);
            _ll.addView(_about, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            _control_layout.addView(_ll, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            Button _more = new Button(aContext);
            _more.setText(R.string.more);
            _more.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View aView) {
                    more(aContext);
                }
            });

            _control_layout.addView(_more, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));

            // The last row is the hide/show button, whose label reflects the current component
            // state.
            _control_layout.addView(buildHideButton(aContext));

            // Wrapping happens after all rows are added, so a long list can scroll.
            ScrollView _sv = new ScrollView(aContext);
            _sv.addView(_settings);
            _settings = _sv;
        }

        return _settings;
    }

    /**
     * Failures are ignored, so a failed write can leave a partial state file, which load() skips.
     */
    private final static void save(final Context aContext) {
        // Writes to the state file under the app files directory, replacing it on each call; the
        // whole array is written, including a null mControls.
        try (FileOutputStream _f = new FileOutputStream(new File(aContext.getFilesDir()
                + "/state"));
                ObjectOutputStream _s = new ObjectOutputStream(_f)) {
            _s.writeObject(mControls);

        } catch (Exception e) {
        }
    }

    /**
     * Restores saved values into the current controls position by position. A slot is applied only
     * when its id and type match and it is not a Button. Values are clamped into the current
     * element's bounds, since bounds are not saved, so a SeekBar with range 0..100 turns a saved
     * 130 into 100. A missing or unreadable file, or a null mControls, throws inside the try, and
     * nothing further is restored.
     */
    protected final void load() {
        try (FileInputStream _f = new FileInputStream(new File(getContext().getFilesDir()
                + "/state"));
                ObjectInputStream _s = new ObjectInputStream(_f)) {
            final UiElement[] _controls = (UiElement[]) _s.readObject();

            final int _num = Math.min(_controls.length, mControls.length);
            for (int i = 0; i < _num; i++) {
                if (mControls[i].mId == _controls[i].mId
                        && _controls[i].mType != UiElement.UiType.Button
                        && mControls[i].mType == _controls[i].mType) {
                    mControls[i].mVal = Math.min(mControls[i].mMaxVal,
                            Math.max(mControls[i].mMinVal, _controls[i].mVal));

                    nParameter(mControls[i].mId, mControls[i].mVal);
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Creates the context and remembers the EGL, display and context so that destroy can free it
     * outside the factory callbacks.
     */
    @Override
    public EGLContext createContext(EGL10 aEgl, EGLDisplay aDisplay,
            EGLConfig aEglConfig) {
        // Requests an OpenGL ES 2 context, matching setEGLContextClientVersion(2).
        int[] attrib_list = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
        EGLContext context = aEgl.eglCreateContext(aDisplay, aEglConfig,
                EGL10.EGL_NO_CONTEXT, attrib_list);

        mEgl = aEgl;
        mEglContext = context;
        mEglDisplay = aDisplay;

        return context;
    }

    @Override
    public void destroyContext(EGL10 aEgl, EGLDisplay aDisplay,
            EGLContext aContext) {
        // Clearing mEglContext stops destroy from destroying this context a second time.
        aEgl.eglDestroyContext(aDisplay, aContext);
        mEglContext = null;
    }

}
