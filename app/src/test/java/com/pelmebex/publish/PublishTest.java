package com.pelmebex.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.pelmebex.common.fragment.CommunityTestBase;
import com.pelmebex.core.R;
import com.pelmebex.kaijiangqixingcai.MainActivity;
import com.pelmebex.standin.server.SocialReplies;
import com.pelmebex.standin.server.UserReplies;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** C2: a signed-in user publishes a text post from the 讨论 tab. */
public class PublishTest extends CommunityTestBase {

    @Test
    public void textPostReachesTheServerAndTheNewFeed() {
        MainActivity main = openDiscussTab();
        UserReplies.Account me = signIn("发帖人");
        main.findViewById(R.id.btn_publish).performClick();
        idle(300);
        android.app.Dialog menu = ShadowDialog.getLatestDialog();
        touch(menu.findViewById(R.id.lottery_prediction));
        idle(1000);
        Activity publish = followStarted(main);
        assertEquals(PublishActivity.class, publish.getClass());
        String text = "今天看好小号" + me.id;
        ((EditText) publish.findViewById(R.id.et_publish_input)).setText(text);
        publish.findViewById(R.id.tv_publish_send).performClick();
        SocialReplies social = server().social;
        waitFor(() -> {
            synchronized (social) {
                for (SocialReplies.Post p : social.posts) {
                    if (text.equals(p.content) && String.valueOf(me.id).equals(p.userId)) {
                        return true;
                    }
                }
            }
            return false;
        });
        waitFor(() -> publish.isFinishing());
        tap(find(main, "最新发表"));
        waitFor(() -> find(main, text) != null);
        assertTrue(find(main, text).isShown());
    }
}
