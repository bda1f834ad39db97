/*
 * The picture has the @Config size: 360 by 640 dp at xhdpi, twice the dp, so 720 by 1280 pixels.
 */
package com.zenvario.prsi;

import android.graphics.Bitmap;

import cardgame.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the program in Robolectric (the launcher intent, or the link in -Dlink), lets the frame
 * loop run for a few seconds and saves what the view shows to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws IOException {
        // An empty -Dlink, the default, means no link, so the launcher intent is used.
        final String link = System.getProperty("link", "");
        final Bitmap screen = Screen.frames(Screen.start(link.isEmpty() ? null : link), 3000);
        // Paths are relative to the working directory; mkdirs makes target if it is missing.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }
}
