/*
 * Builds About through its full start-up on Robolectric, checks that the first child of its layout
 * is a text showing the app name, and checks that Back finishes the activity.
 */
package com.meltemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.meltemex.Material_Design_3D_Live_WP.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void showsTheAboutLayoutAndBackClosesIt() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        // The content frame's first child is About's own layout.
        ViewGroup layout = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content))
                .getChildAt(0);
        assertEquals(about.getString(R.string.app_name),
                ((TextView) layout.getChildAt(0)).getText().toString());

        about.onBackPressed();
        assertTrue(about.isFinishing());
    }

}
