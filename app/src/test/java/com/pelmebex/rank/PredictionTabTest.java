/*
 * Tests the third main tab and the pages it opens by setting what the app shows against the
 * server's own answers, read straight from Standin.host() with small JSON helpers. The tests cover
 * the recommended experts list, a locked paid forecast whose payment the server refuses, an
 * expert's past forecast rows with their hits and paging, and the current ranking, newest
 * publications and week/month ranking pages. They also cover the tutorial pictures shown on the
 * first visit. Tests that change the server's content or plans undo the change in a finally block.
 * The view helpers read rows and balls by resource id and compare only their text, selection or
 * visibility.
 */
package com.pelmebex.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelmebex.kaijiangqixingcai.AppTestBase;
import com.pelmebex.kaijiangqixingcai.MainActivity;
import com.pelmebex.kaijiangqixingcai.Standin;
import com.pelmebex.standin.server.DrawStore;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.view.PredictionLeadPageDialog;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

public class PredictionTabTest extends AppTestBase {

    /** The "data" of the server's answer to path. */
    private static JsonElement data(String path) throws Exception {
        // The "\A" delimiter reads the whole body as one token; the result is null if the reply
        // has no "data" member, and getAsJsonObject throws if the body is not an object.
        try (InputStream in = new URL("http://" + Standin.host() + path).openStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            return new JsonParser().parse(s.useDelimiter("\\A").next()).getAsJsonObject().get("data");
        }
    }

    /** The expert names the server recommends for a lottery, in its order. */
    private List<String> recommended(String key) throws Exception {
        List<String> names = new ArrayList<>();
        // Page 0 with count 10 yields at most ten names, each taken from the entry's user.name.
        for (JsonElement e : data("/v7/rank/recommendmaster?lottery_key=" + key + "&page=0&count=10").getAsJsonArray()) {
            names.add(e.getAsJsonObject().getAsJsonObject("user").get("name").getAsString());
        }
        return names;
    }

