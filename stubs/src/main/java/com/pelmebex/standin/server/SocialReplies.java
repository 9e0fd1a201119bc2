package com.pelmebex.standin.server;

/*
 * Stand-in for the backend's community service: posts (v7/social/*, v6/social/*), comments, likes,
 * follows, reports, the message centre (v6/usermq/*), a user's predictions, achievements and
 * rewards (v7/rank/userpredict, v6/rank/achievement, v4/reward/*), and the map service's reverse
 * geocoding and nearby search (amap/v3/..., in the map service's own reply shape). Every answer is
 * computed from the seed data of ours in social-data.json, the draw history (DrawStore) and what
 * requests create. Four hooks join it to a user store: callerOf (who asks; by default the id in
 * the "i" header), directory (names and icons; the seed users), followGraph (follows kept
 * elsewhere, added to the ones kept here) and messageSink (where message-centre entries go; the
 * list kept here).
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import static com.pelmebex.standin.server.StandinServer.ok;

public class SocialReplies {

    /** Finds a user's public profile ("id", "name", "icon", "v_tag", "is_master", ...), or null. */
    public interface UserDirectory {
        JsonObject find(String userId);
    }

    /** Whether one user follows another, in a store kept elsewhere. */
    public interface FollowGraph {
        boolean following(String from, String to);
    }

    /** Takes a message-centre entry for a user: type "comment" or "thumb_up", body as OrderDetail reads it. */
    public interface MessageSink {
        void add(String userId, String type, JsonObject body);
    }

    public static class Post {
        public int id;
        public String userId;
        public int type, sort, isCheck, views;
        /** a community notice (type 2 in v7/social/topandnoticelist), kept out of the feeds */
        public boolean notice;
        public String content = "", lotteryKey = "", keyName = "";
        public JsonObject predict, winInfo, position;
        public JsonArray images = new JsonArray();
        public long publishTime, upTime;
        public final Set<String> ups = new LinkedHashSet<>();
    }

    public static class Comment {
        public int id, msgId, status = 1;
        public Integer replyTo;
        public String userId, content;
        public long time;
        public final Set<String> ups = new LinkedHashSet<>();
    }

    public static class Follow {
        public int id;
        public String from, to;
        public long time;
    }

    /** one entry of a user's message centre: type "comment", "thumb_up" or "notice" */
    public static class MqItem {
        public int id;
        public String owner, type;
        public JsonObject body;
        public boolean read;
    }

    /** comments per page of v6/social/commentlist and of the first page in v6/social/message */
    public static final int COMMENT_PAGE = 10;
    /** places per page of amap/v3/place/around */
    public static final int PLACE_PAGE = 20;

    private final DrawStore draws;

    // ---- the community: seed data of ours and what requests create ----
    /** the seed users, by id */
    public final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** where names and icons come from; the seed users unless replaced */
    public UserDirectory directory = users::get;
    /** the caller's user id, "" when not logged in */
    public Function<StandinServer.Request, String> callerOf = r -> r.headers.getOrDefault("i", "");
    /** follows kept elsewhere; none unless replaced */
    public FollowGraph followGraph = (from, to) -> false;
    /** where message-centre entries go; the list kept here unless replaced */
    public MessageSink messageSink = this::addMessage;
    public final List<Post> posts = new ArrayList<>();
    public final List<Comment> comments = new ArrayList<>();
    public final List<Follow> follows = new ArrayList<>();
    /** reports of posts and comments, each the form as sent, with "kind" post or comment */
    public final List<Map<String, String>> reports = new ArrayList<>();
    public final List<MqItem> messages = new ArrayList<>();
    /** users who may not speak (v6/social/issilence) */
    public final Set<String> silenced = new HashSet<>();
    /** rewards by master id, as NumberInfo reads them */
    public final Map<String, List<JsonObject>> rewards = new LinkedHashMap<>();
    /** achievements by user id, as LotteryType2 reads them */
    public final Map<String, JsonArray> achievements = new LinkedHashMap<>();
    public final JsonArray notices;
    public final JsonArray places;
    /** seconds handed out by v6/social/timestamp */
    public final List<Long> timestamps = new ArrayList<>();

    private int nextPost, nextComment, nextFollow = 1, nextMq = 1;

    public SocialReplies(DrawStore draws) {
        this.draws = draws;
        JsonObject seed = StandinServer.readJson("social-data.json");
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            u.addProperty("create_time", now / 1000 - u.remove("minutes_ago").getAsLong() * 60);
            users.put(u.get("id").getAsString(), u);
        }
        for (JsonElement e : seed.getAsJsonArray("posts")) {
            JsonObject o = e.getAsJsonObject();
            Post p = new Post();
            p.id = o.get("id").getAsInt();
            p.userId = o.get("user_id").getAsString();
            p.type = o.get("type").getAsInt();
            p.sort = intOf(o, "sort");
            p.isCheck = intOf(o, "is_check");
            p.notice = o.has("notice") && o.get("notice").getAsBoolean();
            p.content = o.get("content").getAsString();
            p.lotteryKey = o.get("lottery_key").getAsString();
            p.keyName = o.has("key_name") ? o.get("key_name").getAsString() : "";
            p.publishTime = now - o.get("minutes_ago").getAsLong() * 60000;
            p.upTime = p.publishTime;
            p.predict = resolveIssue(o.getAsJsonObject("predict_data"));
            p.winInfo = resolveIssue(o.getAsJsonObject("win_info"));
            p.position = o.getAsJsonObject("position");
            posts.add(p);
            nextPost = Math.max(nextPost, p.id + 1);
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("ups").entrySet()) {
            for (JsonElement u : e.getValue().getAsJsonArray()) {
                post(e.getKey()).ups.add(u.getAsString());
            }
        }
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            JsonObject o = e.getAsJsonObject();
            Comment c = new Comment();
            c.id = o.get("id").getAsInt();
            c.msgId = o.get("msg_id").getAsInt();
            c.userId = o.get("user_id").getAsString();
            c.content = o.get("content").getAsString();
            c.time = now - o.get("minutes_ago").getAsLong() * 60000;
            c.replyTo = o.has("reply_to") ? o.get("reply_to").getAsInt() : null;
            if (o.has("ups")) {
                for (JsonElement u : o.getAsJsonArray("ups")) {
                    c.ups.add(u.getAsString());
                }
            }
            comments.add(c);
            nextComment = Math.max(nextComment, c.id + 1);
        }
        for (JsonElement e : seed.getAsJsonArray("follows")) {
            JsonArray f = e.getAsJsonArray();
            follow(f.get(0).getAsString(), f.get(1).getAsString(), now);
        }
        notices = seed.getAsJsonArray("notices");
        for (JsonElement e : notices) {
            JsonObject n = e.getAsJsonObject();
            n.addProperty("time", now - n.remove("minutes_ago").getAsLong() * 60000);
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("rewards").entrySet()) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement r : e.getValue().getAsJsonArray()) {
                JsonObject o = r.getAsJsonObject().deepCopy();
                o.addProperty("time", now / 1000 - o.remove("minutes_ago").getAsLong() * 60);
                list.add(o);
            }
            rewards.put(e.getKey(), list);
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("achievements").entrySet()) {
            achievements.put(e.getKey(), e.getValue().getAsJsonArray());
        }
        places = seed.getAsJsonArray("places");
    }

    private static int intOf(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : 0;
    }

    /** seed issues "latest:<key>" and "next:<key>" become that lottery's latest or next issue */
    private JsonObject resolveIssue(JsonObject o) {
        if (o == null || !o.has("issue")) {
            return o;
        }
        String[] s = o.get("issue").getAsString().split(":");
        if (s.length == 2 && draws.get(s[1]) != null) {
            DrawStore.Lottery l = draws.get(s[1]);
            o.addProperty("issue", s[0].equals("next") ? l.nextIssue() : l.latest().issue);
        }
        return o;
    }

    // ---------------------------------------------------------------------------------------
    // who asks, and how users look

    String caller(StandinServer.Request r) {
        String id = callerOf.apply(r);
        return id == null ? "" : id;
    }

    String requireLogin(StandinServer.Request r) {
        String id = caller(r);
        if (id.isEmpty()) {
            throw new StandinServer.ApiError(60000, "请先登录");
        }
        return id;
    }

    boolean following(String from, String to) {
        for (Follow f : follows) {
            if (f.from.equals(from) && f.to.equals(to)) {
                return true;
            }
        }
        return followGraph.following(from, to);
    }

    private void follow(String from, String to, long time) {
        if (!following(from, to)) {
            Follow f = new Follow();
            f.id = nextFollow++;
            f.from = from;
            f.to = to;
            f.time = time;
            follows.add(f);
        }
    }

    private int count(Predicate<Follow> p) {
        int n = 0;
        for (Follow f : follows) {
            if (p.test(f)) {
                n++;
            }
        }
        return n;
    }

    private static void putId(JsonObject o, String key, String id) {
        try {
            o.addProperty(key, Integer.parseInt(id));
        } catch (NumberFormatException e) {
            o.addProperty(key, id);
        }
    }

    /** A user as UserInfo.fromJson reads it, with the camelCase keys Gson-read models use too. */
    JsonObject user(String id, String viewer) {
        JsonObject known = directory.find(id);
        if (known == null) {
            known = users.get(id);
        }
        JsonObject u = new JsonObject();
        putId(u, "id", id);
        String name = known != null && known.has("name") ? known.get("name").getAsString() : "用户" + id;
        String icon = known != null && known.has("icon") ? known.get("icon").getAsString() : "";
        int vTag = known != null && known.has("v_tag") ? known.get("v_tag").getAsInt() : 0;
        u.addProperty("name", name);
        u.addProperty("icon", icon);
        u.addProperty("v_tag", vTag);
        u.addProperty("vTag", vTag);
        u.addProperty("is_master", known != null && known.has("is_master") ? known.get("is_master").getAsInt() : 0);
        u.addProperty("create_time", known != null && known.has("create_time") ? known.get("create_time").getAsLong() : 0);
        boolean followed = !viewer.isEmpty() && following(viewer, id);
        u.addProperty("is_followed", followed);
        u.addProperty("isFollowed", followed);
        return u;
    }

    /** The user's profile as UserProfile.fromJson reads it. */
    JsonObject profile(String id) {
        JsonObject known = directory.find(id);
        if (known == null) {
            known = users.get(id);
        }
        JsonObject o = new JsonObject();
        putId(o, "user_id", id);
        o.addProperty("fans_count", count(f -> f.to.equals(id)));
        o.addProperty("follow_count", count(f -> f.from.equals(id)));
        o.addProperty("description", known != null && known.has("description") ? known.get("description").getAsString() : "");
        o.addProperty("label", "");
        o.addProperty("phone", "");
        int ups = 0;
        for (Post p : posts) {
            if (p.userId.equals(id)) {
                ups += p.ups.size();
            }
        }
        o.addProperty("ups", ups);
        return o;
    }

    /** The same user as OrderDetail.Schedule reads it. */
    JsonObject scheduleUser(String id) {
        JsonObject u = user(id, "");
        JsonObject o = new JsonObject();
        putId(o, "userId", id);
        o.add("name", u.get("name"));
        o.add("avatar", u.get("icon"));
        o.add("userType", u.get("v_tag"));
        return o;
    }

    // ---------------------------------------------------------------------------------------
    // posts

    Post post(String id) {
        for (Post p : posts) {
            if (Integer.toString(p.id).equals(id)) {
                return p;
            }
        }
        return null;
    }

    Post requirePost(String id) {
        Post p = post(id);
        if (p == null) {
            throw new StandinServer.ApiError(1, "帖子不存在: " + id);
        }
        return p;
    }

    List<Comment> liveComments(int msgId) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments) {
            if (c.msgId == msgId && c.status == 1) {
                list.add(c);
            }
        }
        return list;
    }

    /** A post as LiveMsg.fromJson reads it. */
    JsonObject postJson(Post p, String viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Integer.toString(p.id));
        o.addProperty("type", p.type);
        o.add("user", user(p.userId, viewer));
        o.addProperty("content", p.content);
        o.addProperty("publish_time", p.publishTime);
        o.addProperty("up_time", p.upTime);
        o.addProperty("thumb_up_count", p.ups.size());
        o.addProperty("comment_count", liveComments(p.id).size());
        o.addProperty("share_count", 0);
        o.addProperty("sort", p.sort);
        o.addProperty("state", 1);
        o.addProperty("is_check", p.isCheck);
        o.addProperty("lottery_key", p.lotteryKey);
        o.addProperty("key_name", p.keyName);
        o.addProperty("topic_id", "");
        o.addProperty("device_info", "");
        o.add("images", p.images);
        if (p.position != null) {
            o.add("position", p.position);
        }
        if (p.winInfo != null) {
            o.add("win_info", p.winInfo);
        }
        if (p.predict != null) {
            o.add("predict_data", predictJson(p.predict));
        }
        return o;
    }

    /** A prediction with its issue's result and hits once that issue is drawn. */
    JsonObject predictJson(JsonObject predict) {
        JsonObject o = predict.deepCopy();
        DrawStore.Lottery l = draws.get(o.has("lottery_key") ? o.get("lottery_key").getAsString() : "");
        int at = l == null || !o.has("issue") ? -1 : l.indexOf(o.get("issue").getAsString());
        if (at < 0) {
            o.addProperty("is_open", "0");
            o.addProperty("open_data", "");
            return o;
        }
        DrawStore.Draw d = l.draws.get(at);
        String[] nums = d.numbers();
        o.addProperty("is_open", "1");
        o.addProperty("open_time", l.openTime(d.date) * 1000);
        o.addProperty("open_data", l.name + "：" + String.join(" ", nums));
        String type = o.has("type") ? o.get("type").getAsString() : "1";
        JsonArray hit = new JsonArray();
        JsonArray data = o.has("data") ? o.getAsJsonArray("data") : new JsonArray();
        for (JsonElement rowE : data) {
            JsonArray row = rowE.getAsJsonArray();
            JsonArray hitRow = new JsonArray();
            for (int j = 0; j < row.size(); j++) {
                List<String> drawn;
                if ("3".equals(type)) {
                    drawn = j < nums.length ? Arrays.asList(nums[j]) : new ArrayList<>();
                } else if (Arrays.asList("1", "2", "6", "7").contains(type)) {
                    int reds = l.redCount;
                    drawn = j == 0 ? Arrays.asList(nums).subList(0, Math.min(reds, nums.length))
                            : Arrays.asList(nums).subList(Math.min(reds, nums.length), nums.length);
                } else {
                    drawn = Arrays.asList(nums);
                }
                List<String> hits = new ArrayList<>();
                for (String n : row.get(j).getAsString().split(",")) {
                    for (String x : drawn) {
                        if (sameNumber(n, x)) {
                            hits.add(n);
                            break;
                        }
                    }
                }
                hitRow.add(String.join(",", hits));
            }
            hit.add(hitRow);
        }
        o.add("hit_data", hit);
        return o;
    }

    /** "07" and "7" are the same number */
    static boolean sameNumber(String a, String b) {
        try {
            return Integer.parseInt(a.trim()) == Integer.parseInt(b.trim());
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** posts that match, newest first, after the cursor max_id (0 or none = from the newest) */
    JsonArray byCursor(StandinServer.Request r, Predicate<Post> match) {
        int maxId = r.intParam("max_id", 0);
        int count = r.intParam("count", 10);
        List<Post> list = new ArrayList<>();
        for (Post p : posts) {
            if (match.test(p) && (maxId <= 0 || p.id < maxId)) {
                list.add(p);
            }
        }
        list.sort(Comparator.comparingInt((Post p) -> p.id).reversed());
        JsonArray out = new JsonArray();
        for (int i = 0; i < list.size() && i < count; i++) {
            out.add(postJson(list.get(i), caller(r)));
        }
        return out;
    }

    private static Predicate<Post> inLottery(StandinServer.Request r) {
        String key = r.param("lottery_key", "");
        return p -> key.isEmpty() || key.equals(p.lotteryKey);
    }

    private boolean isMaster(String userId) {
        JsonObject u = user(userId, "");
        return u.get("is_master").getAsInt() != 0;
    }

    // v7/social/{hotlist,newlist,hitlist,topandnoticelist,topnotice}
    public synchronized JsonObject v7Social(StandinServer.Request r) {
        String viewer = caller(r);
        switch (r.path) {
            case "v7/social/hotlist": {
                // by likes and comments, then newest; pages of "count" numbered from 1
                int page = Math.max(1, r.intParam("page", 1));
                int count = r.intParam("count", 10);
                Predicate<Post> key = inLottery(r);
                List<Post> list = new ArrayList<>();
                for (Post p : posts) {
                    if (!p.notice && key.test(p)) {
                        list.add(p);
                    }
                }
                list.sort(Comparator.comparingInt((Post p) -> p.ups.size() + 2 * liveComments(p.id).size())
                        .thenComparingInt(p -> p.id).reversed());
                JsonArray out = new JsonArray();
                for (int i = (page - 1) * count; i < list.size() && i < page * count; i++) {
                    out.add(postJson(list.get(i), viewer));
                }
                return ok(out);
            }
            case "v7/social/newlist":
                return ok(byCursor(r, inLottery(r).and(p -> !p.notice)));
            case "v7/social/hitlist":
                // the posts of masters and the checked award posts
                return ok(byCursor(r, inLottery(r).and(p -> !p.notice
                        && (isMaster(p.userId) || (p.type == 3 && p.isCheck == 1)))));
            case "v7/social/topandnoticelist":
            case "v7/social/topnotice": {
                List<Post> list = new ArrayList<>();
                for (Post p : posts) {
                    if (p.sort > 0 || p.notice) {
                        list.add(p);
                    }
                }
                list.sort(Comparator.comparingInt((Post p) -> p.sort).thenComparingInt(p -> p.id).reversed());
                JsonArray out = new JsonArray();
                for (Post p : list) {
                    out.add(postJson(p, viewer));
                }
                return ok(out);
            }
            default:
                throw new StandinServer.ApiError(404, "接口不存在: " + r.path);
        }
    }

    // ---------------------------------------------------------------------------------------
    // comments

    /** A comment as CommentItem reads it (Gson, field names); type 0 = featured, 1 = latest. */
    JsonObject commentJson(Comment c, int type, boolean withReply) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("type", type);
        o.addProperty("status", c.status);
        o.addProperty("content", c.status == 1 ? c.content : "");
        o.addProperty("time", c.time);
        o.addProperty("praiseCount", c.ups.size());
        o.add("user", user(c.userId, ""));
        Comment reply = withReply && c.replyTo != null ? comment(c.replyTo) : null;
        if (reply != null) {
            o.add("reply", commentJson(reply, type, false));
        }
        return o;
    }

    Comment comment(int id) {
        for (Comment c : comments) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    /** one page of the latest comments after max_id, and the list's info (CommentListInfo) */
    JsonObject commentPage(Post p, int maxId, int count, JsonArray data) {
        List<Comment> list = liveComments(p.id);
        list.sort(Comparator.comparingInt((Comment c) -> c.id).reversed());
        String last = "0";
        int left = 0;
        for (Comment c : list) {
            if (maxId > 0 && c.id >= maxId) {
                continue;
            }
            if (count > 0) {
                data.add(commentJson(c, 1, true));
                last = Integer.toString(c.id);
                count--;
            } else {
                left++;
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("commentCount", list.size());
        info.addProperty("msgId", Integer.toString(p.id));
        info.addProperty("lastCommentId", last);
        info.addProperty("more", left > 0);
        JsonObject reply = ok(data);
        reply.add("info", info);
        return reply;
    }

    private void addMessage(String owner, String type, JsonObject body) {
        MqItem m = new MqItem();
        m.id = nextMq++;
        m.owner = owner;
        m.type = type;
        body.addProperty("id", m.id);
        m.body = body;
        messages.add(m);
    }

    private JsonObject msgData(Post p) {
        JsonObject o = new JsonObject();
        o.addProperty("msgId", p.id);
        o.addProperty("state", posts.contains(p) ? 1 : 0);
        o.addProperty("text", p.content);
        return o;
    }

    /** a comment as OrderDetail.BetInfo reads it */
    private JsonObject betInfo(Comment c, boolean withReply) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("content", c.content);
        o.addProperty("time", c.time);
        o.add("user", scheduleUser(c.userId));
        Comment reply = withReply && c.replyTo != null ? comment(c.replyTo) : null;
        if (reply != null) {
            o.add("replyTo", betInfo(reply, false));
        }
        return o;
    }

    // ---------------------------------------------------------------------------------------
    // v6/social/...

    public synchronized JsonObject v6Social(StandinServer.Request r) throws Exception {
        String viewer = caller(r);
        String p = r.path;
        switch (p) {
            case "v6/social/userlist": {
                String userId = r.param("user_id", viewer);
                return ok(byCursor(r, post -> post.userId.equals(userId) && !post.notice));
            }
            case "v6/social/userfollowlist": {
                String userId = r.param("user_id", viewer);
                JsonObject reply = ok(byCursor(r, post -> following(userId, post.userId) && !post.notice));
                boolean any = count(f -> f.from.equals(userId)) > 0;
                for (Post post : posts) {
                    any |= following(userId, post.userId);
                }
                reply.addProperty("isfollow", any);
                return reply;
            }
            case "v6/social/commentlist": {
                Post post = requirePost(r.param("message_id", ""));
                return commentPage(post, r.intParam("max_id", 0), r.intParam("count", COMMENT_PAGE), new JsonArray());
            }
            case "v6/social/comment":
                return postComment(r);
            case "v6/social/upmessage":
            case "v6/social/unupmessage":
                return upvote(r, p.equals("v6/social/upmessage"));
            case "v6/social/followerlist":
            case "v6/social/followlist":
                return followList(r, p.equals("v6/social/followerlist"));
            case "v6/social/isfollow": {
                boolean followed = !viewer.isEmpty() && following(viewer, r.param("user_id", ""));
                JsonObject data = new JsonObject();
                data.addProperty("followed", followed);
                JsonObject reply = ok(data);
                reply.addProperty("followed", followed);
                return reply;
            }
            case "v6/social/publish":
                return publish(r);
            case "v6/social/timestamp": {
                long t = System.currentTimeMillis() / 1000;
                timestamps.add(t);
                JsonObject data = new JsonObject();
                data.addProperty("timestamp", t);
                JsonObject reply = ok(data);
                reply.addProperty("timestamp", t);
                return reply;
            }
            case "v6/social/issilence": {
                boolean silence = silenced.contains(requireLogin(r));
                JsonObject data = new JsonObject();
                data.addProperty("is_silence", silence ? 1 : 0);
                return ok(data);
            }
            case "v6/social/report":
            case "v6/social/reportcomment": {
                requireLogin(r);
                Map<String, String> report = new LinkedHashMap<>(r.params);
                report.put("kind", p.equals("v6/social/report") ? "post" : "comment");
                report.put("by", viewer);
                reports.add(report);
                JsonObject data = new JsonObject();
                data.addProperty("id", reports.size());
                JsonObject reply = ok(data);
                reply.addProperty("msg", "举报成功");
                return reply;
            }
            default:
                break;
        }
        if (p.startsWith("v6/social/message/")) {
            Post post = requirePost(p.substring("v6/social/message/".length()));
            post.views++;
            // featured: the most liked comments (at least one like), then the first page of the latest
            List<Comment> liked = liveComments(post.id);
            liked.removeIf(c -> c.ups.isEmpty());
            liked.sort(Comparator.comparingInt((Comment c) -> c.ups.size()).thenComparingInt(c -> c.id).reversed());
            JsonArray data = new JsonArray();
            for (int i = 0; i < liked.size() && i < 3; i++) {
                data.add(commentJson(liked.get(i), 0, true));
            }
            JsonObject reply = commentPage(post, 0, COMMENT_PAGE, data);
            reply.add("message", postJson(post, viewer));
            return reply;
        }
        // v6/social/<msgId>?comment_id=<id>: deletes a comment; "upcomment" likes the comments listed
        String[] rest = r.rest("v6/social/");
        if (rest.length == 1 && r.params.containsKey("comment_id")) {
            if (rest[0].equals("upcomment")) {
                String who = viewer.isEmpty() ? r.headers.getOrDefault("d", "guest") : viewer;
                for (String id : r.param("comment_id", "").split(",")) {
                    Comment c = id.trim().isEmpty() ? null : comment(Integer.parseInt(id.trim()));
                    if (c != null) {
                        c.ups.add(who);
                    }
                }
                return ok(new JsonObject());
            }
            String who = requireLogin(r);
            Post post = requirePost(rest[0]);
            Comment c = comment(r.intParam("comment_id", -1));
            if (c == null || c.msgId != post.id) {
                throw new StandinServer.ApiError(1, "评论不存在");
            }
            if (!who.equals(c.userId) && !who.equals(post.userId)) {
                throw new StandinServer.ApiError(1, "只能删除自己的评论");
            }
            c.status = 0;
            return ok(new JsonObject());
        }
        throw new StandinServer.ApiError(404, "接口不存在: " + p);
    }

    JsonObject postComment(StandinServer.Request r) {
        String who = requireLogin(r);
        String content = r.param("content", "").trim();
        if (content.isEmpty()) {
            throw new StandinServer.ApiError(1, "评论内容不能为空");
        }
        Comment replyTo = r.param("reply_to_comment", "").isEmpty() ? null
                : comment(r.intParam("reply_to_comment", -1));
        Post post = r.param("message_id", "").isEmpty() && replyTo != null
                ? requirePost(Integer.toString(replyTo.msgId)) : requirePost(r.param("message_id", ""));
        Comment c = new Comment();
        c.id = nextComment++;
        c.msgId = post.id;
        c.userId = who;
        c.content = content;
        c.time = System.currentTimeMillis();
        c.replyTo = replyTo == null ? null : replyTo.id;
        comments.add(c);
        Set<String> told = new HashSet<>();
        told.add(who);
        for (String owner : new String[]{post.userId, replyTo == null ? null : replyTo.userId}) {
            if (owner != null && told.add(owner)) {
                JsonObject body = new JsonObject();
                body.addProperty("time", c.time);
                body.addProperty("content", c.content);
                body.add("betInfo", betInfo(c, true));
                body.add("msgData", msgData(post));
                messageSink.add(owner, "comment", body);
            }
        }
        JsonObject item = commentJson(c, 1, true);
        JsonObject reply = ok(item);
        reply.add("comment", item);
        return reply;
    }

    JsonObject upvote(StandinServer.Request r, boolean up) {
        String who = caller(r).isEmpty() ? r.headers.getOrDefault("d", "guest") : caller(r);
        JsonObject data = new JsonObject();
        for (String id : r.param("message_id", "").split(",")) {
            Post p = post(id.trim());
            if (p == null) {
                continue;
            }
            if (up && p.ups.add(who) && !who.equals(p.userId)) {
                JsonObject body = new JsonObject();
                body.addProperty("time", System.currentTimeMillis());
                body.addProperty("content", "");
                body.add("schedule", scheduleUser(who));
                body.add("msgData", msgData(p));
                messageSink.add(p.userId, "thumb_up", body);
            } else if (!up) {
                p.ups.remove(who);
            }
            data.addProperty("thumb_up_count", p.ups.size());
        }
        return ok(data);
    }

    JsonObject followList(StandinServer.Request r, boolean fans) {
        String userId = r.param("user_id", caller(r));
        int maxId = r.intParam("max_id", 0);
        List<Follow> list = new ArrayList<>();
        for (Follow f : follows) {
            if ((fans ? f.to : f.from).equals(userId) && (maxId <= 0 || f.id < maxId)) {
                list.add(f);
            }
        }
        list.sort(Comparator.comparingInt((Follow f) -> f.id).reversed());
        JsonArray out = new JsonArray();
        for (int i = 0; i < list.size() && i < 20; i++) {
            String other = fans ? list.get(i).from : list.get(i).to;
            JsonObject o = new JsonObject();
            o.addProperty("id", Integer.toString(list.get(i).id));
            o.add("user", user(other, caller(r)));
            o.add("profile", profile(other));
            out.add(o);
        }
        return ok(out);
    }

    JsonObject publish(StandinServer.Request r) throws Exception {
        String who = requireLogin(r);
        Post p = new Post();
        p.content = r.param("message", "");
        if (p.content.trim().isEmpty()) {
            throw new StandinServer.ApiError(1, "内容不能为空");
        }
        p.userId = who;
        p.type = r.intParam("type", 0);
        p.lotteryKey = r.param("lottery_key", "");
        p.keyName = r.param("key_name", "");
        for (String img : r.param("images", "").split(",")) {
            if (!img.trim().isEmpty()) {
                p.images.add(img.trim());
            }
        }
        p.winInfo = objectOrNull(r.param("win_info", ""));
        String body = r.bodyText().trim();
        if (body.startsWith("{")) {
            JsonElement predict = new JsonParser().parse(body).getAsJsonObject().get("predict_data");
            if (predict != null && !(predict instanceof JsonNull)) {
                p.predict = predict.isJsonObject() ? predict.getAsJsonObject() : objectOrNull(predict.getAsString());
            }
        }
        if (p.predict != null && p.lotteryKey.isEmpty() && p.predict.has("lottery_key")) {
            p.lotteryKey = p.predict.get("lottery_key").getAsString();
        }
        String lng = r.param("longitude", ""), lat = r.param("latitude", ""), mark = r.param("landmarker", "");
        if (!lng.isEmpty() && !lat.isEmpty() && !mark.isEmpty()) {
            String plain = "longitude=" + lng + "&latitude=" + lat + "&landmarker=" + mark + r.param("timestamp", "");
            if (!md5Hex(plain).equals(r.param("secret_key", ""))) {
                throw new StandinServer.ApiError(1, "位置校验失败");
            }
            p.position = new JsonObject();
            p.position.addProperty("text", mark);
            p.position.addProperty("landmarker", mark);
            p.position.addProperty("latitude", Double.parseDouble(lat));
            p.position.addProperty("longitude", Double.parseDouble(lng));
        }
        p.id = nextPost++;
        p.publishTime = System.currentTimeMillis();
        p.upTime = p.publishTime;
        posts.add(p);
        JsonObject msg = postJson(p, who);
        JsonObject reply = ok(msg);
        reply.add("message", msg);
        return reply;
    }

    private static JsonObject objectOrNull(String text) {
        try {
            JsonElement e = new JsonParser().parse(text);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        }
    }

    static String md5Hex(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }

    // ---------------------------------------------------------------------------------------
    // v6/user/follow, v6/user/unfollow

    public synchronized JsonObject follow(StandinServer.Request r) {
        String who = requireLogin(r);
        String userId = r.param("user_id", "");
        if (userId.isEmpty()) {
            throw new StandinServer.ApiError(1, "用户不存在");
        }
        if (r.path.equals("v6/user/follow")) {
            follow(who, userId, System.currentTimeMillis());
        } else if (r.path.equals("v6/user/unfollow")) {
            follows.removeIf(f -> f.from.equals(who) && f.to.equals(userId));
        } else {
            throw new StandinServer.ApiError(404, "接口不存在: " + r.path);
        }
        JsonObject data = new JsonObject();
        data.addProperty("followed", following(who, userId));
        return ok(data);
    }

    // ---------------------------------------------------------------------------------------
    // v6/usermq/{mqlen,mqlist,mqread}: the caller's message centre

    private List<MqItem> mq(String owner, String type) {
        List<MqItem> list = new ArrayList<>();
        for (MqItem m : messages) {
            if (m.owner.equals(owner) && (type.isEmpty() || m.type.equals(type))) {
                list.add(m);
            }
        }
        return list;
    }

    public synchronized JsonObject messageCentre(StandinServer.Request r) {
        String who = requireLogin(r);
        String type = r.param("type", "");
        switch (r.path) {
            case "v6/usermq/mqlen": {
                int n = 0;
                for (MqItem m : mq(who, type)) {
                    n += m.read ? 0 : 1;
                }
                return ok(new com.google.gson.JsonPrimitive(n));
            }
            case "v6/usermq/mqlist": {
                int maxId = r.intParam("max_id", 0);
                JsonArray out = new JsonArray();
                if (type.equals("notice")) {
                    for (JsonElement n : notices) {
                        if (maxId <= 0 || n.getAsJsonObject().get("id").getAsInt() < maxId) {
                            out.add(n);
                        }
                    }
                    return ok(out);
                }
                List<MqItem> list = mq(who, type);
                for (int i = list.size() - 1; i >= 0 && out.size() < 20; i--) {
                    if (maxId <= 0 || list.get(i).id < maxId) {
                        out.add(list.get(i).body);
                    }
                }
                return ok(out);
            }
            case "v6/usermq/mqread": {
                int n = 0;
                for (MqItem m : mq(who, type)) {
                    if (!m.read) {
                        m.read = true;
                        n++;
                    }
                }
                return ok(new com.google.gson.JsonPrimitive(n));
            }
            default:
                throw new StandinServer.ApiError(404, "接口不存在: " + r.path);
        }
    }

    // ---------------------------------------------------------------------------------------
    // v6/rank/achievement, v7/rank/userpredict, v7/rank/favfansnum

    public synchronized JsonObject achievement(StandinServer.Request r) {
        JsonArray list = achievements.get(r.param("user_id", caller(r)));
        return ok(list == null ? new JsonArray() : list);
    }

    /** per lottery the user predicted in posts: count, views, and whether the next issue has one */
    public synchronized JsonObject userPredict(StandinServer.Request r) {
        if (!r.path.equals("v7/rank/userpredict")) {
            throw new StandinServer.ApiError(404, "接口不存在: " + r.path);
        }
        String master = r.param("master_id", "");
        Map<String, JsonObject> byKey = new LinkedHashMap<>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            Post p = posts.get(i);
            if (!p.userId.equals(master) || p.predict == null || !p.predict.has("lottery_key")) {
                continue;
            }
            String key = p.predict.get("lottery_key").getAsString();
            JsonObject o = byKey.get(key);
            if (o == null) {
                o = new JsonObject();
                o.addProperty("lottery_key", key);
                o.addProperty("issue_state", 0);
                o.addProperty("view_count", 0);
                o.addProperty("score", 0);
                o.addProperty("type", Integer.parseInt(p.predict.has("type") ? p.predict.get("type").getAsString() : "1"));
                o.addProperty("icon_url", "");
                o.add("win_items", new JsonArray());
                byKey.put(key, o);
            }
            o.addProperty("view_count", o.get("view_count").getAsInt() + p.views);
            o.addProperty("score", o.get("score").getAsInt() + 1);
            DrawStore.Lottery l = draws.get(key);
            if (l != null && p.predict.has("issue") && l.nextIssue().equals(p.predict.get("issue").getAsString())) {
                o.addProperty("issue_state", 1);
            }
        }
        JsonArray out = new JsonArray();
        byKey.values().forEach(out::add);
        return ok(out);
    }

    public synchronized JsonObject favFansNum(StandinServer.Request r) {
        String userId = r.param("user_id", caller(r));
        JsonObject data = new JsonObject();
        data.addProperty("fans_count", count(f -> f.to.equals(userId)));
        data.addProperty("follow_count", count(f -> f.from.equals(userId)));
        return ok(data);
    }

    // ---------------------------------------------------------------------------------------
    // v4/reward/{list,state}: the rewards a master got; the master may hide or show each

    public synchronized JsonObject reward(StandinServer.Request r) {
        if (r.path.equals("v4/reward/list")) {
            String master = r.param("master_id", "");
            boolean own = master.isEmpty();
            if (own) {
                master = caller(r);
            }
            int maxId = r.intParam("max_id", 0);
            JsonArray out = new JsonArray();
            List<JsonObject> list = rewards.getOrDefault(master, new ArrayList<>());
            for (int i = list.size() - 1; i >= 0; i--) {
                JsonObject o = list.get(i);
                if ((own || o.get("count").getAsInt() == 1) && (maxId <= 0 || o.get("status").getAsInt() < maxId)) {
                    out.add(o);
                }
            }
            return ok(out);
        }
        if (r.path.equals("v4/reward/state")) {
            String who = requireLogin(r);
            for (JsonObject o : rewards.getOrDefault(who, new ArrayList<>())) {
                if (o.get("status").getAsString().equals(r.param("id", ""))) {
                    o.addProperty("count", r.intParam("state", 1));
                    return ok(o);
                }
            }
            throw new StandinServer.ApiError(1, "打赏记录不存在");
        }
        throw new StandinServer.ApiError(404, "接口不存在: " + r.path);
    }

    // ---------------------------------------------------------------------------------------
    // amap/v3/geocode/regeo and amap/v3/place/around, in the map service's shape ("status":"1")

    static double distance(double lng1, double lat1, double lng2, double lat2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    /** places of ours by distance from "lng,lat", within radius meters */
    private List<JsonObject> near(double lng, double lat, double radius) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : places) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            double d = distance(lng, lat, p.get("longitude").getAsDouble(), p.get("latitude").getAsDouble());
            p.addProperty("distance", Long.toString(Math.round(d)));
            if (d <= radius) {
                list.add(p);
            }
        }
        list.sort(Comparator.comparingLong(p -> Long.parseLong(p.get("distance").getAsString())));
        return list;
    }

    private static JsonObject poi(JsonObject p) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "name", "type", "typecode", "address", "distance"}) {
            o.add(k, p.get(k));
        }
        o.addProperty("location", p.get("longitude").getAsString() + "," + p.get("latitude").getAsString());
        o.add("pname", p.get("province"));
        o.add("cityname", p.get("city"));
        o.add("adname", p.get("district"));
        o.add("tel", new JsonArray());
        return o;
    }

    /**
     * Answers from the seed places in social-data.json alone, unlike the map service, which looks
     * up its own map data. For a location that is not exactly two comma-separated parts, this stub
     * returns status "0" with info "INVALID_PARAMS". A location that has two parts but a part that
     * is not a number throws here rather than getting a status reply. Any other path gets status
     * "0" with info "UNKNOWN_METHOD".
     */
    public JsonObject amap(StandinServer.Request r) {
        JsonObject reply = new JsonObject();
        String[] loc = r.param("location", "").split(",");
        if (loc.length != 2) {
            reply.addProperty("status", "0");
            reply.addProperty("info", "INVALID_PARAMS");
            reply.addProperty("infocode", "20000");
            return reply;
        }
        double lng = Double.parseDouble(loc[0].trim()), lat = Double.parseDouble(loc[1].trim());
        reply.addProperty("status", "1");
        reply.addProperty("info", "OK");
        reply.addProperty("infocode", "10000");
        if (r.path.equals("amap/v3/geocode/regeo")) {
            // the area is the nearest place's; the pois are the places within the radius
            JsonObject nearest = near(lng, lat, Double.MAX_VALUE).get(0);
            JsonObject area = new JsonObject();
            // The country is always "中国" here, whatever the location, unlike the map service,
            // which gives the country of the point asked about.
            area.addProperty("country", "中国");
            for (String k : new String[]{"province", "city", "citycode", "district", "adcode", "township"}) {
                area.add(k, nearest.get(k));
            }
            JsonObject street = new JsonObject();
            street.add("street", nearest.get("street"));
            street.add("number", nearest.get("number"));
            street.addProperty("location", nearest.get("longitude").getAsString() + "," + nearest.get("latitude").getAsString());
            street.add("distance", nearest.get("distance"));
            area.add("streetNumber", street);
            JsonArray pois = new JsonArray();
            for (JsonObject p : near(lng, lat, r.intParam("radius", 1000))) {
                pois.add(poi(p));
            }
            JsonObject regeocode = new JsonObject();
            regeocode.addProperty("formatted_address", nearest.get("province").getAsString()
                    + (nearest.get("city").getAsString().equals(nearest.get("province").getAsString()) ? "" : nearest.get("city").getAsString())
                    + nearest.get("district").getAsString() + nearest.get("township").getAsString()
                    + nearest.get("street").getAsString() + nearest.get("number").getAsString());
            regeocode.add("addressComponent", area);
            regeocode.add("pois", pois);
            reply.add("regeocode", regeocode);
            return reply;
        }
        if (r.path.equals("amap/v3/place/around")) {
            String keywords = r.param("keywords", "");
            List<JsonObject> list = near(lng, lat, r.intParam("radius", 3000));
            list.removeIf(p -> !keywords.isEmpty() && !p.get("name").getAsString().contains(keywords)
                    && !p.get("address").getAsString().contains(keywords));
            int page = Math.max(1, r.intParam("page", 1)), size = r.intParam("offset", PLACE_PAGE);
            JsonArray pois = new JsonArray();
            for (int i = (page - 1) * size; i < list.size() && i < page * size; i++) {
                pois.add(poi(list.get(i)));
            }
            reply.addProperty("count", Integer.toString(list.size()));
            JsonObject suggestion = new JsonObject();
            suggestion.add("keywords", new JsonArray());
            suggestion.add("cities", new JsonArray());
            reply.add("suggestion", suggestion);
            reply.add("pois", pois);
            return reply;
        }
        reply.addProperty("status", "0");
        reply.addProperty("info", "UNKNOWN_METHOD");
        reply.addProperty("infocode", "20000");
        return reply;
    }
}
