/*
 * Runs the app under Robolectric as a single test. It launches the package's launch activity,
 * drives the main looper in 100 ms steps for a set time while starting each activity the app asks
 * for, then prints the visible texts and saves a PNG of the last screen. The test method relies on
 * the start and printTexts helpers.
 */
package com.obrinor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): runs the app on its host, Robolectric. Starts the manifest's MAIN/LAUNCHER
 * activity as Android would, lets the app run (following the screens it opens), then prints the texts on
 * the screen and writes a picture of it to target/screen.png. -Dobrinor.server points the app at a backend.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        Activity screen = start(intent);
        // The run time defaults to 4000 ms and can be set with -Dobrinor.run.ms. Wall-clock time
        // bounds the loop, while idleFor advances the looper's clock by 100 ms each pass.
        long end = System.currentTimeMillis() + Long.getLong("obrinor.run.ms", 4000L);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // At most one started activity is taken per pass, and the latest one becomes the
            // screen that is printed and drawn.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) screen = start(next);
            Thread.sleep(20);
        }
        System.out.println("Screen: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component; setup runs the activity through create,
        // start and resume and makes its window visible.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void printTexts(View view) {
        // Hidden views end the walk for their whole branch, so texts inside an invisible view or
        // under a hidden parent are not printed.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
