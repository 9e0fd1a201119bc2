package com.pelmebex.kaijiangqixingcai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.pelmebex.doubleball.wxapi.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class StartTest extends AppTestBase {

    @Test
    public void splashLeadsToTheFiveTabs() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity main = followStarted(splash);
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(splash.isFinishing());
        for (String tab : new String[]{"主页", "奖表", "预测", "讨论", "我的"}) {
            assertTrue(tab, shows(main, tab));
        }
    }
}
