package com.pelmebex.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmebex.app.shuangseqiu.MoreFragmentActivitySsq;
import com.pelmebex.common.model.LatLonPoint;
import com.pelmebex.common.model.LocationBean;
import com.pelmebex.core.domain.LotteryCountInfoBean;
import com.pelmebex.common.trendv2.TrendFeatureFragment;
import com.pelmebex.core.R;
import com.pelmebex.core.datahandler.config.WithdrawDetailDialog;
import com.pelmebex.login.LoginManager;
import com.pelmebex.core.domain.KeyValue;
import com.pelmebex.core.view.TabedViewPager;
import com.pelmebex.core.view.UploadImagDialog;
import com.pelmebex.core.util.ItemConfig;
import com.google.gson.JsonArray;
import com.pelmebex.kaijiangqixingcai.AppTestBase;
import com.pelmebex.kaijiangqixingcai.MainActivity;
import com.pelmebex.standin.server.DrawStore;
import com.pelmebex.standin.server.SocialReplies;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

/** Screens that nothing in the app opens, launched through the host. */
public class HostScreensTest extends AppTestBase {

    /**
     * Each call starts a new MainActivity, so two calls give two independent screens.
     */
    private Activity host(FragmentSpec spec) {
        MainActivity main = startMain();
        FragmentLauncher.launch(main, spec);
        return followStarted(main);
    }

    private static FragmentSpec startedSpec(Activity from) {
        // Skips started intents that have no component (implicit ones such as action intents) and
        // returns the spec parceled under KEY_SPEC. Fails if no explicit activity was started.
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull("nothing was started", next);
        return next.getParcelableExtra(FragmentLauncher.KEY_SPEC);
    }

