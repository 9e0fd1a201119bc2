/*
 * Checks the message center, which opens from the xiaoxizhongxin view on the "我的" tab: a comment,
 * a like and a server notice. The comment test builds the message body as nested JSON, with
 * betInfo carrying the commenter and msgData pointing at the post, and stores it with addMessage.
 * It then expects the row "评论者甲 : 写得好<id>" and the stored message's read flag to be set. The like
 * test performs the like in the app as one account and reads it after phoneLogin as the other.
 * Texts carry the account id so that they belong to this run only.
 */
package com.pelmebex.common.fragment;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonObject;
import com.pelmebex.core.R;
import com.pelmebex.kaijiangqixingcai.MainActivity;
import com.pelmebex.standin.server.SocialReplies;
import com.pelmebex.standin.server.UserReplies;

import org.junit.Test;

/** 我的 → 消息中心: a comment and a like another user left on the signed-in user's post. */
public class MessageCenterTest extends CommunityTestBase {

    @Test
    public void commentOnMyPostShowsAndIsMarkedRead() {
        UserReplies.Account me = signIn("收信人");
        SocialReplies.Post post = serverPost(String.valueOf(me.id), 0, "我的帖子");
        JsonObject user = new JsonObject();
        user.addProperty("id", 777);
        user.addProperty("name", "评论者甲");
        JsonObject betInfo = new JsonObject();
        betInfo.addProperty("id", 1);
        betInfo.addProperty("content", "写得好" + me.id);
        // Time is in epoch milliseconds, as is the outer body's time.
        betInfo.addProperty("time", System.currentTimeMillis());
        betInfo.add("user", user);
        JsonObject msgData = new JsonObject();
        // msgId ties the message to the post, whose content must also show in the center.
        msgData.addProperty("msgId", post.id);
        msgData.addProperty("state", 1);
        msgData.addProperty("text", post.content);
        JsonObject body = new JsonObject();
        body.addProperty("time", System.currentTimeMillis());
        body.addProperty("content", "写得好" + me.id);
        body.add("betInfo", betInfo);
        body.add("msgData", msgData);
        UserReplies.Message m = server().users.addMessage(me.id, "comment", body);

        MainActivity main = startMain();
        forgetStarted(main);
        tap(find(main, "我的"));
        // A fixed idle before looking up xiaoxizhongxin; the notice test polls for that view
        // instead.
        idle(300);
        main.findViewById(R.id.xiaoxizhongxin).performClick();
        Activity center = followStarted(main);
        waitFor(() -> shows(center, "评论者甲 : 写得好" + me.id));
        assertTrue(shows(center, post.content));
        // Opening the center must mark the stored message read on the server.
        waitFor(() -> m.read);
    }

    @Test
    public void likeOnMyPostShowsInTheLikeTab() {
        UserReplies.Account me = signIn("收赞人");
        // fan is signed in after me, and the like below is expected to be recorded under fan's id.
        UserReplies.Account fan = signIn("点赞者");
        SocialReplies.Post post = serverPost(String.valueOf(me.id), 0, "求赞的帖子");
        // another user likes the post in the new feed
        MainActivity main = openDiscussTab();
        View row = newFeedRow(main, post);
        row.findViewById(R.id.btn_praise_layout).performClick();
        // The post's ups must contain fan's id before the test switches accounts.
        waitFor(() -> post.ups.contains(String.valueOf(fan.id)));

        phoneLogin(main, me.phone, me.password);
        forgetStarted(main);
        tap(find(main, "我的"));
        idle(300);
        main.findViewById(R.id.xiaoxizhongxin).performClick();
        Activity center = followStarted(main);
        tap(find(center, "赞"));
        waitFor(() -> shows(center, fan.name));
        assertTrue(shows(center, post.content));
        // The server must hold a "thumb_up" message for me that is marked read.
        waitFor(() -> server().users.messages.stream().anyMatch(m -> m.userId == me.id && "thumb_up".equals(m.type) && m.read));
    }

    @Test
    public void serverNoticeShowsInTheNoticeTab() {
        UserReplies.Account me = signIn("看通知的人");
        JsonObject notice = new JsonObject();
        notice.addProperty("id", 2);
        notice.addProperty("title", "开奖时间调整");
        notice.addProperty("content", "春节期间暂停开奖" + me.id);
        notice.addProperty("url", "http://example.com/notice");
        notice.addProperty("time", System.currentTimeMillis());
        // The notice is added straight to the server's notice list; its content carries the
        // account id.
        server().social.notices.add(notice);

        MainActivity main = startMain();
        forgetStarted(main);
        tap(find(main, "我的"));
        waitFor(() -> main.findViewById(R.id.xiaoxizhongxin) != null);
        main.findViewById(R.id.xiaoxizhongxin).performClick();
        Activity center = followStarted(main);
        tap(find(center, "通知"));
        waitFor(() -> shows(center, "春节期间暂停开奖" + me.id));
        assertTrue(shows(center, "开奖时间调整"));
        // The notice carries a url, and its row must offer "查看".
        assertTrue(find(center, "查看") != null);
    }
}
