package com.pelmebex.common.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pelmebex.common.widget.PublishDialog;
import com.pelmebex.core.R;
import com.pelmebex.core.domain.User;
import com.pelmebex.kaijiangqixingcai.AppTestBase;
import com.pelmebex.kaijiangqixingcai.MainActivity;
import com.pelmebex.publish.PostPublisher;
import com.pelmebex.standin.server.SocialReplies;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;


/** Community tests: sign-in through the app's phone login, tapping rows and touching views. */
public abstract class CommunityTestBase extends AppTestBase {
    /** The signed-in user is kept in a static field, which outlives one test's app. */
    @Before
    public void signedOut() {
        User.current = null;
    }

    protected MainActivity openDiscussTab() {
        MainActivity main = startMain();
        tap(find(main.getTabLayout(), "讨论"));
        waitFor(() -> find(main, "最新发表") != null);
        return main;
    }

    /** No post is left in flight for the next test: the app has had the publish reply (PostPublisher is one per JVM). */
    @After
    public void nothingInFlight() {
        waitFor(() -> !PostPublisher.getInstance().hasPendingMsg());
    }

    /** Taps 发布 on the room and waits for the publish menu (a pop-up ad of the start may lie over it). */
    protected Dialog publishMenu(Activity main) {
        main.findViewById(R.id.btn_publish).performClick();
        Dialog[] menu = new Dialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof PublishDialog && d.isShowing()) {
                    menu[0] = d;
                }
            }
            return menu[0] != null;
        });
        return menu[0];
    }

    /** 最新发表 on the 讨论 tab: the feed row (the list's child) that shows the post, once the feed has it. */
    protected View newFeedRow(Activity main, SocialReplies.Post post) {
        tap(find(main, "最新发表"));
        waitFor(() -> find(main, post.content) != null);
        return rowOf(find(main, post.content));
    }

    /** Drops what the activity started so far (the permission requests of start-up). */
    protected static void forgetStarted(Activity activity) {
        while (org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** Clicks the list row (the RecyclerView's child) that holds the view. */
    protected static void tapRow(View v) {
        rowOf(v).performClick();
    }

    /** The list row (the RecyclerView's child) that holds the view. */
    private static View rowOf(View v) {
        if (v == null) {
            throw new AssertionError("no such view");
        }
        while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** A finger put down and lifted on the view. */
    protected static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** A post of userId that the server takes for its newest. */
    protected SocialReplies.Post serverPost(String userId, int type, String content) {
        SocialReplies social = server().social;
        SocialReplies.Post post = new SocialReplies.Post();
        synchronized (social) {
            int max = 0;
            for (SocialReplies.Post p : social.posts) {
                max = Math.max(max, p.id);
            }
            post.id = max + 1000;
            post.userId = userId;
            post.type = type;
            post.lotteryKey = social.posts.get(0).lotteryKey;
            post.content = content + post.id;
            post.publishTime = System.currentTimeMillis();
            post.upTime = post.publishTime;
            social.posts.add(post);
        }
        return post;
    }
}
