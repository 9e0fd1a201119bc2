/*
 * Opens a server-made post from the "最新发表" feed, then comments on it, likes it twice and reports
 * it, checking each effect on the server. openPost taps the post's row and follows the detail page
 * it starts. footer searches only the direct children of the list's parent, so findViewById cannot
 * return a matching view inside a row. Server lists are scanned under the social object's monitor,
 * so writers synchronizing on it cannot change them mid-scan.
 */
package com.pelmebex.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelmebex.core.R;
import com.pelmebex.kaijiangqixingcai.MainActivity;
import com.pelmebex.standin.server.SocialReplies;
import com.pelmebex.standin.server.UserReplies;

import org.junit.Test;

/** A post opened from the new feed, commented (the comment shows in its list), liked and reported (the server's msg toasted). */
public class PostDetailTest extends CommunityTestBase {

    /**
     * Switches to "最新发表", waits for the post's content, taps its row, and treats the detail as
     * ready once it shows the content too.
     */
    protected Activity openPost(MainActivity main, SocialReplies.Post post) {
        tap(find(main, "最新发表"));
        waitFor(() -> find(main, post.content) != null);
        forgetStarted(main);
        tapRow(find(main, post.content));
        Activity detail = followStarted(main);
        waitFor(() -> find(detail, post.content) != null);
        return detail;
    }

    /** The page's own bar under the list (the list rows use the same ids). */
    private static View footer(Activity detail, int id) {
        ViewGroup page = (ViewGroup) detail.findViewById(R.id.list).getParent();
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i).getId() == id) {
                return page.getChildAt(i);
            }
        }
        // Reached when no sibling of the list has the id.
        throw new AssertionError("no footer view");
    }

    @Test
    public void commentReachesTheServerAndLikeCountsOnce() {
        // The post belongs to the first server post's author, not to the account signed in next.
        SocialReplies.Post post = serverPost(server().social.posts.get(0).userId, 0, "详情帖");
        MainActivity main = openDiscussTab();
        UserReplies.Account me = signIn("评论人");
        Activity detail = openPost(main, post);
        footer(detail, R.id.btn_comment_layout).performClick();
        String text = "说得好" + me.id;
        ((EditText) detail.findViewById(R.id.edit_view_input)).setText(text);
        detail.findViewById(R.id.edit_view_send).performClick();
        SocialReplies social = server().social;
        waitFor(() -> {
            synchronized (social) {
                for (SocialReplies.Comment c : social.comments) {
                    // A match needs the post id, the exact text and the commenter's id; userId is
                    // held as a string, so me.id is compared through String.valueOf.
                    if (c.msgId == post.id && text.equals(c.content) && String.valueOf(me.id).equals(c.userId)) {
                        return true;
                    }
                }
            }
            return false;
        });
        // the reloaded list holds the comment under the post row, below the fold of the small screen
        android.support.v7.widget.RecyclerView list = ((com.pelmebex.common.widget.XRecyclerViewWithTips)
                detail.findViewById(R.id.list)).getRecyclerView();
        waitFor(() -> {
            // Each poll scrolls to the last adapter position so that the new comment's row is
            // bound and can be found.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return find(detail, text) != null;
        });
        assertTrue(shows(detail, me.name));
        View praise = footer(detail, R.id.btn_praise_layout);
        // Two clicks must leave exactly one like. After ups reaches 1, idle(300) leaves time for
        // any second request before the size is checked again.
        praise.performClick();
        praise.performClick();
        waitFor(() -> post.ups.size() == 1);
        idle(300);
        assertEquals(1, post.ups.size());
        assertTrue(post.ups.contains(String.valueOf(me.id)));
        assertTrue(shows(detail, "已赞"));
    }

    @Test
    public void reportReachesTheServerAndReturns() {
        SocialReplies.Post post = serverPost(server().social.posts.get(0).userId, 0, "被举报帖");
        MainActivity main = openDiscussTab();
        signIn("举报人");
        Activity detail = openPost(main, post);
        tap(find(detail, "举报"));
        Activity report = followStarted(detail);
        android.view.ViewGroup reasons = report.findViewById(R.id.whole);
        // Picks the first reason and submits it; the report page is done once it is finishing.
        reasons.getChildAt(0).performClick();
        report.findViewById(R.id.submit).performClick();
        waitFor(report::isFinishing);
        // the toast is the server's msg
        assertEquals("举报成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Reports may land in either the social store or the user store, so both are searched as
        // text for "message_id=" followed by the post id.
        String reports = server().social.reports.toString() + server().users.reports.toString();
        assertTrue(reports, reports.contains("message_id=" + post.id));
    }
}
