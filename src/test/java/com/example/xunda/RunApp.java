package com.example.xunda;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.example.xunda.activity.StartActivity;
import com.example.xunda.uitls.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in its host: Robolectric launches StartActivity against the server that -Dxunda.api
 * names and saves a picture of the screen to target/screen.png (README, "Run the app").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void start() throws Exception {
        // Without -Dxunda.api the built-in address is kept. Images are fetched from the same
        // server.
        Common.apiUri = System.getProperty("xunda.api", Common.apiUri);
        Common.imgUri = Common.apiUri;
        View screen = Robolectric.setupActivity(StartActivity.class).getWindow().getDecorView();
        // The screen is measured and laid out by hand at 480×800, because nothing else gives the
        // decor view a size to draw into.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so this fails when target/ does not
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
