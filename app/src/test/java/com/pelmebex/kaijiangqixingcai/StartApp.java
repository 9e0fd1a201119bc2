/*
 * Starts the launcher activity under Robolectric and follows it to the main screen. It then saves
 * a picture of that screen and the visible texts under target/. The test's asserts check nothing;
 * the outputs are the files and one console line. The test's first steps run the splash and build
 * whatever activity it asked to start. A fixed stretch of real time then lets replies from the
 * local server reach the screen. After that the window is laid out, drawn and dumped.
 */
package com.pelmebex.kaijiangqixingcai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmebex.doubleball.wxapi.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;

/**
 * The start command (see README): starts the stand-in server, then the launcher activity under
 * Robolectric, follows the splash to the main screen and leaves target/start-screenshot.png and
 * target/start-texts.txt.  Run with
 * mvn -B test -pl app -am -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandinTestApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // setup() takes the splash through create, start and resume, so anything it schedules at
        // start is already on the main looper.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moves the paused main looper's clock three seconds ahead, so delayed work due within
        // that window runs now instead of after real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Robolectric records a started activity's intent but never launches it; null here means
        // the splash started nothing and the splash itself is captured.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity shown = splash;
        if (next != null) {
            // The class comes from the intent's component name, so any activity the splash picks
            // is built with that same intent as its extras source.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            shown = Robolectric.buildActivity(type, next).setup().get();
        }
        // Runs for four seconds of wall time, advancing the looper 100 ms per round and sleeping
        // 50 ms, so replies arriving on other threads can post back and be handled.
        long end = System.currentTimeMillis() + 4000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // The decor view is measured and laid out at exactly 1080×1920 so the drawn bitmap and the
        // layout agree in size.
        View root = shown.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // Drawing gives real pixels only because the class runs in NATIVE graphics mode.
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; mkdirs does nothing if target already
        // exists.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start-screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter("target/start-texts.txt", "UTF-8")) {
            out.println("activity: " + shown.getClass().getName());
            dump(root, out);
        }
        System.out.println("start: " + shown.getClass().getName() + "; wrote target/start-screenshot.png and target/start-texts.txt");
    }

    /**
     * Writes texts depth first in child order, skipping any view that is not shown along with its
     * whole subtree, and skipping empty TextViews.
     */
    private static void dump(View view, PrintWriter out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), out);
            }
        }
    }
}
