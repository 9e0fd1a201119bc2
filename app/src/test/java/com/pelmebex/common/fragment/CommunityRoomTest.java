package com.pelmebex.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelmebex.kaijiangqixingcai.MainActivity;
import com.pelmebex.login.LoginActivity;
import com.pelmebex.standin.server.SocialReplies;

import org.junit.Test;

/** C1: the 讨论 tab shows the server's hot and new feeds. */
public class CommunityRoomTest extends CommunityTestBase {

    @Test
    public void newFeedShowsThePostTheServerJustGot() {
        SocialReplies social = server().social;
        SocialReplies.Post post = new SocialReplies.Post();
        synchronized (social) {
            SocialReplies.Post seed = social.posts.get(0);
            int max = 0;
            for (SocialReplies.Post p : social.posts) {
                max = Math.max(max, p.id);
            }
            post.id = max + 1000;
            post.userId = seed.userId;
            post.lotteryKey = seed.lotteryKey;
            post.content = "测试新帖" + post.id;
            post.publishTime = System.currentTimeMillis();
            post.upTime = post.publishTime;
            social.posts.add(post);
        }
        MainActivity main = openDiscussTab();
        tap(find(main, "最新发表"));
        waitFor(() -> find(main, post.content) != null);
        assertTrue(server().requestLog.contains("GET v7/social/newlist"));
    }

    @Test
    public void publishingSignedOutAsksForSignIn() {
        MainActivity main = openDiscussTab();
        main.findViewById(com.pelmebex.core.R.id.btn_publish).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
