/*
 * Tests posting from the 讨论 tab against the server's social store. publish opens the publish page
 * from the tab's menu, types text and sends it. published checks the server's posts by content and
 * user id while holding the social object's lock. The refresh checks count "GET v7/social/newlist"
 * entries before and after a pull-down, so the test knows a new load happened. Two tests change
 * the server's publish route: one fails the next call, the other holds replies on a latch, which
 * finally releases before putting the usual handler back.
 */
package com.pelmebex.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelmebex.common.fragment.CommunityTestBase;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.view.NumsView;
import com.pelmebex.kaijiangqixingcai.MainActivity;
import com.pelmebex.kaijiangqixingcai.OpenTableTest;
import com.pelmebex.standin.server.SocialReplies;
import com.pelmebex.standin.server.UserReplies;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import mango.common.navigation.FragmentLauncher;

/**
 * A signed-in user publishes a text post from the 讨论 tab (shown once after a refresh); a failed one waits on
 * its card, pinned through a refresh, for a resend.
 */
public class PublishTest extends CommunityTestBase {

    @Test
    public void textPostReachesTheServerAndTheNewFeed() {
        MainActivity main = openDiscussTab();
        UserReplies.Account me = signIn("发帖人");
        // The user id in the text makes the post's content specific to this account.
        String text = "今天看好小号" + me.id;
        Activity publish = publish(main, text);
        waitFor(() -> published(me, text));
        waitFor(() -> publish.isFinishing());
        // Switches to the 最新发表 list, where the new post is expected before any refresh.
        tap(find(main, "最新发表"));
        waitFor(() -> find(main, text) != null);
        assertTrue(find(main, text).isShown());
        // a pull-down refresh shows the post once: from the server's list, no longer pinned above it too
        XRecyclerView list = listOf(find(main, text));
        // Taken before the pull-down, so the wait below needs a newer load rather than any load.
        long loads = newListLoads();
        OpenTableTest.pullDown(list);
        waitFor(() -> newListLoads() > loads && find(list, text) != null);
        idle(300);
        View row = find(list, text);
        // Climbs from the text to the list's direct child row. Scrolling by that row's bottom plus
        // one pixel moves it off screen, so any copy still pinned above would leave the text
        // findable and fail assertNull.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        list.scrollBy(0, row.getBottom() + 1);
        idle(100);
        assertNull(find(list, text));
    }

    @Test
    public void aFailedPublishLeavesThePendingCardWhoseTapResends() {
        MainActivity main = openDiscussTab();
        UserReplies.Account me = signIn("重发人");
        // Makes the next single publish call fail with the message 服务器忙.
        server().failNext("v6/social/publish", 1, "服务器忙");
        String text = "重新发一次" + me.id;
        publish(main, text);
        tap(find(main, "最新发表"));
        String tip = "该帖发布失败，点击此处重新发布";
        // Idles inside the poll so the main looper runs between checks while the failed card
        // appears.
        waitFor(() -> {
            idle(100);
            return find(main, tip) != null;
        });
        // The failed attempt left no post on the server.
        assertFalse(published(me, text));
        // a refresh keeps the failed post pinned at the top
        XRecyclerView list = listOf(find(main, tip));
        long loads = newListLoads();
        OpenTableTest.pullDown(list);
        waitFor(() -> newListLoads() > loads);
        idle(300);
        // After the refresh, the resend tip must still be in the list.
        assertTrue(find(list, tip) != null);
        // Tapping the tip resends. The one forced failure is used up, so this call reaches the
        // server.
        tap(find(main, tip));
        waitFor(() -> {
            idle(100);
            return published(me, text);
        });
    }

    @Test
    public void aPostStillSendingShowsOnOnesOwnPageWithoutTheResendTip() {
        MainActivity main = openDiscussTab();
        UserReplies.Account me = signIn("慢发人");
        CountDownLatch held = new CountDownLatch(1);
        // Blocks the server's handling for up to 5 seconds on the latch, keeping the post in the
        // sending state while the user's page is checked. The timeout bounds the wait if the latch
        // is never released.
        server().route("v6/social/publish", r -> {
            held.await(5, TimeUnit.SECONDS);
            return server().social.v6Social(r);
        });
        String text = "还在发送" + me.id;
        try {
            publish(main, text);
            // one's own page, opened from 我的 while the post is on its way, shows it pinned as sending
            tap(find(main, "我的"));
            // Waits for the 我的 header, whose click opens the user's own page.
            waitFor(() -> main.findViewById(R.id.touch_area).isShown());
            main.findViewById(R.id.touch_area).performClick();
            Activity home = followStarted(main);
            tap(find(home, "动态"));
            waitFor(() -> find(home, text) != null);
            // While the post is still sending, the page must not show the failure tip.
            assertNull(find(home, "该帖发布失败，点击此处重新发布"));
        } finally {
            // Releases the held request and puts the usual handler back, so the post goes through
            // and later tests publish normally.
            held.countDown();
            server().route("v6/social/publish", server().social::v6Social);
        }
        waitFor(() -> published(me, text));
    }

