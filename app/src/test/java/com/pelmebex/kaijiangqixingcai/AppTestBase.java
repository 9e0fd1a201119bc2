package com.pelmebex.kaijiangqixingcai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.login.LoginManager;
import com.pelmebex.core.domain.User;
import com.pelmebex.standin.server.StandinServer;
import com.pelmebex.standin.server.UserReplies;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/** The app under Robolectric against the stand-in server, started the way a user starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandinTestApp.class)
public abstract class AppTestBase {
    private static final AtomicInteger PHONES = new AtomicInteger(1);

    protected StandinServer server() {
        return Standin.server();
    }

    protected MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        return main;
    }

    /** Builds the activity that {@code from} started last (as the system would show it). */
    protected Activity followStarted(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            // implicit intents (permission requests, system pages) are not screens of the app
            next = shadowOf(from).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("nothing was started from " + from);
        }
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity shown = Robolectric.buildActivity(type, next).setup().get();
            idle(300);
            return shown;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes an account on the server with a fresh phone and signs in through LoginManager. */
    protected UserReplies.Account signIn(String name) {
        String phone = String.format("139%08d", (int) (System.nanoTime() % 100000000L));
        UserReplies.Account a = new UserReplies.Account();
        a.id = 50000 + PHONES.getAndIncrement() + (int) (System.nanoTime() % 1000) * 10;
        a.phone = phone;
        a.password = "secret1";
        a.name = name + a.id;
        a.createTime = System.currentTimeMillis();
        server().users.users.put(a.id, a);
        phoneLogin(RuntimeEnvironment.application, phone, "secret1");
        return a;
    }

    /** Signs in through the app's own phone login and completes it, as the login screen does. */
    protected void phoneLogin(final Context context, String phone, String password) {
        final User[] done = new User[1];
        LoginManager.getInstance().phoneLogin(1, phone, password, new ResultCallback() {
            @Override
            public void onSuccess(int requestCode, Object result, Object extra) {
                done[0] = (User) result;
                LoginManager.getInstance().completeLogin(done[0], context);
            }

            @Override
            public boolean onError(int requestCode, Object error, Object extra) {
                throw new AssertionError("login failed: " + error);
            }
        });
        waitFor(() -> done[0] != null && User.isLoggedIn());
    }

    protected void waitFor(Callable<Boolean> condition) {
        Standin.waitFor(condition);
    }

    /** Lets the main looper and the network run for about ms milliseconds of the app's clock. */
    protected void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** The texts of the visible TextViews under root. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    protected static boolean shows(Activity activity, String text) {
        for (String t : texts(activity.getWindow().getDecorView())) {
            if (t.contains(text)) {
                return true;
            }
        }
        return false;
    }

    protected static View find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /** The first shown TextView whose text is text (trimmed). A word that its laid-out parent left with no size (one over a picture the code hid) is not shown. */
    protected static View find(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().trim().equals(text)
                && !(root.getWidth() == 0 && root.getHeight() == 0 && ((View) root.getParent()).isLaidOut())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = find(g.getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Clicks the view or its nearest clickable parent. */
    protected static void tap(View v) {
        if (v == null) {
            throw new AssertionError("no such view");
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
