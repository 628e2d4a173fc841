/*
 * Launches the app once from a fresh state through AppRun, draws the activity it ends on into a
 * bitmap and writes that as target/start-screen.png, then prints the activity's class and the
 * file's path. NATIVE graphics mode makes the Canvas draw real pixels, and the qualifiers fix a
 * 360 by 740 dp screen for the layout to fill.
 */
package com.ralvano.mraccentschool;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The app from its launcher against the replacement server: prints the screen shown and saves it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class StartRun {
    @Test
    public void start() throws Exception {
        AppRun.fresh();
        Activity shown = AppRun.launch();
        View root = shown.getWindow().getDecorView();
        // The bitmap takes the decor view's size as it was laid out for the configured screen.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Showing: " + shown.getClass().getName());
        System.out.println("Screen: " + png);
    }
}
