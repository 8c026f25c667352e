/*
 * Starts the app, checks that the pack page shows 28 pills, then renders the whole window into a
 * 480x800 bitmap and saves it as a PNG. The pills are counted among the direct children of the
 * pack view's first child. The sizes used for measuring, layout and the bitmap all match the 480dp
 * by 800dp configuration.
 */
package com.qualatra.pill.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.qualatra.pill.R;
import com.qualatra.pill.components.Pill;
import com.qualatra.pill.components.PillPack;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Opens the app as its launcher does and writes a picture of the window to target/pill-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class StartAppTest {

    @Test
    public void startsOnThePackPage() throws Exception {
        MainActivity activity = App.start();
        PillPack pack = App.fragment(activity).pack;
        ViewGroup grid = (ViewGroup) pack.getChildAt(0);
        int pills = 0;
        // Only children that are Pill instances count, so any other views in the grid are skipped.
        for (int i = 0; i < grid.getChildCount(); i++)
            if (grid.getChildAt(i) instanceof Pill)
                pills++;
        assertEquals(28, pills);

        View window = activity.getWindow().getDecorView();
        // The window must be measured and then laid out before it is drawn, or it has no size and
        // draws nothing.
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and FileOutputStream throws if
        // the target directory does not exist.
        File file = new File("target/pill-screen.png").getAbsoluteFile();
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value 100 is ignored; compress returns false if the
        // image could not be written.
        assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        out.close();
        System.out.println("Screen written to " + file);
    }
}
