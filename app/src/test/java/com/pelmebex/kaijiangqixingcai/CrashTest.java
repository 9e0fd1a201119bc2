/*
 * Registers the app's CrashHandler the way developer mode does, lets a background thread die with
 * an uncaught exception, and checks that CrashActivity is started with a screen showing the
 * exception's class and message. While the thread throws, a SecurityManager that refuses exit is
 * installed. A finally block puts back the previous manager and unregisters the handler, so later
 * tests see neither.
 */
package com.pelmebex.kaijiangqixingcai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.pelmebex.core.datahandler.config.CrashActivity;
import com.pelmebex.core.datahandler.config.CrashHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;

/** Developer mode: an uncaught exception opens the crash screen with its report. */
public class CrashTest extends AppTestBase {

    /** Turns the handler's System.exit into an exception so that the test JVM lives on. */
    private static class NoExit extends SecurityManager {
        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit " + status);
        }

        /**
         * Every other permission check passes, so only exit is refused.
         */
        @Override
        public void checkPermission(Permission perm) {
        }
    }

    @SuppressWarnings("removal")
    @Test
    public void uncaughtExceptionOpensTheCrashScreenWithItsMessage() throws Exception {
        startMain();
        Application app = RuntimeEnvironment.getApplication();
        // what the application's start-up does when developer mode is on
        CrashHandler.getInstance().register(app);
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new NoExit());
        try {
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("开奖数据解析失败");
            });
            worker.start();
            // Joining ensures the uncaught-exception handling has finished before the started
            // activity is looked up.
            worker.join();
        } finally {
            System.setSecurityManager(before);
            CrashHandler.getInstance().unregister();
        }
        // The crash screen is started from the application, so the intent is read from the
        // application's shadow rather than from an activity's.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CrashActivity.class.getName(), next.getComponent().getClassName());
        Activity crash = Robolectric.buildActivity(CrashActivity.class, next).setup().get();
        assertTrue(shows(crash, "IllegalStateException: 开奖数据解析失败"));
    }
}
