/*
 * Starts a BackendServer and puts its URL in the ellaren.server system property before the
 * launcher activity is built, so the app reads that address while it sets up. It then runs the
 * main looper for about a second so loads can post their results, and prints the texts of every
 * visible TextView. Finally it renders the window into a 480×800 PNG. The finally block clears the
 * property and stops the server even when launching or drawing throws, so later tests in the same
 * JVM inherit neither.
 */
package com.ellaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellaren.server.BackendServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): runs the server replacement, points the app at it, launches the
 * manifest's launcher activity, prints its visible texts and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start();
        System.setProperty("ellaren.server", server.url());
        try {
            // getLaunchIntentForPackage returns null when the manifest declares no launcher
            // activity, and the next line then throws a NullPointerException.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // asSubclass throws a ClassCastException here if the launcher class is not an
            // Activity, instead of failing later inside Robolectric.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // Each round runs what is queued on the main looper and then sleeps 20 ms, so 50
            // rounds give background work about one second to post results back; idling alone
            // would only run work that is already queued.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            View root = activity.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder();
            collectTexts(root, texts);
            System.out.println("Screen " + launcher.getSimpleName() + ":" + texts);
            // Measure and layout use exactly the bitmap's 480×800 size; without them the views
            // keep zero size and draw nothing.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The relative path resolves against the JVM's working directory, and the target
            // folder must already exist or FileOutputStream throws.
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            System.clearProperty("ellaren.server");
            server.stop();
        }
    }

    /**
     * Depth-first walk in child order, so texts come out in view-tree order. A view that is not
     * VISIBLE prunes its whole subtree, while views hidden only by overlap or clipping still
     * count. Empty texts are skipped and each text goes on its own indented line.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