    private MainActivity openTab() {
        MainActivity main = startMain();
        ((ViewGroup) main.getTabLayout()).getChildAt(2).performClick();
        idle(300);
        return main;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-hdpi")
    public void tabListsTheServersRecommendedExperts() throws Exception {
        // a phone's screen, where the first rows stand under the tab's banner
        List<String> names = recommended("shuangseqiu");
        MainActivity main = openTab();
        // Waiting for the first name means the list has loaded; subList(0, 3) below then throws if
        // the server gave fewer than three names.
        waitFor(() -> shows(main, names.get(0)));
        for (String name : names.subList(0, 3)) {
            assertTrue(name, shows(main, name));
        }
    }

    /** Taps the expert's row on the tab and follows to his detail page. */
    private Activity openExpert(MainActivity main, String name) {
        waitFor(() -> shows(main, name));
        // The climb from the name's text up to the ancestor with id group assumes such an ancestor
        // exists; the click must land on that row view.
        View row = find(main.getWindow().getDecorView(), name);
        while (row.getId() != com.pelmebex.core.R.id.group) {
            row = (View) row.getParent();
        }
        row.performClick();
        return followStarted(main);
    }

    @Test
    public void paidForecastStaysLocked() throws Exception {
        List<String> names = recommended("shuangseqiu");
        MainActivity main = openTab();
        // Signing in comes after the tab opens, so the list is the one fetched before signing in,
        // and the detail page is opened while signed in.
        signIn("预测用户");
        Activity detail = openExpert(main, names.get(0));
        waitFor(() -> find(detail.getWindow().getDecorView(), "需付费查看") != null);
        View lock = find(detail.getWindow().getDecorView(), "需付费查看");
        // the list's header spans the list's width
        View header = lock;
        // Climbs to the direct child of the RecyclerView, the row that holds the lock, and checks
        // that this row spans the full list width.
        while (!(header.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            header = (View) header.getParent();
        }
        assertEquals(((View) header.getParent()).getWidth(), header.getWidth());
        lock.performClick();
        Activity pay = followStarted(detail);
        View button = pay.findViewById(com.pelmebex.core.R.id.btn_pay);
        // The log size before the tap marks where to start, so only requests sent after it are
        // searched; the log is copied before subList so it is read as one snapshot.
        int before = server().requestLog.size();
        button.performClick();
        waitFor(() -> {
            List<String> log = new ArrayList<>(server().requestLog);
            return log.subList(before, log.size()).toString().contains("v2/caibi/rankpay");
        });
        idle(500);
        // the new user has no coins: the server refuses, the page stays and the numbers stay hidden
        assertTrue(!pay.isFinishing());
        // No purchase was recorded for any user.
        assertTrue(server().predictions.purchases.isEmpty());
        assertTrue(shows(detail, "需付费查看"));
    }

    /** The past forecast rows the detail page's first play shows. */
    private static XRecyclerView pastList(Activity detail) {
        ViewPager pager = (ViewPager) detail.findViewById(com.pelmebex.core.R.id.vp_previous_forecast);
        // The list is found inside the view of the fragment at page 0 of vp_previous_forecast;
        // getView() is null until that fragment has a view.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(com.pelmebex.core.R.id.xrv_current_forecast);
    }

    private static List<View> pastRows(Activity detail) {
        ViewGroup list = pastList(detail);
        List<View> rows = new ArrayList<>();
        for (int k = 0; k < list.getChildCount(); k++) {
            // Only children holding an issue name count as rows; any other child of the list is
            // left out.
            if (list.getChildAt(k).findViewById(com.pelmebex.core.R.id.tv_item_current_forecast_name) != null) {
                rows.add(list.getChildAt(k));
            }
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The numbers of a row of balls or cells, without the "+" and blank cells. */
    private static List<String> numbers(ViewGroup balls) {
        List<String> out = new ArrayList<>();
        for (int k = 0; k < balls.getChildCount(); k++) {
            String t = ((TextView) balls.getChildAt(k)).getText().toString();
            // Empty cells and the "+" separator are skipped, so the result can be compared
            // directly with a list of drawn numbers.
            if (!t.isEmpty() && !t.equals("+")) {
                out.add(t);
            }
        }
        return out;
    }

    /** Whether the rows are issues one after another, the first the from-th latest (0: the latest). */
    private static boolean everyIssue(DrawStore.Lottery l, List<View> rows, int from) {
        for (int k = 0; k < rows.size(); k++) {
            // Row k must show draws[size - 1 - from - k]: with 50 draws and from 0 the first row
            // is draws[49], with from 2 it is draws[47]; an empty row list passes.
            if (!text(rows.get(k), com.pelmebex.core.R.id.tv_item_current_forecast_name).equals(l.draws.get(l.draws.size() - 1 - from - k).issue)) {
                return false;
            }
        }
        return true;
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void detailsPastRowsShowEachIssuesForecastAndDrawWithTheHits() throws Exception {
        String name = recommended("shuangseqiu").get(0);
        String id = "";
        for (JsonElement e : server().content.data.getAsJsonArray("experts")) {
            // Each expert whose name matches overwrites id, so the last match wins, and id stays
            // empty if none matches.
            id = e.getAsJsonObject().get("name").getAsString().equals(name) ? e.getAsJsonObject().get("id").getAsString() : id;
        }
        DrawStore.Lottery l = server().draws.get("shuangseqiu");
        MainActivity main = openTab();
        signIn("预测用户");
        Activity detail = openExpert(main, name);
        // The h2000dp qualifier gives a screen tall enough to lay out more than ten rows at once.
        waitFor(() -> shows(detail, "显示全部") && pastRows(detail).size() > 10);
        // Two passes: the default list first, then the full list after 显示全部.
        for (boolean all : new boolean[]{false, true}) {
            if (all) {
                tap(find(detail, "显示全部"));
                // After the tap the rows must be consecutive issues starting at the latest draw.
                waitFor(() -> everyIssue(l, pastRows(detail), 0));
            }
            for (View row : pastRows(detail)) {
                String issue = text(row, com.pelmebex.core.R.id.tv_item_current_forecast_name);
                String play = text(row, com.pelmebex.core.R.id.tv_item_current_forecast_win).replace(":", "");
                JsonObject judged = null;
                // judged keeps the last entry whose name equals the row's play with ":" removed;
                // with no match it stays null and the next line throws.
                for (JsonElement e : data("/v8/rank/predictresultdetail?master_id=" + id + "&lottery_key=shuangseqiu&issue=" + issue).getAsJsonObject().getAsJsonArray("cur_predict_list")) {
                    judged = e.getAsJsonObject().get("name").getAsString().equals(play) ? e.getAsJsonObject() : judged;
                }
                // A status of 1 is read as a hit.
                boolean hit = judged.get("status").getAsInt() == 1;
                // without 显示全部 only the hits; each row the draw, the expert's forecast and its hit badge
                assertTrue(issue, all || hit);
                // The drawn numbers come from the server's store at the row's issue, reds first
                // and then the others.
                List<String> drawn = Arrays.asList(l.draws.get(l.indexOf(issue)).numbers());
                assertEquals(drawn, numbers((ViewGroup) row.findViewById(com.pelmebex.core.R.id.actual_nums_container)));
                ViewGroup balls = row.findViewById(com.pelmebex.core.R.id.predict_nums_container);
                // The server sends the forecast as one comma-separated string, split here to match
                // the ball order.
                assertEquals(Arrays.asList(judged.get("combined").getAsString().split(",")), numbers(balls));
                assertEquals(hit, row.findViewById(com.pelmebex.core.R.id.ll_prediction_inf_status).getVisibility() == View.VISIBLE);
                // 红球杀三码: a killed red that the draw's reds do not hold is a hit, its ball filled
                for (int b = 0; b < balls.getChildCount(); b++) {
                    TextView ball = (TextView) balls.getChildAt(b);
                    // Only the first redCount drawn numbers are checked: a ball is selected
                    // exactly when the draw's reds lack it, e.g. killed 05 against reds 03 07 12
                    // 17 22 30 is selected.
                    assertEquals(!drawn.subList(0, l.redCount).contains(ball.getText().toString()), ball.isSelected());
                }
            }
        }
        // scrolling to the end appends the next twenty older issues
        XRecyclerView list = pastList(detail);
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        // The WrapAdapter count includes the list's extra views; the original adapter counts
        // issues only, 20 at first plus 20 appended makes 40.
        waitFor(() -> ((XRecyclerView.WrapAdapter) list.getAdapter()).getOriginalAdapter().getItemCount() == 40);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> {
            List<View> rows = pastRows(detail);
            // The visible rows are the last of the 40: with 12 rows on screen the first must be
            // the 28th latest issue (40 - 12 = 28).
            return everyIssue(l, rows, 40 - rows.size());
        });
    }

    @Test
    public void currentRankingEntryListsTheLotterysExperts() throws Exception {
        List<String> names = recommended("shuangseqiu");
        MainActivity main = openTab();
        waitFor(() -> shows(main, names.get(0)));
        find(main.getWindow().getDecorView(), "当前排行").performClick();
        Activity rank = followStarted(main);
        // the server's best expert of the first play heads its group
        waitFor(() -> shows(rank, names.get(0)));
        // 红球杀三码 shows the group heading is present on the ranking page.
        assertTrue(shows(rank, "红球杀三码"));
    }

    @Test
    public void newestPublicationsListPaidAndFreeExpertsApartWithTheirTime() throws Exception {
        // for this test 均衡派 gives his 双色球 forecasts away
        JsonArray free = null;
        for (JsonElement e : server().content.data.getAsJsonArray("experts")) {
            if (e.getAsJsonObject().get("name").getAsString().equals("均衡派")) {
                free = e.getAsJsonObject().getAsJsonArray("free");
            }
        }
        // free is null and this throws if no expert is named 均衡派; the key is appended so the
        // finally block can remove it as the last element.
        free.add("shuangseqiu");
        try {
            MainActivity main = openTab();
            waitFor(() -> find(main.getWindow().getDecorView(), "最新发布") != null);
            tap(find(main.getWindow().getDecorView(), "最新发布"));
            Activity page = followStarted(main);
            ViewPager pager = (ViewPager) page.findViewById(com.pelmebex.core.R.id.pager);
            View paid = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
            DrawStore.Lottery l = server().draws.get("shuangseqiu");
            String time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm")
                    .format(new java.util.Date((l.openTime(l.latest().date) + 3600) * 1000));
            waitFor(() -> texts(paid).contains("冷号专家"));
            // The paid list shows the publication time and holds only paid experts.
            assertTrue(texts(paid).contains(time));
            assertTrue(!texts(paid).contains("均衡派"));

            tap(find(page, "免费专家"));
            // The free list is taken from the page current after the tap, not from a fixed
            // position.
            View freeList = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
            waitFor(() -> texts(freeList).contains("均衡派"));
            assertTrue(!texts(freeList).contains("冷号专家"));
        } finally {
            free.remove(free.size() - 1);
        }
    }

    @Test
    public void weekMonthLeadersAreTheServersWeekAndMonthRanks() throws Exception {
        List<String> week = new ArrayList<>();
        List<String> month = new ArrayList<>();
        // r_type 1 fills week and r_type 2 fills month, each with its first three masters written
        // as "1.name", "2.name", "3.name".
        for (int type = 1; type <= 2; type++) {
            URL url = new URL("http://" + Standin.host() + "/v8/rank/weekmonthlist?lottery_key=shuangseqiu&predict_id=1&r_type=" + type);
            try (InputStream in = url.openStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
                JsonArray masters = new JsonParser().parse(s.useDelimiter("\\A").next()).getAsJsonObject()
                        .getAsJsonObject("data").getAsJsonArray("masters");
                for (int k = 0; k < 3; k++) {
                    (type == 1 ? week : month).add((k + 1) + "." + masters.get(k).getAsJsonObject().get("name").getAsString());
                }
            }
        }
        MainActivity main = openTab();
        waitFor(() -> find(main.getWindow().getDecorView(), "周月榜") != null);
        tap(find(main.getWindow().getDecorView(), "周月榜"));
        Activity page = followStarted(main);
        waitFor(() -> shows(page, "红球杀三码"));
        // The page is expected to join the three with two spaces after the "周榜" label.
        assertTrue(shows(page, "周榜  " + String.join("  ", week)));
        assertTrue(shows(page, "月榜  " + String.join("  ", month)));
    }

    /** The colour of the stand-in's tutorial picture name (yindao1...) near its corner. */
    private int serverPicture(String name) throws Exception {
        URL url = new URL("http://" + Standin.host() + "/files/lead/" + name + ".png");
        try (InputStream in = url.openStream()) {
            // Reads the pixel at (2, 2) of the PNG and forces alpha to opaque, so only the colour
            // channels take part in the comparison.
            return javax.imageio.ImageIO.read(in).getRGB(2, 2) | 0xFF000000;
        }
    }

    /** The colour near the corner of the picture the image view shows. */
    private static int shownPicture(ImageView view) {
        Drawable d = view.getDrawable();
        if (d instanceof TransitionDrawable) {
            // During a fade the TransitionDrawable's layer 1 is the incoming picture, so that
            // layer is sampled.
            d = ((TransitionDrawable) d).getDrawable(1);
        }
        // The drawable is drawn at its own intrinsic size into a fresh bitmap and sampled at the
        // same (2, 2) pixel as the server picture.
        Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        d.draw(new Canvas(b));
        return b.getPixel(2, 2);
    }

    private static boolean near(int a, int b) {
        // Each channel may differ by up to 11; the app caches the pictures as .jpg files, so an
        // exact match is not required.
        return Math.abs(Color.red(a) - Color.red(b)) < 12 && Math.abs(Color.green(a) - Color.green(b)) < 12
                && Math.abs(Color.blue(a) - Color.blue(b)) < 12;
    }

    private static <T> T shownDialog(Class<T> type, int viewId) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Returns the first showing dialog of the type; a viewId of 0 skips the view check;
            // null if none matches.
            if (d.isShowing() && type.isInstance(d) && (viewId == 0 || d.findViewById(viewId) != null)) {
                return type.cast(d);
            }
        }
        return null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void firstOpeningShowsTheServersTutorialPictures() throws Exception {
        MainActivity main = startMain();
        // the tab, kept alive beside the home tab, fetches the seven pictures in the background
        File last = new File(main.getFilesDir(), "imagecache/prediction_lead6.jpg");
        waitFor(() -> {
            // Idling inside the wait lets the background fetch move on between checks.
            idle(50);
            return last.exists();
        });
        ((ViewGroup) main.getTabLayout()).getChildAt(2).performClick();
        idle(300);
        Dialog prompt = shownDialog(Dialog.class, com.pelmebex.core.R.id.tv_prediction_lead_next);
        prompt.findViewById(com.pelmebex.core.R.id.tv_prediction_lead_next).performClick();
        PredictionLeadPageDialog pages = shownDialog(PredictionLeadPageDialog.class, 0);
        assertTrue(!prompt.isShowing());
        ImageView image = (ImageView) ((ViewGroup) pages.findViewById(android.R.id.content)).getChildAt(0);
        // each tap moves to the next picture, in the server's order; the tap on the seventh closes it
        for (int i = 1; i <= 7; i++) {
            // yindao1 to yindao7 give the order the pictures must appear in.
            int want = serverPicture("yindao" + i);
            waitFor(() -> {
                idle(50);
                // Waits until a drawable is set and its corner colour is near the expected
                // picture's, since the image may load after the tap.
                return image.getDrawable() != null && near(shownPicture(image), want);
            });
            image.performClick();
        }
        assertTrue(!pages.isShowing());
        // the prompt is offered once: back on the tab, it does not come again
        ((ViewGroup) main.getTabLayout()).getChildAt(0).performClick();
        ((ViewGroup) main.getTabLayout()).getChildAt(2).performClick();
        idle(300);
        // After the tabs are switched back, no dialog holds tv_prediction_lead_next any more.
        assertEquals(null, shownDialog(Dialog.class, com.pelmebex.core.R.id.tv_prediction_lead_next));
    }
}
