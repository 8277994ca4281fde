/*
 * Starts the activity through Host, lays the window out at the activity's own shirina and vysota,
 * and draws it into an ARGB_8888 bitmap. Native graphics mode is on, so the PNG holds the real
 * rendering.
 */
package com.elnenia.grandpianizator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start: runs the app under Robolectric on a landscape phone screen, prints what the
 * screen shows and saves a picture of the window as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity activity = Host.start().get();
        View window = activity.getWindow().getDecorView();
        // measure and layout must run before draw; otherwise the views have no size and the
        // picture is blank.
        window.measure(View.MeasureSpec.makeMeasureSpec(activity.shirina, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(activity.vysota, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, activity.shirina, activity.vysota);
        System.out.println("preloader shown: " + (activity.preloader.getVisibility() == View.VISIBLE));
        System.out.println("song: " + activity.globalTitle + ", parts: " + activity.globalUSEGO);
        System.out.println("catalogue rows: " + activity.adapter.getCount());
        Bitmap picture = Bitmap.createBitmap(activity.shirina, activity.vysota, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // FileOutputStream throws if the target directory is missing. Try-with-resources closes
        // the stream even when compress fails.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/screen.png");
    }
}
