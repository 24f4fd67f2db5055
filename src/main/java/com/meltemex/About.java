/*
 * Inflates the about layout, and on back press finishes itself after the default back handling has
 * run.
 */
package com.meltemex;

import android.app.Activity;
import android.os.Bundle;

import com.meltemex.Material_Design_3D_Live_WP.R;

public class About extends Activity {

    @Override
    protected final void onCreate(final Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        setContentView(R.layout.about);
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
