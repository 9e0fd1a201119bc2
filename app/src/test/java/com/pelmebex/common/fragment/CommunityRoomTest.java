/*
 * Checks the 讨论 tab against the test server. Posts are put straight into the server's social store
 * and then looked for in the 最新发表 feed, in the 彩友圈 hall, or in the post's like list. Navigation,
 * sign-in and row helpers come from CommunityTestBase; adRow searches a view tree depth-first for
 * the first shown ADMessageView. The ad and feed tests also check the server's request log and ad
 * reports.
 */
package com.pelmebex.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.pelmebex.core.R;
import com.pelmebex.core.util.PrefsManager;
import com.pelmebex.core.view.ADMessageView;
import com.pelmebex.kaijiangqixingcai.MainActivity;
import com.pelmebex.kaijiangqixingcai.Standin;
import com.pelmebex.login.LoginActivity;
import com.pelmebex.standin.server.SocialReplies;
import com.pelmebex.standin.server.UserReplies;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** The 讨论 tab shows the server's hot and new feeds with their ads and ticket posts. */
public class CommunityRoomTest extends CommunityTestBase {

    @Test
    public void newFeedShowsThePostTheServerJustGot() {
        SocialReplies social = server().social;
        SocialReplies.Post post = new SocialReplies.Post();
        // The store is locked while its posts are scanned and extended; the new id is the largest
        // existing id plus 1000, so it tops every other id, e.g. a largest id of 57 gives 1057 and
        // content 测试新帖1057.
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
        // The feed must have come from the v7/social/newlist request.
        assertTrue(server().requestLog.contains("GET v7/social/newlist"));
    }

    @Test
    public void ticketPostShowsInTheNewFeedAndNotAmongTheNotices() {
        // A type 2 post by the first post's author, added before the tab opens.
        SocialReplies.Post post = serverPost(server().social.posts.get(0).userId, 2, "晒彩票");
        // the 彩友圈 hall: its 大厅 lists the newest posts, and it keeps the notices' ids
        MainActivity main = openDiscussTab();
        main.findViewById(R.id.set_btn).performClick();
        Activity hall = followStarted(main);
        waitFor(() -> find(hall, post.content) != null);
        // the notices the app keeps are the server's notice, not the ticket
        waitFor(() -> !PrefsManager.getInstance().getString("notice_msg_ids").isEmpty());
        // The kept notice ids are one comma-joined preference; 1001 must be among them and the new
        // post's id must not.
        List<String> notices = Arrays.asList(PrefsManager.getInstance().getString("notice_msg_ids").split(","));
        assertTrue(notices.toString(), notices.contains("1001"));
        assertFalse(notices.contains(String.valueOf(post.id)));
    }

    @Test
    public void feedShowsTheServersAdAndItsTapOpensTheAdPageAndReportsIt() {
        // the first start fetches the ad config and the feed's ads
        startMain();
        // The ad config request has to happen before the feed's post is added and the tab is
        // opened.
        waitFor(() -> server().requestLog.contains("GET v7/config/addefind"));
        idle(500);
        SocialReplies.Post post = serverPost(server().social.posts.get(0).userId, 0, "广告前的帖子");
        MainActivity main = openDiscussTab();
        View row = newFeedRow(main, post);
        RecyclerView list = (RecyclerView) row.getParent();
        // Adapter position of the new post's row; the ad is expected two positions further on.
        int newest = list.getChildAdapterPosition(row);
        // the ad row comes after the first two posts (AdHelper.adInterval), below the fold of the small screen
        waitFor(() -> {
            // Scrolls on every try, since adRow counts only shown views and the ad row lies below
            // the screen.
            list.scrollToPosition(newest + 2);
            idle(100);
            return adRow(list) != null;
        });
        View ad = adRow(list);
        assertTrue(shows(main, "号码推荐"));
        // adRow may return a view nested in the row, so the climb reaches the list's direct child
        // before its position is read.
        while (ad.getParent() != list) {
            ad = (View) ad.getParent();
        }
        assertEquals(newest + 2, list.getChildAdapterPosition(ad));
        // Clears earlier started intents so the one read after the click is the ad page.
        forgetStarted(main);
        adRow(list).performClick();
        // The server must record a click report for ad 301 before the ad page is checked.
        waitFor(() -> server().adReports.contains("301 click"));
        Activity page = followStarted(main);
        WebView web = (WebView) page.findViewById(R.id.webview);
        assertEquals("http://" + Standin.host() + "/static/ads/301.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-hdpi")
    public void tappingTheWordZanOnAFeedRowLikesThePost() {
        UserReplies.Account me = signIn("点赞的人");
        SocialReplies.Post post = serverPost(server().social.posts.get(0).userId, 0, "等人点赞的帖子");
        MainActivity main = openDiscussTab();
        View row = newFeedRow(main, post);
        tap(find(row, "赞"));
        // The like reaches the server once the post's ups hold the signed-in user's id as a
        // string.
        waitFor(() -> post.ups.contains(String.valueOf(me.id)));
    }

    /** The first shown ad row of a feed. */
    private static ADMessageView adRow(View root) {
        // Only views on screen count, so ad rows still hidden are skipped.
        if (root instanceof ADMessageView && root.isShown()) {
            return (ADMessageView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            ADMessageView found = adRow(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void publishingSignedOutAsksForSignIn() {
        MainActivity main = openDiscussTab();
        main.findViewById(com.pelmebex.core.R.id.btn_publish).performClick();
        // The base class signs out before each test, so the publish button must start
        // LoginActivity.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
