package com.meltemex.Material_Design_3D_Live_WP;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.meltemex.NativeGlView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app on Robolectric, the Android host here: builds Main as Android would, plays the GL
 * thread's part for one frame, and writes a picture of Main's window to target/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Main _main = Robolectric.buildActivity(Main.class).setup().get();
        View _window = _main.getWindow().getDecorView();
        // The path goes from the content frame to Main's FrameLayout, whose first child is the
        // view.
        NativeGlView _view = (NativeGlView) ((ViewGroup) ((ViewGroup) _main
                .findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // No GL thread runs here, so the test sizes the view to the window and draws one frame
        // itself, with a null GL.
        _view.onSurfaceChanged(null, _window.getWidth(), _window.getHeight());
        _view.onDrawFrame(null);

        Bitmap _picture = Bitmap.createBitmap(_window.getWidth(), _window.getHeight(),
                Bitmap.Config.ARGB_8888);
        _window.draw(new Canvas(_picture));
        // The target directory must already exist, or FileOutputStream throws
        // FileNotFoundException.
        FileOutputStream _out = new FileOutputStream("target/main.png");
        // PNG is lossless, so the quality value 100 is ignored.
        _picture.compress(Bitmap.CompressFormat.PNG, 100, _out);
        _out.close();
        System.out.println("Main's window is drawn in target/main.png");
    }

}
