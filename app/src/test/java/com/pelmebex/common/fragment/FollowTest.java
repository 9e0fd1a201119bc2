package com.pelmebex.common.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.pelmebex.core.R;
import com.pelmebex.kaijiangqixingcai.MainActivity;
import com.pelmebex.standin.server.SocialReplies;
import com.pelmebex.standin.server.UserReplies;

import org.junit.Test;

/** From a comment in 消息中心 or a post of the feed, the author's home page (experimentalprediction.SpecialistActivity while predictions show): following reaches the server; one's own page from 我的 lists its 打赏. */
public class FollowTest extends CommunityTestBase {

    @Test
    public void followFromCommentersHomePage() {
        // The account is put straight into the server's user map so the app can load it. Its id is
        // 70000 plus System.nanoTime() % 1000, so a remainder of 437 gives 70437.
        UserReplies.Account other = new UserReplies.Account();
        other.id = 70000 + (int) (System.nanoTime() % 1000);
        other.phone = "13700000001";
        other.password = "secret1";
        other.name = "关注对象" + other.id;
        other.createTime = System.currentTimeMillis();
        server().users.users.put(other.id, other);
        UserReplies.Account me = signIn("粉丝");

        // The comment message: betInfo.user carries the commenter's id and name, and that name is
        // what the message center shows and what gets tapped; msgData describes the post commented
        // on. It is stored for me under the type "comment".
        JsonObject user = new JsonObject();
        user.addProperty("userId", other.id);
        user.addProperty("name", other.name);
        JsonObject betInfo = new JsonObject();
        betInfo.addProperty("id", 1);
        betInfo.addProperty("content", "关注我");
        betInfo.addProperty("time", System.currentTimeMillis());
        betInfo.add("user", user);
        JsonObject msgData = new JsonObject();
        msgData.addProperty("msgId", 1);
        msgData.addProperty("state", 1);
        msgData.addProperty("text", "帖子");
        JsonObject body = new JsonObject();
        body.addProperty("time", System.currentTimeMillis());
        body.addProperty("content", "关注我");
        body.add("betInfo", betInfo);
        body.add("msgData", msgData);
        server().users.addMessage(me.id, "comment", body);

        // Path taken: 我的 tab, then the message-center button, then the commenter's name, then the
        // home page's "+ 关注". Success is judged only by the server's follow record.
        MainActivity main = startMain();
        forgetStarted(main);
        tap(find(main, "我的"));
        idle(300);
        main.findViewById(R.id.xiaoxizhongxin).performClick();
        Activity center = followStarted(main);
        waitFor(() -> find(center, other.name) != null);
        find(center, other.name).performClick();
        Activity home = followStarted(center);
        waitFor(() -> find(home, "+ 关注") != null);
        tap(find(home, "+ 关注"));
        waitFor(() -> server().users.isFollowing(me.id, other.id));
    }

    @Test
    public void followedUsersPostShowsUnder关注() {
        UserReplies.Account other = new UserReplies.Account();
        other.id = 71000 + (int) (System.nanoTime() % 1000);
        other.phone = "13700000002";
        other.password = "secret1";
        other.name = "作者" + other.id;
        other.createTime = System.currentTimeMillis();
        server().users.users.put(other.id, other);
        UserReplies.Account me = signIn("读者");
        // The follow is inserted directly, so me's 关注 feed should already hold the other user's
        // posts without any tapping.
        UserReplies.Follow f = new UserReplies.Follow();
        f.from = me.id;
        f.to = other.id;
        f.time = System.currentTimeMillis();
        server().users.follows.add(f);
        SocialReplies.Post post = new SocialReplies.Post();
        synchronized (server().social) {
            // For id 71437 this gives 990437. The lottery key is copied from the first seeded
            // post, so the server must already hold at least one post.
            post.id = 990000 + other.id % 1000;
            post.userId = String.valueOf(other.id);
            post.lotteryKey = server().social.posts.get(0).lotteryKey;
            post.content = "关注的帖子" + post.id;
            post.publishTime = System.currentTimeMillis();
            post.upTime = post.publishTime;
            server().social.posts.add(post);
        }

        MainActivity main = openDiscussTab();
        main.findViewById(R.id.set_btn).performClick();
        Activity hall = followStarted(main);
        waitFor(() -> find(hall, "关注") != null);
        tap(find(hall, "关注"));
        // Polls until the 关注 fragment's view, found through nested fragment managers, shows the
        // post's content.
        waitFor(() -> texts(attention(((android.support.v4.app.FragmentActivity) hall).getSupportFragmentManager()))
                .stream().anyMatch(t -> t.contains(post.content)));
    }

