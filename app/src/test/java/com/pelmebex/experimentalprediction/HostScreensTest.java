/*
 * Opens prediction and rank screens by intent or through FragmentLauncher after startMain, and
 * checks their text against the local server behind server(). Screens that a tap or launch opened
 * are picked up with followStarted, and waitFor with shows waits for text to appear. Expected
 * names are fetched from that server over HTTP by get. The two tests that swap a route or add
 * purchases and an order undo these changes in finally blocks.
 */
package com.pelmebex.experimentalprediction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.pelmebex.core.util.HttpInitializer;
import com.pelmebex.experimentalprediction.screen.CompleteCameDetailActivity;
import com.pelmebex.experimentalprediction.screen.GameListActivity;
import com.pelmebex.experimentalprediction.screen.PredictionHitDetailActivity;
import com.pelmebex.kaijiangqixingcai.AppTestBase;
import com.pelmebex.kaijiangqixingcai.MainActivity;
import com.pelmebex.rank.RankLandingFragment;
import com.pelmebex.rank.RankListFragment;
import com.pelmebex.rank.TopRankFragment;
import com.pelmebex.standin.server.DrawStore;
import com.pelmebex.standin.server.PredictionReplies;
import com.pelmebex.standin.server.UserReplies;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

/** The prediction screens that nothing in the app opens, started through their hosts against the stand-in. */
public class HostScreensTest extends AppTestBase {

