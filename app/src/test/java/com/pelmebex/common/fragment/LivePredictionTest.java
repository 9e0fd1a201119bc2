/*
 * Drives a single-ticket 双色球 prediction post from start to finish. It opens the publish menu's
 * forecast entry, chooses a type, fills the number grids and sends the post. It then checks the
 * post the server stored and the row shown in the lottery's room. The issue is read from the
 * server's draw store, so the picker title and the stored post can be matched without hard-coding
 * it. The post text carries the signed-in account's id, so the server scan and the room search
 * find only this run's post.
 */
package com.pelmebex.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.pelmebex.core.R;
import com.pelmebex.core.view.NumsView;
import com.pelmebex.kaijiangqixingcai.MainActivity;
import com.pelmebex.publish.PublishActivity;
import com.pelmebex.standin.server.SocialReplies;
import com.pelmebex.standin.server.UserReplies;

import org.junit.Test;
import org.robolectric.Robolectric;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

/** A live prediction post, from the publish menu's type list and number picker to the lottery's room. */
public class LivePredictionTest extends CommunityTestBase {

    /**
     * Clicks every sub-item whose text equals a listed number, so the order of the numbers doesn't
     * matter. A number with no matching cell is passed over silently, and a number listed twice is
     * clicked twice.
     */
    private static void pick(NumsView view, String... numbers) {
        for (String n : numbers) {
            for (int i = 0; i < view.getSubItems().size(); i++) {
                if (view.getSubItem(i).getText().toString().equals(n)) {
                    view.getSubItem(i).performClick();
                }
            }
        }
    }

    @Test
    public void pickedNumbersReachTheServerAndTheRoom() {
        MainActivity main = openDiscussTab();
        UserReplies.Account me = signIn("预测人");
        // idle(1000) gives the menu time to act on the touch before the started activity is
        // followed.
        touch(publishMenu(main).findViewById(R.id.forecast));
        idle(1000);
        Activity types = followStarted(main);
        tap(find(types, "双色球单注预测"));
        Activity picker = followStarted(types);
        // The picker's title includes the next issue; waitFor polls until the picker has loaded a
        // title with that issue in it.
        String issue = server().draws.get("shuangseqiu").nextIssue();
        waitFor(() -> find(picker, "双色球第" + issue + "期单注预测") != null);

        LinearLayout grids = picker.findViewById(R.id.nums_layout);
        // Child 0 of nums_layout takes the six numbers and child 1 the single one; the stored row
        // checked below expects them in that order.
        pick((NumsView) grids.getChildAt(0), "03", "08", "15", "21", "27", "33");
        pick((NumsView) grids.getChildAt(1), "09");
        picker.findViewById(R.id.ok_btn).performClick();
        Activity publish = followStarted(picker);
        assertEquals(PublishActivity.class, publish.getClass());
        // one ticket of 6 reds and 1 blue
        assertTrue(shows(publish, "第" + issue + "期 共1注"));

        // Appending the account id makes the content unique to this run, so the server scan can
        // match on content alone.
        String text = "这期看好" + me.id;
        ((EditText) publish.findViewById(R.id.et_publish_input)).setText(text);
        publish.findViewById(R.id.tv_publish_send).performClick();
        SocialReplies social = server().social;
        // A one-element array lets the lambda record the match, because a local captured by a
        // lambda must be effectively final.
        SocialReplies.Post[] sent = new SocialReplies.Post[1];
        waitFor(() -> {
            // Holds the social object's monitor while iterating posts, so any writer synchronizing
            // on the same object cannot change the list mid-scan.
            synchronized (social) {
                for (SocialReplies.Post p : social.posts) {
                    if (text.equals(p.content)) {
                        sent[0] = p;
                    }
                }
            }
            return sent[0] != null;
        });
        assertNotNull(sent[0].predict);
        // The predict JSON must carry the lottery key, the issue and type "1"; "data" holds one
        // array per ticket, with the reds joined by commas in element 0 and the blue in element 1.
        assertEquals("shuangseqiu", sent[0].predict.get("lottery_key").getAsString());
        assertEquals(issue, sent[0].predict.get("issue").getAsString());
        assertEquals("1", sent[0].predict.get("type").getAsString());
        JsonArray row = sent[0].predict.getAsJsonArray("data").get(0).getAsJsonArray();
        assertEquals("03,08,15,21,27,33", row.get(0).getAsString());
        assertEquals("09", row.get(1).getAsString());

        // the 双色球 room, opened the way the lottery page's topic opens it
        Bundle args = new Bundle();
        args.putString("title", "双色球");
        args.putString("key", "shuangseqiu");
        // The room fragment is launched directly through FragmentLauncher with title and key
        // arguments, and setup() takes the activity through create, start and resume.
        Activity room = Robolectric.buildActivity(FragmentLauncher.class,
                FragmentLauncher.createIntent(main, new FragmentSpec(CommunityRoomFragment.class, args))).setup().get();
        idle(500);
        tap(find(room, "最新发表"));
        waitFor(() -> find(room, text) != null);
        // the post row shows the prediction: its type, issue and the picked numbers, blue last
        assertTrue(shows(room, "双色球单注预测"));
        assertTrue(shows(room, issue));
        // The numbers are shown space-separated in one text, so the check looks for a text that
        // starts with the six reds and, once trimmed, ends with " 09".
        assertTrue(texts(room.getWindow().getDecorView()).stream()
                .anyMatch(t -> t.startsWith("03 08 15 21 27 33") && t.trim().endsWith(" 09")));
    }
}