    /** Clicks the nearest clickable view around the TextView that shows text. */
    private static void clickText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        // Climbs from the text view to the first ancestor with a click listener, such as a row
        // layout that handles the tap for its label.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static ListView findList(View root) {
        // Depth-first in child order; returns the first ListView found, or null.
        if (root instanceof ListView) {
            return (ListView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void toolCaseShowsTheToolsItIsGivenAndOpensOne() {
        ItemConfig tool = new ItemConfig();
        tool.title = "测试工具甲";
        tool.description = "说明甲";
        tool.link = "s://haomatuijian";
        ArrayList<ItemConfig> tools = new ArrayList<>();
        tools.add(tool);
        // The tool list is passed as a Serializable ArrayList under "tool_case_data", next to the
        // lottery key.
        Activity screen = host(new FragmentSpec(ToolCaseFragment.class)
                .putString("lotterykey", "n7xingcai").putSerializable("tool_case_data", tools));
        assertTrue(shows(screen, "测试工具甲"));
        assertTrue(shows(screen, "说明甲"));

        clickText(screen, "测试工具甲");
        FragmentSpec opened = startedSpec(screen);
        // Tapping the tool must open RecommendationFragment and pass the same lottery key on.
        assertEquals(RecommendationFragment.class.getName(), opened.className);
        assertEquals("n7xingcai", opened.args.getString("lotterykey"));
    }

    @Test
    public void toolCaseNewsTipsListTheServersRiddlesOfTheLottery() {
        ItemConfig tool = new ItemConfig();
        tool.title = "资讯技巧";
        tool.link = "s://zixunjiqiao";
        ArrayList<ItemConfig> tools = new ArrayList<>();
        tools.add(tool);
        Activity screen = host(new FragmentSpec(ToolCaseFragment.class)
                .putString("lotterykey", "n7xingcai").putSerializable("tool_case_data", tools));
        clickText(screen, "资讯技巧");
        Activity news = followStarted(screen);
        DrawStore.Lottery l = server().draws.get("n7xingcai");
        // the picture riddles: the coming issue's first, then the latest draw's
        waitFor(() -> shows(news, "七星彩" + l.nextIssue() + "期 " + l.nextDate()));
        assertTrue(shows(news, "七星彩" + l.latest().issue + "期 " + l.latest().date));

        // a word riddle opens with its verse
        clickText(news, "字谜");
        idle(500);
        clickText(news, "七星彩" + l.latest().issue + "期 " + l.latest().date);
        TextView verse = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        JsonArray verses = server().content.data.getAsJsonArray("riddle_verses");
        // The expected verse is chosen by issue number modulo the number of verses: issue 24085
        // with 10 verses gives index 5.
        assertEquals(verses.get(Integer.parseInt(l.latest().issue) % verses.size()).getAsString(), verse.getText().toString());
    }

    @Test
    public void trendListOpensTheChartOfTheTappedLottery() {
        Activity screen = host(new FragmentSpec(TrendListFragment.class));
        assertTrue(shows(screen, "双色球"));
        GridView grid = (GridView) screen.findViewById(R.id.trend_list_gridView);
        // Clicks the sixth cell (position 5), which must already be laid out as a child. That cell
        // must open the trend chart for pailie5.
        grid.performItemClick(grid.getChildAt(5), 5, 5);
        FragmentSpec opened = startedSpec(screen);
        assertEquals(TrendFeatureFragment.class.getName(), opened.className);
        assertEquals("pailie5", opened.args.getString("lottery_key"));
    }

    @Test
    public void selectionListOpensNumberSelectionOfTheTappedLottery() {
        Activity screen = host(new FragmentSpec(SelectionListFragment.class));
        clickText(screen, "七星彩");
        FragmentSpec opened = startedSpec(screen);
        assertEquals(com.pelmebex.kaijiangqixingcai.filter.NumberSelectionMainN7xingFragment.class.getName(), opened.className);
        assertEquals("n7xingcai", opened.args.getString("lottery_key"));
    }

    @Test
    public void weekDetailHasATabPerDrawWeekdayListingThatWeekdaysDraws() {
        // Indexed by ISO day-of-week (Monday = 1 through Sunday = 7), the value
        // getDayOfWeek().getValue() returns; slot 0 is never used.
        String[] names = {"", "周一", "周二", "周三", "周四", "周五", "周六", "周日"};
        for (String key : new String[]{"n7xingcai", "daletou"}) {
            DrawStore.Lottery lottery = server().draws.get(key);
            Activity screen = host(new FragmentSpec(LotteryWeekDetailMainFragment.class).putString("lottery_key", key));
            ViewPager pager = ((TabedViewPager) screen.findViewById(R.id.tab_pager)).getViewPager();
            // One tab per draw weekday of the lottery, titled in the same order as
            // lottery.weekdays.
            assertEquals(lottery.weekdays.length, pager.getAdapter().getCount());
            for (int i = 0; i < lottery.weekdays.length; i++) {
                int weekday = lottery.weekdays[i];
                assertEquals(names[weekday], pager.getAdapter().getPageTitle(i));
                pager.setCurrentItem(i);
                String issue = null;
                for (DrawStore.Draw d : lottery.draws) {
                    // Keeps the issue of the last matching draw in the list's order; that issue
                    // number is what the tab is expected to show.
                    issue = d.date.getDayOfWeek().getValue() == weekday ? d.issue : issue;
                }
                String latest = issue + "期";
                waitFor(() -> {
                    // Idles inside the poll so that the newly selected page can load its draws.
                    idle(100);
                    return shows(screen, latest);
                });
            }
        }
    }

    @Test
    public void withdrawPromptHandsOverThePasswordAndHidesItsTipOnTyping() {
        MainActivity main = startMain();
        final String[] typed = new String[1];
        // The callback writes into an array because the lambda can only capture effectively final
        // locals.
        WithdrawDetailDialog prompt = new WithdrawDetailDialog(main, content -> typed[0] = content);
        prompt.show();
        Dialog shown = ShadowDialog.getLatestDialog();
        EditText password = (EditText) shown.findViewById(R.id.et_name);
        password.setText("pw8642");
        shown.findViewById(R.id.btn_ok).performClick();
        assertEquals("pw8642", typed[0]);
        // Handing over the password leaves the prompt open; only showErrorTip shows the tip, and
        // editing the text hides it again.
        assertTrue(shown.isShowing());

        prompt.showErrorTip();
        assertEquals(View.VISIBLE, shown.findViewById(R.id.error_tip).getVisibility());
        password.setText("pw86421");
        assertEquals(View.GONE, shown.findViewById(R.id.error_tip).getVisibility());
    }

    @Test
    public void settingsDataModeChoiceSetsTheLabelAndIsKept() {
        Activity screen = host(new FragmentSpec(SettingsFragment.class));
        assertTrue(shows(screen, "较省流量(智能下图)"));
        // Picking "well" in the data-mode dialog changes the label. A second host, with a new
        // activity and fragment, still shows it, so the choice outlives the screen.
        screen.findViewById(R.id.flow).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.well).performClick();
        assertTrue(shows(screen, "最佳效果(下载原图)"));

        Activity again = host(new FragmentSpec(SettingsFragment.class));
        assertTrue(shows(again, "最佳效果(下载原图)"));
    }

    @Test
    public void ssqMoreScreenListsItsEntriesAndOpensAbout() {
        // Built directly rather than through host, because this screen is an activity and not a
        // fragment spec.
        Activity more = Robolectric.buildActivity(MoreFragmentActivitySsq.class).setup().get();
        idle(300);
        assertTrue(shows(more, "检查版本更新"));
        ListView entries = findList(more.getWindow().getDecorView());
        for (int i = 0; i < entries.getChildCount(); i++) {
            View row = entries.getChildAt(i);
            if ("关于".equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                // Row i of the visible children maps to adapter position firstVisible + i, and
                // that position is what performItemClick passes on.
                int position = entries.getFirstVisiblePosition() + i;
                entries.performItemClick(row, position, entries.getItemIdAtPosition(position));
            }
        }
        FragmentSpec opened = startedSpec(more);
        assertEquals(AboutFragment.class.getName(), opened.className);
    }

    private static KeyValue photo(String path) {
        KeyValue photo = new KeyValue();
        photo.setKey(path);
        return photo;
    }

    @Test
    public void uploadDialogStepsThroughTheThreePhotosAndSubmits() {
        MainActivity main = startMain();
        ArrayList<KeyValue> photos = new ArrayList<>();
        photos.add(photo("/sdcard/front.jpg"));
        photos.add(photo("/sdcard/back.jpg"));
        photos.add(photo("/sdcard/hand.jpg"));
        final int[] submitted = new int[1];
        // Three photos give three steps. show_after moves one step on and updates title and hint;
        // on the third step the submit button shows. Submitting calls the listener once and closes
        // the dialog.
        UploadImagDialog dialog = new UploadImagDialog(main, photos, v -> submitted[0]++);
        dialog.show();
        TextView title = (TextView) dialog.findViewById(R.id.tv_title);
        assertEquals("身份证正面", title.getText().toString());
        dialog.findViewById(R.id.show_after).performClick();
        assertEquals("身份证反面", title.getText().toString());
        dialog.findViewById(R.id.show_after).performClick();
        assertEquals("手持身份证", title.getText().toString());
        assertEquals("请上传手持身份证照片", ((TextView) dialog.findViewById(R.id.tv_hint)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.submit).getVisibility());
        dialog.findViewById(R.id.submit).performClick();
        assertEquals(1, submitted[0]);
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void communityListShowsTheNewestPostsOfTheServer() {
        SocialReplies social = server().social;
        SocialReplies.Post post = new SocialReplies.Post();
        synchronized (social) {
            int id = 0;
            for (SocialReplies.Post p : social.posts) {
                id = Math.max(id, p.id);
            }
            // Gives the post an id one above the largest existing id, and takes its author from
            // the first key of social.users.
            post.id = id + 1;
            post.userId = social.users.keySet().iterator().next();
            post.type = 1;
            post.content = "测试新帖八六四二";
            post.publishTime = System.currentTimeMillis();
            social.posts.add(post);
        }
        try {
            Activity screen = host(new FragmentSpec(CommunityListFragment.class)
                    .putString("key", "new").putString("title", "最新"));
            waitFor(() -> {
                idle(100);
                return shows(screen, "测试新帖八六四二");
            });
            assertTrue(shows(screen, "最新"));
        } finally {
            // Removes the post again even if the test fails, so other tests on the same server
            // never see it.
            synchronized (social) {
                social.posts.remove(post);
            }
        }
    }

    @Test
    public void sendLocationListsThePlacesNearTheGivenOneAndHandsBackTheTappedPlace() {
        // near 三里屯: three of the server's places lie within the search radius, the others in other cities
        LocationBean here = new LocationBean("我的位置", "", true, new LatLonPoint(39.9380, 116.4600), "北京市");
        android.os.Bundle args = new android.os.Bundle();
        args.putParcelable("locationBean", here);
        Activity screen = host(new FragmentSpec(SendLocationFragment.class, args));
        waitFor(() -> shows(screen, "三里屯小区"));
        java.util.List<String> shown = texts(screen.getWindow().getDecorView());
        assertTrue(shown.contains("不显示位置"));
        assertTrue(shown.contains("我的位置"));
        // nearest first, each with its address
        assertTrue(shown.indexOf("三里屯小区") < shown.indexOf("体育彩票投注站(工体店)"));
        assertTrue(shown.indexOf("体育彩票投注站(工体店)") < shown.indexOf("朝阳公园"));
        assertTrue(shown.contains("朝阳公园南路1号"));
        assertTrue(!shown.contains("西湖文化广场") && !shown.contains("天河城"));

        clickText(screen, "体育彩票投注站(工体店)");
        // Tapping a place finishes with RESULT_OK. The picked place comes back under the extra
        // "location", with the server's address and coordinates.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        LocationBean picked = shadowOf(screen).getResultIntent().getParcelableExtra("location");
        assertEquals("工人体育场北路", picked.getAddress());
        assertEquals(39.933, picked.getPoint().getLatitude(), 1e-6);
        assertEquals(116.4474, picked.getPoint().getLongitude(), 1e-6);
    }

    @Test
    public void weekAndMonthRanksListTheExpertsOfTheServer() {
        // Opens the rank page with a lottery key, a prediction id and a subtitle, which must
        // appear on screen.
        Activity screen = host(new FragmentSpec(PredictionNoticeDetailFragment.class)
                .putString("lottery_key", "n7xingcai").putInt("predictId", 1).putString("subTitle", "测试玩法"));
        assertTrue(shows(screen, "周月榜"));
        assertTrue(shows(screen, "测试玩法"));
        waitFor(() -> {
            idle(100);
            return shows(screen, "第1名");
        });
        assertTrue(shows(screen, "周榜"));
        assertTrue(shows(screen, "月榜"));
    }

    private static LotteryCountInfoBean.DataBean count(String name, int count) {
        LotteryCountInfoBean.DataBean bean = new LotteryCountInfoBean.DataBean();
        bean.setName(name);
        bean.setCount(count);
        return bean;
    }

    private static String order(ListView list) {
        // Joins the adapter's row names in adapter order, so 乙, 丙, 甲 read as "乙丙甲".
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(((LotteryCountInfoBean.DataBean) list.getAdapter().getItem(i)).getName());
        }
        return out.toString();
    }

    @Test
    public void countPageOrdersItsRowsByCountAndTogglesOnTap() {
        // These are static fields, so they carry over between tests. They are reset here so the
        // list starts sorted by count, high first.
        LotteryQueryFilterAndOtherMainFragment.nameSelected = false;
        LotteryQueryFilterAndOtherMainFragment.countDescending = true;
        MainActivity main = startMain();
        LotteryQueryFilterAndOtherFragment page = new LotteryQueryFilterAndOtherFragment();
        ArrayList<LotteryQueryFilterAndOtherFragment> pages = new ArrayList<>();
        pages.add(page);
        // setup must run before the fragment is added, and setData after the view exists.
        page.setup("七星彩", true, pages);
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ArrayList<LotteryCountInfoBean.DataBean> counts = new ArrayList<>();
        counts.add(count("甲", 5));
        counts.add(count("乙", 12));
        counts.add(count("丙", 8));
        page.setData(counts);
        idle(200);
        ListView list = (ListView) page.getView().findViewById(R.id.listview);
        // Counts 12, 8, 5 give 乙丙甲. Tapping the group header flips to ascending: 5, 8, 12 gives
        // 甲丙乙.
        assertEquals("乙丙甲", order(list));

        page.getView().findViewById(R.id.ll_group_query).performClick();
        assertEquals("甲丙乙", order(list));
    }

    @Test
    public void favouritesListTheExpertKeptOnHisPredictionDetailUntilDropped() {
        MainActivity main = startMain();
        try {
            signIn("收藏用户");
            ((ViewGroup) main.getTabLayout()).getChildAt(2).performClick();
            waitFor(() -> {
                idle(100);
                return main.findViewById(R.id.group) != null;
            });
            main.findViewById(R.id.group).performClick();
            Activity detail = followStarted(main);
            waitFor(() -> find(detail, "收藏") != null);
            String name = ((TextView) detail.findViewById(R.id.tv_prediction_detail_name)).getText().toString();
            tap(find(detail, "收藏"));
            waitFor(() -> find(detail, "已收藏") != null);

            FragmentLauncher.launch(detail, new FragmentSpec(FavouriteFragment.class));
            Activity kept = followStarted(detail);
            waitFor(() -> shows(kept, name));

            tap(find(detail, "已收藏"));
            waitFor(() -> find(detail, "收藏") != null);
            // The log size is taken before relaunching, so the wait below only accepts a
            // favourites request made after the unfavourite.
            int asked = server().requestLog.size();
            FragmentLauncher.launch(detail, new FragmentSpec(FavouriteFragment.class));
            Activity dropped = followStarted(detail);
            waitFor(() -> server().requestLog.lastIndexOf("GET v7/rank/myfav") >= asked);
            idle(300);
            assertFalse(shows(dropped, name));
        } finally {
            // Logs out even on failure, so the next test does not start signed in as this user.
            LoginManager.getInstance().logout(main);
        }
    }
}
