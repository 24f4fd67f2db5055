/*
 * Drives the settings panel of a running Main and checks what the controls do beyond the screen.
 * Every live NativeGlView sees each change, and the values go to a file named state in the app's
 * files directory as a serialized UiElement array. A new view reads that file back, skipping some
 * entries and clamping others. The rate, more and hide buttons are checked through the intents
 * they start and the component state they set. Because the controls are a static array, values()
 * sees whatever the latest restore left.
 */
package com.meltemex;

import static com.meltemex.MainTest.find;
import static com.meltemex.MainTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.meltemex.NativeGlView.UiElement;
import com.meltemex.NativeGlView.UiElement.UiType;
import com.meltemex.Material_Design_3D_Live_WP.Main;
import com.meltemex.Material_Design_3D_Live_WP.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final ActivityController<Main> mMain = Robolectric.buildActivity(Main.class).setup();
    private final View mContent = mMain.get().findViewById(android.R.id.content);
    /**
     * Written with Java serialization as a UiElement array; restore() writes the same form to feed
     * a view.
     */
    private final File mState = new File(mMain.get().getFilesDir(), "state");

    @After
    public void close() {
        mMain.pause().stop().destroy();
    }

    private int[] values() {
        int[] _values = new int[NativeGlView.mControls.length];
        for (int i = 0; i < _values.length; i++) {
            _values[i] = NativeGlView.mControls[i].mVal;
        }
        return _values;
    }

    @Test
    public void eachControlSendsItsValueToEveryViewAndSavesTheState() throws Exception {
        // Built but never attached, so its switch to continuous rendering shows that changes reach
        // views outside the layout too.
        final NativeGlView _other = new NativeGlView(mMain.get());
        final NativeGlView _view = find(mContent, NativeGlView.class);
        final SeekBar _speed = find(mContent, SeekBar.class);
        final Spinner _theme = find(mContent, Spinner.class);
        Runnable[] _changes = {find(mContent, CheckBox.class)::performClick,
                () -> _speed.setProgress(3),
                () -> _theme.getOnItemSelectedListener().onItemSelected(_theme, null, 1, 1),
                text(mContent, R.string.reset_view)::performClick};

        for (Runnable _change : _changes) {
            // Both views start each round rendering on demand, so CONTINUOUSLY afterwards comes
            // from that one change.
            _view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            _other.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            _change.run();
            assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, _view.getRenderMode());
            assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, _other.getRenderMode());
        }
        _other.destroy();

        ObjectInputStream _in = new ObjectInputStream(new FileInputStream(mState));
        UiElement[] _saved = (UiElement[]) _in.readObject();
        _in.close();
        // Index 1 is the check box, which the click cleared from its default of 1. The bar's
        // progress of 3 is stored as 4, one above it, and index 3 holds spinner position 1.
        assertEquals(0, _saved[1].mVal);
        assertEquals(4, _saved[2].mVal);
        assertEquals(1, _saved[3].mVal);
    }

    /** Saves the given state, if any, and returns the render mode after a new view's second frame. */
    private int restore(final UiElement... aSaved) throws Exception {
        // With no arguments the file is left as it is, so a file deleted beforehand tests the
        // defaults.
        if (aSaved.length > 0) {
            ObjectOutputStream _out = new ObjectOutputStream(new FileOutputStream(mState));
            _out.writeObject(aSaved);
            _out.close();
        }
        // A fresh view reads the state, then two frames show whether anything reached the engine
        // after the first one: CONTINUOUSLY means values were restored, and WHEN_DIRTY means none
        // were.
        NativeGlView _view = new NativeGlView(mMain.get());
        _view.onResume();
        _view.onDrawFrame(null);
        _view.onDrawFrame(null);
        _view.destroy();
        return _view.getRenderMode();
    }

    @Test
    public void theSavedStateIsRestoredClampedAfterTheFirstFrame() throws Exception {
        mState.delete();
        // With no file nothing is restored, and the defaults are 0, 1, 5, 0.
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, restore());
        assertArrayEquals(new int[] {0, 1, 5, 0}, values());

        // A Button, a changed id and a changed type are skipped.
        restore(new UiElement(UiType.Button, null, 1, 7, 0, 0),
                new UiElement(UiType.CheckBox, null, 9, 0, 0, 1),
                new UiElement(UiType.SeekBar, null, 3, 99, 0, 0),
                new UiElement(UiType.SeekBar, null, 4, 1, 0, 0));
        // Entries match controls by ids 1 to 4, which are the indices of values() plus one. Here
        // 99 on the bar becomes its upper limit of 10.
        assertArrayEquals(new int[] {0, 1, 10, 0}, values());

        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY,
                restore(new UiElement(UiType.Button, null, 1, 0, 0, 0),
                        new UiElement(UiType.CheckBox, null, 2, 0, 0, 1),
                        new UiElement(UiType.SeekBar, null, 3, -5, 0, 0),
                        new UiElement(UiType.ComboBox, new String[3], 4, 5, 0, 0)));
        // The button entry is skipped, the check box takes 0, -5 on the bar rises to 1, and 5 on
        // the spinner becomes 1.
        assertArrayEquals(new int[] {0, 0, 1, 1}, values());
    }

    @Test
    public void rateAndMoreOpenTheStoreOrElseTheWeb() {
        String _rate = "market://details?id=" + mMain.get().getPackageName();
        // The store address carries this package's name, and lowering the rating bar to 0 starts
        // the same address.
        text(mContent, R.string.rate).performClick();
        assertEquals(_rate, shadowOf(mMain.get()).getNextStartedActivity().getDataString());
        find(mContent, RatingBar.class).setRating(0);
        assertEquals(_rate, shadowOf(mMain.get()).getNextStartedActivity().getDataString());
        text(mContent, R.string.more).performClick();
        assertEquals("market://search?q=pub:ExampleStudio",
                shadowOf(mMain.get()).getNextStartedActivity().getDataString());

        // With no store app, only a browser takes the address.
        ComponentName _browser = new ComponentName(mMain.get(), "Browser");
        IntentFilter _web = new IntentFilter(Intent.ACTION_VIEW);
        _web.addCategory(Intent.CATEGORY_DEFAULT);
        _web.addDataScheme("https");
        shadowOf(mMain.get().getPackageManager()).addActivityIfNotPresent(_browser);
        shadowOf(mMain.get().getPackageManager()).addIntentFilterForActivity(_browser, _web);
        // checkActivities(true) makes starting an intent that no activity handles fail, and only
        // the https filter above has a handler, so the store address cannot open.
        shadowOf(mMain.get().getApplication()).checkActivities(true);
        text(mContent, R.string.rate).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + mMain.get().getPackageName(),
                shadowOf(mMain.get()).getNextStartedActivity().getDataString());
        text(mContent, R.string.more).performClick();
        assertNull(shadowOf(mMain.get()).getNextStartedActivity());
    }

    @Test
    public void theHideButtonHidesAndShowsMain() {
        PackageManager _pm = mMain.get().getPackageManager();
        ComponentName _main = new ComponentName(mMain.get(), Main.class);
        Button _hide = (Button) text(mContent, R.string.hide_app);

        // The first click disables Main's component and relabels the button show_app; the second
        // click returns the component to its default state and restores the label.
        _hide.performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                _pm.getComponentEnabledSetting(_main));
        assertEquals(mMain.get().getString(R.string.show_app), _hide.getText().toString());

        _hide.performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                _pm.getComponentEnabledSetting(_main));
        assertEquals(mMain.get().getString(R.string.hide_app), _hide.getText().toString());
    }

}
