package com.pelmebex.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.pelmebex.common.fragment.CommunityTestBase;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.kaijiangqixingcai.MainActivity;
import com.pelmebex.kaijiangqixingcai.OpenTableTest;
import com.pelmebex.standin.server.SocialReplies;
import com.pelmebex.standin.server.UserReplies;

import org.junit.Test;

/**
 * C2: a signed-in user publishes a text post from the 讨论 tab (shown once after a refresh); a failed one waits on
 * its card, pinned through a refresh, for a resend.
 */
public class PublishTest extends CommunityTestBase {

    @Test
    public void textPostReachesTheServerAndTheNewFeed() {
        MainActivity main = openDiscussTab();
        UserReplies.Account me = signIn("发帖人");
        String text = "今天看好小号" + me.id;
        Activity publish = publish(main, text);
        waitFor(() -> published(me, text));
        waitFor(() -> publish.isFinishing());
        tap(find(main, "最新发表"));
        waitFor(() -> find(main, text) != null);
        assertTrue(find(main, text).isShown());
        // a pull-down refresh shows the post once: from the server's list, no longer pinned above it too
        XRecyclerView list = listOf(find(main, text));
        long loads = newListLoads();
        OpenTableTest.pullDown(list);
        waitFor(() -> newListLoads() > loads && find(list, text) != null);
        idle(300);
        View row = find(list, text);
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
        server().failNext("v6/social/publish", 1, "服务器忙");
        String text = "重新发一次" + me.id;
        publish(main, text);
        tap(find(main, "最新发表"));
        String tip = "该帖发布失败，点击此处重新发布";
        waitFor(() -> {
            idle(100);
            return find(main, tip) != null;
        });
        assertFalse(published(me, text));
        // a refresh keeps the failed post pinned at the top
        XRecyclerView list = listOf(find(main, tip));
        long loads = newListLoads();
        OpenTableTest.pullDown(list);
        waitFor(() -> newListLoads() > loads);
        idle(300);
        assertTrue(find(list, tip) != null);
        tap(find(main, tip));
        waitFor(() -> {
            idle(100);
            return published(me, text);
        });
    }

    /** Writes text on the publish page opened from the 讨论 tab's menu, and sends it. */
    private Activity publish(MainActivity main, String text) {
        main.findViewById(R.id.btn_publish).performClick();
        idle(300);
        touch(publishMenu().findViewById(R.id.lottery_prediction));
        idle(1000);
        Activity publish = followStarted(main);
        assertEquals(PublishActivity.class, publish.getClass());
        ((EditText) publish.findViewById(R.id.et_publish_input)).setText(text);
        publish.findViewById(R.id.tv_publish_send).performClick();
        return publish;
    }

    private static XRecyclerView listOf(View row) {
        while (!(row instanceof XRecyclerView)) {
            row = (View) row.getParent();
        }
        return (XRecyclerView) row;
    }

    private long newListLoads() {
        return server().requestLog.stream().filter("GET v7/social/newlist"::equals).count();
    }

    private boolean published(UserReplies.Account me, String text) {
        SocialReplies social = server().social;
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
