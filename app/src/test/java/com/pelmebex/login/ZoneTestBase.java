package com.pelmebex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.pelmebex.core.R;
import com.pelmebex.kaijiangqixingcai.AppTestBase;
import com.pelmebex.kaijiangqixingcai.MainActivity;

import org.robolectric.Robolectric;

/** The 我的 tab and signing in through LoginActivity, as the my-zone tests start. */
public abstract class ZoneTestBase extends AppTestBase {

    /** Clicks the view with that text, or the nearest clickable view holding it. */
    protected static void clickText(View root, String text) {
        View v = find(root, text);
        while (v != null && !v.isClickable()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        assertNotNull(text, v);
        v.performClick();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected MainActivity openMyZone() {
        MainActivity main = startMain();
        if (LoginManager.getInstance().getCurrentUser() != null) {
            // the signed-in user of an earlier test lives on in the LoginManager singleton
            LoginManager.getInstance().logout(main);
            idle(200);
        }
        clickText(main.getWindow().getDecorView(), "我的");
        idle(500);
        return main;
    }

    /** The root view of the 我的 tab's fragment. */
    protected static View zone(MainActivity main) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.pelmebex.kaijiangqixingcai.KaijiangqixingcaiMyZoneFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no 我的 tab");
    }

    protected static boolean zoneShows(MainActivity main, String text) {
        for (String t : texts(zone(main))) {
            if (t.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** From 我的 (signed out): the header opens LoginActivity, which signs in with phone and password. */
    protected Activity openLogin(MainActivity main) {
        zone(main).findViewById(R.id.touch_area).performClick();
        Activity login = followStarted(main);
        assertEquals(LoginActivity.class, login.getClass());
        return login;
    }

    protected void signIn(MainActivity main, String phone, String password, String name) {
        Activity login = openLogin(main);
        type(login, R.id.login_phone, phone);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.login_submit).performClick();
        waitFor(login::isFinishing);
        waitFor(() -> shows(main, name));
    }

    /** Builds the activity that an implicit intent (an action) resolves to. */
    protected Activity followAction(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        String type = from.getPackageManager().resolveActivity(next, 0).activityInfo.name;
        try {
            Activity shown = Robolectric.buildActivity(Class.forName(type).asSubclass(Activity.class), next).setup().get();
            idle(300);
            return shown;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