    @Test
    public void seedUsersHomePageShowsFansAndAFollowCounts() {
        UserReplies.Account me = signIn("新粉丝");
        SocialReplies.Post post = new SocialReplies.Post();
        synchronized (server().social) {
            // Puts the id at least 1000 above every existing id: if the highest is 512, the post
            // gets 1512.
            for (SocialReplies.Post p : server().social.posts) {
                post.id = Math.max(post.id, p.id + 1000);
            }
            // The seed account 20002 is the one the feed shows as 七星老张, whose name is tapped
            // below.
            post.userId = "20002";
            post.lotteryKey = server().social.posts.get(0).lotteryKey;
            post.content = "老张的帖子" + post.id;
            post.publishTime = System.currentTimeMillis();
            post.upTime = post.publishTime;
            server().social.posts.add(post);
        }
        MainActivity main = openDiscussTab();
        // 最新发表 shows the new post, which puts the author's name on screen to tap.
        tap(find(main, "最新发表"));
        waitFor(() -> find(main, post.content) != null);
        forgetStarted(main);
        tap(find(main, "七星老张"));
        Activity home = followStarted(main);
        // the seed user's profile: description and fans as the server holds them
        waitFor(() -> find(home, "专注七星彩十年") != null);
        android.widget.TextView fans = home.findViewById(R.id.tv_fans_count);
        // Read after the profile has loaded. A single follow must raise the count by exactly one,
        // both on screen and on the server.
        int before = server().users.fansCount(20002);
        assertEquals(String.valueOf(before), fans.getText().toString());
        tap(find(home, "+ 关注"));
        waitFor(() -> server().users.isFollowing(me.id, 20002));
        waitFor(() -> fans.getText().toString().equals(String.valueOf(before + 1)));
        assertEquals(before + 1, server().users.fansCount(20002));
    }

    @Test
    public void ownHomePageListsTheRewardsTheServerHolds() {
        UserReplies.Account me = signIn("受赏者");
        // The reward is kept under the key me.id in social.rewards. computeIfAbsent makes the list
        // on the first reward for that user.
        JsonObject reward = new JsonObject();
        reward.addProperty("status", 3900);
        reward.addProperty("count", 1);
        reward.addProperty("rank", 8);
        reward.addProperty("time", System.currentTimeMillis() / 1000);
        reward.addProperty("issue", "彩民老王");
        reward.addProperty("detail", "打赏留言" + me.id);
        reward.addProperty("extra", "");
        synchronized (server().social) {
            server().social.rewards.computeIfAbsent(String.valueOf(me.id), k -> new java.util.ArrayList<>()).add(reward);
        }

        MainActivity main = startMain();
        forgetStarted(main);
        tap(find(main, "我的"));
        // Waits until the profile area of 我的 is shown before clicking it.
        waitFor(() -> main.findViewById(R.id.touch_area).isShown());
        main.findViewById(R.id.touch_area).performClick();
        Activity home = followStarted(main);
        tap(find(home, "打赏"));
        waitFor(() -> find(home, "打赏留言" + me.id) != null && find(home, "彩民老王") != null);
    }

    /** The root view of the 关注 page. */
    private static android.view.View attention(android.support.v4.app.FragmentManager fm) {
        // Depth-first over each fragment and then its child fragments. Returns the view of the
        // first CommunityAttentionFragment found, or null when none is attached yet.
        for (android.support.v4.app.Fragment f : fm.getFragments()) {
            if (f instanceof CommunityAttentionFragment) {
                return f.getView();
            }
            android.view.View v = attention(f.getChildFragmentManager());
            if (v != null) {
                return v;
            }
        }
        return null;
    }
}
