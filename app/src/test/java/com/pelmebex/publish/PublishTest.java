package com.pelmebex.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.pelmebex.common.fragment.CommunityTestBase;
import com.pelmebex.core.R;
import com.pelmebex.kaijiangqixingcai.MainActivity;
import com.pelmebex.standin.server.SocialReplies;
import com.pelmebex.standin.server.UserReplies;

import org.junit.Test;

/** C2: a signed-in user publishes a text post from the 讨论 tab; a failed one waits on its card for a resend. */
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
