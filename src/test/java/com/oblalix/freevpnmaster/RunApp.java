/*
 * Starts the app as the launcher would and reports what it shows. launch builds the launcher
 * activity from the package's launch intent, sends the connectivity broadcast, waits for fetches
 * and prints each visible text. run then draws the window's decor view into a bitmap and writes it
 * as a PNG file. With the offline flag, the first screen is taken through pause, stop and destroy
 * before the network is dropped and the app starts again, so the screenshot shows the offline
 * start.
 */
package com.oblalix.freevpnmaster;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, Android's part only: launches the manifest's launcher activity, sends the
 * connectivity broadcast, prints what the screen shows and writes a screenshot (-Dscreenshot,
 * default target/screenshot.png). With -Doffline=true a second start follows without network.
 * Run: mvn -B test -Dtest=RunApp (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<? extends Activity> controller = launch(app);
        if (Boolean.getBoolean("offline")) {
            controller.pause().stop().destroy();
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            controller = launch(app);
        }
        View screen = controller.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        String path = System.getProperty("screenshot", "target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so Bitmap.compress ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + path);
    }

    private ActivityController<? extends Activity> launch(Context app) throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Thirty rounds of 100 ms looper idling plus a 100 ms real sleep give about three seconds
        // of wall time, so background fetches can post their results before the screen is printed.
        for (int i = 0; i < 30; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        System.out.println(intent.getComponent().getShortClassName() + " shows:");
        print(controller.get().getWindow().getDecorView());
        return controller;
    }

    private void print(View view) {
        // Prints only TextViews whose isShown is true, which needs every ancestor visible. Views
        // inside a hidden group are skipped, and leaves that show no text print nothing.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