    /**
     * Pairs the varargs as key, value, so their count must be even; setup() runs the activity
     * through create, start and resume before it is returned.
     */
    private Activity start(Class<? extends Activity> type, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int k = 0; k < extras.length; k += 2) {
            i.putExtra(extras[k], extras[k + 1]);
        }
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /**
     * Depth-first search for the first view with the id whose isShown() is true; a hidden match is
     * skipped, but its children are still searched. Returns null if none is found, and the match
     * must be a RecyclerView because it is cast.
     */
    private static RecyclerView shownList(View root, int id) {
        if (root.getId() == id && root.isShown()) {
            return (RecyclerView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = shownList(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void masterDetailShowsTheExpertWithTheComingForecastLocked() {
        startMain();
        // 显示全部 is checked while the stand-in holds the newest records (is_hit=1): each stays in its own list
        String path = "v7/rank/previouspredict";
        CountDownLatch held = new CountDownLatch(1);
        // Requests with is_hit=1 block a server thread on held for up to five seconds before
        // getting the normal reply; the await result is ignored, so after the timeout the reply
        // goes out anyway.
        server().route(path, r -> {
            if ("1".equals(r.param("is_hit", ""))) {
                held.await(5, TimeUnit.SECONDS);
            }
            return server().predictions.rank(r);
        });
        RequestQueue queue = HttpInitializer.getInstance().getRequestQueue();
        // Volley's finished listener may run off the test thread, hence the synchronized list,
        // which each check copies before streaming.
        List<String> taken = Collections.synchronizedList(new ArrayList<>());
        RequestQueue.RequestFinishedListener<Object> counter = request -> taken.add(request.getUrl());
        queue.addRequestFinishedListener(counter);
        // Requests for the path logged before the screen opens are counted here and subtracted
        // later, so only this screen's requests are compared.
        long asked = new ArrayList<>(server().requestLog).stream().filter(l -> l.endsWith(path)).count();
        try {
            Activity a = start(MasterdetailActivity.class, "lottery_key", "shuangseqiu", "master_id", "1005", "predict_id", "1");
            waitFor(() -> shows(a, "需付费查看"));
            assertTrue(shows(a, "稳中求胜"));
            assertTrue(shows(a, "红球杀三码"));
            RecyclerView list = shownList(a.getWindow().getDecorView(), com.pelmebex.core.R.id.xrv_current_forecast);
            // Row count while the is_hit=1 reply is still held; showing all must add exactly 20
            // rows to it.
            int empty = list.getAdapter().getItemCount();
            CheckBox all = (CheckBox) list.findViewById(com.pelmebex.core.R.id.cb_display_all);
            tap(all);
            // Reached before held is counted down, so these 20 rows arrive within the hold on the
            // is_hit=1 reply.
            waitFor(() -> list.getAdapter().getItemCount() == empty + 20);

            // the held records arrive, and the app takes every reply of the path
            held.countDown();
            // URLs are matched with contains because request URLs carry the host and query, while
            // log lines end with the path.
            waitFor(() -> new ArrayList<>(taken).stream().filter(u -> u.contains(path)).count()
                    == new ArrayList<>(server().requestLog).stream().filter(l -> l.endsWith(path)).count() - asked);
            // The late default-list reply must leave the checkbox and the 20 added rows untouched.
            assertTrue(all.isChecked());
            assertEquals(empty + 20, list.getAdapter().getItemCount());
            tap(all);
            assertTrue(list.getAdapter().getItemCount() > empty);
        } finally {
            // countDown at zero does nothing; otherwise it frees a server thread left blocked by
            // an earlier failure.
            held.countDown();
            queue.removeRequestFinishedListener(counter);
            server().route(path, server().predictions::rank);
        }
    }

    @Test
    public void gameListShowsAGamePerPlay() {
        startMain();
        Activity a = start(GameListActivity.class, "lottery_key", "shuangseqiu");
        // Waiting on the button text first means the rows are bound before the play names are
        // checked.
        waitFor(() -> shows(a, "立即PK"));
        assertTrue(shows(a, "红球杀三码"));
        assertTrue(shows(a, "蓝球定三码"));
    }

    @Test
    public void hitDetailListsTheLotterysExperts() {
        // Read before the app starts, so the screen opens on the latest drawn issue.
        String issue = server().draws.get("shuangseqiu").latest().issue;
        startMain();
        Activity a = start(PredictionHitDetailActivity.class, "lottery_key", "shuangseqiu", "issue", issue, "awards_key", "1", "awards", "");
        waitFor(() -> shows(a, "稳中求胜"));
        assertTrue(shows(a, "第" + issue + "期"));
        assertTrue(!shows(a, "七星老王"));
    }

    @Test
    public void rankLandingShowsTheRecommendedExperts() throws Exception {
        MainActivity main = startMain();
        FragmentLauncher.launch(main, new FragmentSpec(RankLandingFragment.class));
        Activity a = followStarted(main);
        waitFor(() -> shows(a, "稳中求胜"));
        assertTrue(shows(a, "冷号专家"));
        assertTrue(shows(a, "红球猎人"));

        // the landing brought the lottery's rank categories: a category's rank list names it and lists the server's ranking
        waitFor(() -> server().requestLog.toString().contains("v2/rank/landing"));
        idle(500);
        FragmentLauncher.launch(a, RankListFragment.createSpec(a, "1", "shuangseqiu", 0));
        Activity list = followStarted(a);
        // Asserted without waiting, so the title must be set as soon as the screen starts.
        assertTrue(shows(list, "双色球 - 红球杀三码 - 大师预测排行榜"));
        // Takes data[0].user.name from the first page (start=0, count=20), so the expected top
        // name follows the server's ranking.
        String first = new com.google.gson.JsonParser().parse(get("/v2/rank/rank/1?start=0&count=20")).getAsJsonObject()
                .getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonObject("user").get("name").getAsString();
        waitFor(() -> shows(list, first));
    }

    /** Does what the page's link with this text does: hands its bridge command to the page's JsBridge. */
    private static void tapPageLink(android.webkit.WebView web, String page, String text) throws Exception {
        // Matches invoke('command','argument')"> followed by exactly text and <, giving command
        // and argument as groups 1 and 2; text goes into the pattern unquoted, so it must hold no
        // regex metacharacters.
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("invoke\\('([^']+)','([^']+)'\\)\">" + text + "<").matcher(page);
        assertTrue(text, m.find());
        ((com.pelmebex.common.util.JsBridge) org.robolectric.Shadows.shadowOf(web)
                .getJavascriptInterface("WangcaiJsBridgeV1")).invoke(m.group(1), m.group(2));
    }

    @Test
    public void predictionTypedOnTheMasterPageShowsInTheExpertsHistory() throws Exception {
        MainActivity main = startMain();
        UserReplies.Account me = signIn("预测专家");
        FragmentLauncher.launch(main, new FragmentSpec(RankLandingFragment.class));
        Activity landing = followStarted(main);
        landing.findViewById(com.pelmebex.core.R.id.more).performClick();
        // The more button opens a popup window; goto_predict is clicked inside the latest one
        // Robolectric recorded.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.pelmebex.core.R.id.goto_predict).performClick();
        Activity web = followStarted(landing);
        android.webkit.WebView view = (android.webkit.WebView) web.findViewById(com.pelmebex.core.R.id.webview);
        String url = org.robolectric.Shadows.shadowOf(view).getLastLoadedUrl();
        assertTrue(url, url.contains("v4/user/masterlogin?") && url.contains("action=master_home_page_v1"));
        // The page HTML is fetched from the server using the URL's part from /api/ onward, so its
        // links can be read; the URL must contain /api/.
        String page = get(url.substring(url.indexOf("/api/")));

        // 双色球's 提交预测 opens the form; the typed numbers go to the server for the coming issue
        tapPageLink(view, page, "提交预测");
        Activity form = followStarted(web);
        ((EditText) form.findViewById(com.pelmebex.core.R.id.master_submit_input)).setText("01,05,12,19,23,30+08");
        form.findViewById(com.pelmebex.core.R.id.master_submit_button).performClick();
        // The form finishes once the submit is handled; the server then holds the text as the
        // account's first published prediction.
        waitFor(form::isFinishing);
        assertEquals("01,05,12,19,23,30+08", server().predictions.published.get(me.id).get(0).get("prediction").getAsString());

        // its 历史预测 lists it
        tapPageLink(view, page, "历史预测");
        Activity history = followStarted(web);
        // The history pairs the typed numbers with the next issue, which is not yet drawn.
        String issue = server().draws.get("shuangseqiu").nextIssue();
        waitFor(() -> shows(history, "第" + issue + "期 01,05,12,19,23,30+08"));
    }

    /**
     * The \A delimiter matches only at the start of input, so next() returns the whole UTF-8 body;
     * an empty body makes it throw NoSuchElementException.
     */
    private static String get(String path) throws Exception {
        try (java.io.InputStream in = new java.net.URL("http://" + com.pelmebex.kaijiangqixingcai.Standin.host() + path).openStream();
             java.util.Scanner s = new java.util.Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    /**
     * findViewsWithText matches by case-insensitive containment; the first match is climbed to the
     * nearest view with a click listener, so the text must be shown and some ancestor must be
     * clickable.
     */
    private static View clickableParent(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View v = found.get(0);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        return v;
    }

    /**
     * check(1) selects the option whose view id is 1; idle(800) lets the reply raise its toast or
     * confirmation dialog.
     */
    private void bet(Activity game, String coins) {
        ((RadioGroup) game.findViewById(com.pelmebex.core.R.id.rg_options)).check(1);
        ((EditText) game.findViewById(com.pelmebex.core.R.id.et_bet_price)).setText(coins);
        game.findViewById(com.pelmebex.core.R.id.btn_bet).performClick();
        idle(800);
    }

    @Test
    public void pkBetIsRefusedWhenTheCoinsFallShortAndPaidWhenTheyCover() {
        MainActivity main = startMain();
        UserReplies.Account me = signIn("PK用户");
        Activity list = start(GameListActivity.class, "lottery_key", "shuangseqiu");
        waitFor(() -> shows(list, "立即PK"));
        clickableParent(list, "立即PK").performClick();
        Activity game = followStarted(list);
        waitFor(() -> shows(game, "专家命中"));

        // a new user has no coins: the server refuses the bet and its message is shown
        bet(game, "10");
        // The server's refusal message is shown as a toast, and no order is stored.
        assertEquals("彩币余额不足", ShadowToast.getTextOfLatestToast());
        assertTrue(server().predictions.pkOrders.isEmpty());

        // with coins of the test's own the bet is taken, confirmed and paid
        me.caibi = 25;
        bet(game, "10");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> me.caibi == 15);
        // The refused bet stored nothing, so the only order is this one.
        PredictionReplies.PkOrder order = server().predictions.pkOrders.values().iterator().next();
        assertTrue(order.paid);

        // the bet's record: the pick, the coins, and no draw yet for the coming issue
        Activity record = start(CompleteCameDetailActivity.class, "orders_id", order.id);
        waitFor(() -> shows(record, "待开奖"));
        assertEquals("专家命中", ((TextView) record.findViewById(com.pelmebex.core.R.id.tv_user_predict)).getText().toString());
        assertEquals("10", ((TextView) record.findViewById(com.pelmebex.core.R.id.tv_bet_price)).getText().toString());
    }

    @Test
    public void refundIfMissListsTheExpertsWhoMissedTheLatestDraw() throws Exception {
        startMain();
        // a lottery in which some experts missed the latest draw
        String key = null;
        com.google.gson.JsonArray users = null;
        // Keeps the first lottery whose reply lists a user; if none does, key stays null and
        // users.get(0) below throws.
        for (String k : new String[]{"shuangseqiu", "daletou", "fucai3d", "pailie3", "qilecai"}) {
            users = new com.google.gson.JsonParser().parse(get("/v8/rank/unwinrefund?lottery_key=" + k))
                    .getAsJsonObject().getAsJsonObject("data").getAsJsonArray("user");
            if (users.size() > 0) {
                key = k;
                break;
            }
        }
        Activity a = start(UnwinRefundActivity.class, "lottery_key", key);
        String first = users.get(0).getAsJsonObject().get("name").getAsString();
        waitFor(() -> shows(a, first));
        assertTrue(shows(a, "本期精心推荐10名专家"));
        // the rows below the screen are scrolled into view in turn
        android.support.v7.widget.RecyclerView list = ((com.pelmebex.common.widget.XRecyclerViewWithTips)
                a.findViewById(com.pelmebex.core.R.id.xrecycle_list)).getRecyclerView();
        // Each name gets at most 20 downward half-height scrolls, so the names must appear in the
        // server's order.
        for (com.google.gson.JsonElement u : users.getAsJsonArray()) {
            String name = u.getAsJsonObject().get("name").getAsString();
            for (int s = 0; s < 20 && !shows(a, name); s++) {
                list.scrollBy(0, list.getHeight() / 2);
                idle(50);
            }
            assertTrue(shows(a, name));
        }
    }

    /** The rows page k of the top rank shows: "rank name summary". */
    private static List<String> rows(ViewPager pager, int k) {
        // Page k is the pager's k-th child, and each child of that is a row whose texts are joined
        // by spaces; a missing child gives an empty list.
        List<String> out = new ArrayList<>();
        ViewGroup list = (ViewGroup) pager.getChildAt(k);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            out.add(String.join(" ", texts(list.getChildAt(i))));
        }
        return out;
    }

    @Test
    public void topRankShowsTheExpertsBySalesAndTheBuyersBySpending() {
        MainActivity main = startMain();
        PredictionReplies p = server().predictions;
        UserReplies.Account a = server().users.addAccount("13900001111", "买家甲", "pw123456");
        UserReplies.Account b = server().users.addAccount("13900002222", "买家乙", "pw123456");
        DrawStore.Lottery ssq = server().draws.get("shuangseqiu");
        String last = ssq.latest().issue;
        // Purchases read user|master|lottery|issue: 买家甲 buys 1005's two latest drawn issues and
        // 买家乙 buys 1008's latest, so the sellers count 2 and 1.
        List<String> bought = Arrays.asList(a.id + "|1005|shuangseqiu|" + ssq.draws.get(ssq.draws.size() - 2).issue,
                a.id + "|1005|shuangseqiu|" + last, b.id + "|1008|shuangseqiu|" + last);
        // A paid 30-coin PK order gives 买家乙 30 coins of PK spending and 买家甲 none.
        PredictionReplies.PkOrder bet = new PredictionReplies.PkOrder();
        bet.id = "pk-toprank";
        bet.pkPubId = "shuangseqiu-" + ssq.nextIssue() + "-1005-1";
        bet.user = b.id;
        bet.price = 30;
        bet.paid = true;
        p.purchases.addAll(bought);
        p.pkOrders.put(bet.id, bet);
        try {
            TopRankFragment.launch(main, 0);
            Activity top = followStarted(main);
            ViewPager pager = (ViewPager) top.findViewById(com.pelmebex.core.R.id.pager);
            // There must be exactly two seller rows; only the first two buyer rows are compared.
            waitFor(() -> rows(pager, 0).size() == 2 && rows(pager, 1).size() >= 2);
            assertEquals(Arrays.asList("1 稳中求胜 售出2份预测", "2 蓝球达人 售出1份预测"), rows(pager, 0));
            top.findViewById(com.pelmebex.core.R.id.btn_tuhao).performClick();
            assertEquals(1, pager.getCurrentItem());
            assertEquals(Arrays.asList("1 买家甲 购买预测2份，PK投注0彩币", "2 买家乙 购买预测1份，PK投注30彩币"),
                    rows(pager, 1).subList(0, 2));
        } finally {
            // Removes exactly what was added; the two accounts stay.
            p.purchases.removeAll(bought);
            p.pkOrders.remove(bet.id);
        }
    }
}
