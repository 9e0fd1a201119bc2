package com.pelmebex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmebex.core.R;
import com.pelmebex.kaijiangqixingcai.AppTestBase;
import com.pelmebex.kaijiangqixingcai.MainActivity;
import com.pelmebex.standin.server.UserReplies;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** M1 and M2: the 我的 tab signed out, registering with the server's code, signing in. */
public class LoginTest extends AppTestBase {

    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = withText(g.getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    static void clickUp(View v) {
        while (v != null && !v.isClickable()) {
            v = (View) v.getParent();
        }
        assertNotNull(v);
        v.performClick();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected MainActivity openMyZone() {
        MainActivity main = startMain();
        clickUp(withText(main.getWindow().getDecorView(), "我的"));
        idle(500);
        return main;
    }

    @Test
    public void registerFromMyZoneShowsTheNewName() {
        MainActivity main = openMyZone();
        assertTrue(shows(main, "登录"));
        main.findViewById(R.id.touch_area).performClick();
        Activity login = followStarted(main);
        assertEquals(LoginActivity.class, login.getClass());
        login.findViewById(R.id.login_register).performClick();
        Activity register = followStarted(login);
        String phone = "13900001111";
        type(register, R.id.register_phone, phone);
        register.findViewById(R.id.register_send_code).performClick();
        waitFor(() -> server().users.codeFor(phone) != null);
        idle(300);
        type(register, R.id.register_code, server().users.codeFor(phone));
        type(register, R.id.register_nickname, "七星新手");
        type(register, R.id.register_password, "secret123");
        register.findViewById(R.id.register_submit).performClick();
        waitFor(register::isFinishing);
        UserReplies.Account a = server().users.byPhone(phone);
        assertNotNull(a);
        waitFor(() -> shows(main, "七星新手"));
    }
}
