/*
 * Drives the app screen by screen without a device. It starts one local Server and puts its two
 * URLs in system properties before any screen opens. It then builds each activity from the intent
 * the previous screen started, so extras pass along exactly as the app set them. For every screen
 * it prints the visible texts and saves a fixed-size picture. The walk stops after five screens,
 * when a screen starts nothing, or when the started intent names no explicit component.
 */
package com.obtevan.reval;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtevan.reval.base.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import reval.server.Server;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run (README "Run"): starts the stand-in server, points the app at it,
 * launches the launcher activity under Robolectric, lets the splash time pass, and for each screen
 * that opens prints its activity and visible texts and writes a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        Server server = Server.start(0, 0);
        System.setProperty("HOST_URL", server.hostUrl());
        System.setProperty("SOCKET_URL", server.socketUrl());
        File screens = new File("target/screens");
        screens.mkdirs();
        Intent next = new Intent(Intent.ACTION_MAIN).setClass(org.robolectric.RuntimeEnvironment.getApplication(), SplashActivity.class);
        // The counter n caps the walk at five screens and also prefixes the file names, so the
        // first picture is 1-SplashActivity.png.
        for (int n = 1; next != null && next.getComponent() != null && n <= 5; n++) {
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, next).setup().get();
            // This moves the main looper's clock forward two seconds. Timed work posted during
            // setup within that window runs before the texts are read and before the next started
            // activity is taken.
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
            View root = activity.getWindow().getDecorView();
            System.out.println("== " + screen.getName());
            printTexts(root);
            // An exact 480 by 800 measure and layout gives every screen the same bitmap size,
            // matching the bitmap created next.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(screens, n + "-" + screen.getSimpleName() + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // This pops the intent the screen started, or null when it started none, which ends
            // the loop.
            next = shadowOf(activity).getNextStartedActivity();
        }
        server.stop();
    }

    /**
     * Walks the view tree depth first in child order. A view that is not VISIBLE is skipped
     * together with its whole subtree. Only text views with non-empty text are printed, and
     * buttons and edit texts count here because they are TextView subclasses.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