    @Test
    public void aPredictionPickedOnThePlainPageShowsItsNumbersAndGoesWithThePost() {
        MainActivity main = openDiscussTab();
        UserReplies.Account me = signIn("附预测人");
        touch(publishMenu(main).findViewById(R.id.lottery_prediction));
        idle(1000);
        Activity publish = followStarted(main);
        publish.findViewById(R.id.btn_publish_again).performClick();
        // the type list, started for the result, which the picker it opens hands on to the publish page
        ShadowActivity.IntentForResult forTypes = shadowOf(publish).getNextStartedActivityForResult();
        ActivityController<FragmentLauncher> typesController = Robolectric.buildActivity(FragmentLauncher.class, forTypes.intent);
        // Sets the publish page as the type list's caller before setup runs, so the type list has
        // a caller to forward a result to.
        shadowOf(typesController.get()).setCallingActivity(publish.getComponentName());
        Activity types = typesController.setup().get();
        idle(300);
        tap(find(types, "福彩3D直选预测"));
        // The picker is started with FLAG_ACTIVITY_FORWARD_RESULT, so its result is meant for the
        // publish page, not the type list.
        assertTrue((shadowOf(types).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        Activity picker = followStarted(types);
        String issue = server().draws.get("fucai3d").nextIssue();
        waitFor(() -> find(picker, "福彩3D第" + issue + "期直选预测") != null);
        LinearLayout grids = picker.findViewById(R.id.nums_layout);
        pick((NumsView) grids.getChildAt(0), "1");
        pick((NumsView) grids.getChildAt(1), "3", "5");
        pick((NumsView) grids.getChildAt(2), "7");
        picker.findViewById(R.id.ok_btn).performClick();
        // Delivers the picker's result code and intent to the publish page under the type list's
        // request code, the way a forwarded result arrives.
        shadowOf(publish).callOnActivityResult(forTypes.requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle(300);
        // 1 for hundreds, 3 and 5 for tens and 7 for units show as this line. The sent post must
        // carry type "3", the coming fucai3d issue and data [["1","3,5","7"]].
        assertTrue(texts(publish.getWindow().getDecorView()).toString(), shows(publish, "百位: 1  十位: 3 5  个位: 7"));

        String text = "附上直选" + me.id;
        ((EditText) publish.findViewById(R.id.et_publish_input)).setText(text);
        publish.findViewById(R.id.tv_publish_send).performClick();
        waitFor(() -> published(me, text));
        SocialReplies.Post sent = null;
        synchronized (server().social) {
            // Keeps the last post on the server whose content matches the text.
            for (SocialReplies.Post p : server().social.posts) {
                sent = text.equals(p.content) ? p : sent;
            }
        }
        assertEquals("3", sent.predict.get("type").getAsString());
        assertEquals(issue, sent.predict.get("issue").getAsString());
        assertEquals("[[\"1\",\"3,5\",\"7\"]]", sent.predict.get("data").toString());
    }

    private static void pick(NumsView view, String... numbers) {
        for (String n : numbers) {
            // Clicks every sub-item whose text equals the number. A number that no item shows is
            // passed over without error.
            for (int i = 0; i < view.getSubItems().size(); i++) {
                if (view.getSubItem(i).getText().toString().equals(n)) {
                    view.getSubItem(i).performClick();
                }
            }
        }
    }

    /** Writes text on the publish page opened from the 讨论 tab's menu, and sends it. */
    private Activity publish(MainActivity main, String text) {
        touch(publishMenu(main).findViewById(R.id.lottery_prediction));
        idle(1000);
        Activity publish = followStarted(main);
        assertEquals(PublishActivity.class, publish.getClass());
        ((EditText) publish.findViewById(R.id.et_publish_input)).setText(text);
        publish.findViewById(R.id.tv_publish_send).performClick();
        return publish;
    }

    private static XRecyclerView listOf(View row) {
        // Climbs parents until it reaches the XRecyclerView that holds the row.
        while (!(row instanceof XRecyclerView)) {
            row = (View) row.getParent();
        }
        return (XRecyclerView) row;
    }

    private long newListLoads() {
        // Copies the log before streaming, because the server may add entries meanwhile.
        return new ArrayList<>(server().requestLog).stream().filter("GET v7/social/newlist"::equals).count();
    }

    private boolean published(UserReplies.Account me, String text) {
        SocialReplies social = server().social;
        // Reads posts under the social object's lock, the same lock the prediction test takes when
        // it searches the posts.
        synchronized (social) {
            for (SocialReplies.Post p : social.posts) {
                if (text.equals(p.content) && String.valueOf(me.id).equals(p.userId)) {
                    return true;
                }
            }
        }
        return false;
    }
}
