/*
 * Exercises the 选号 pickers for 双色球 and 七星彩. Each test checks which bets a pick counts, what save
 * writes into the local number library read through MyNumsDbManager, and what copy puts on the
 * clipboard. page launches NumberSelectionMainFragment for shuangseqiu and returns its child page
 * of the wanted class. all and tap find TextViews by exact text and click the nearest clickable
 * ancestor. library flattens saved rows to "issue type nums" strings for set comparison. The 七星彩
 * tests reach the picker from the home page instead and finish in the 号码库 activity.
 */
package com.pelmebex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelmebex.common.fragment.NumberSelectionDanTuoFragment;
import com.pelmebex.common.fragment.NumberSelectionMachineFragment;
import com.pelmebex.common.fragment.NumberSelectionMainFragment;
import com.pelmebex.common.fragment.NumberSelectionOrdinaryFragment;
import com.pelmebex.core.R;
import com.pelmebex.core.database.MyNumsDbManager;
import com.pelmebex.core.domain.Numbers;
import com.pelmebex.kaijiangqixingcai.AppTestBase;
import com.pelmebex.kaijiangqixingcai.MainActivity;
import com.pelmebex.kaijiangqixingcai.NumberLibraryTest;
import com.pelmebex.kaijiangqixingcai.OpenTableTest;
import com.pelmebex.kaijiangqixingcai.ShrinkFilterTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

/** 选号 (double-colour ball), opened as the tool case opens it. */
public class NumberSelectionTest extends AppTestBase {

    /**
     * Child pages are looked for only after a 500 ms idle; when no child of the main fragment has
     * the type, the test fails with that type's simple name.
     */
    private Fragment page(Class<?> type) {
        MainActivity main = startMain();
        FragmentLauncher.launch(main, new FragmentSpec(NumberSelectionMainFragment.class)
                .put("lottery_key", "shuangseqiu"));
        FragmentActivity host = (FragmentActivity) followStarted(main);
        idle(500);
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof NumberSelectionMainFragment) {
                for (Fragment child : f.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(child)) {
                        return child;
                    }
                }
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /**
     * Depth-first, so matches come out in layout order; contentEquals compares the CharSequence
     * text directly.
     */
    private static void all(View view, String text, List<View> out) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int k = 0; k < g.getChildCount(); k++) {
                all(g.getChildAt(k), text, out);
            }
        }
    }

    /**
     * index chooses among labels with equal text, since red and blue balls share numbers; for
     * example, index 1 is the second "08" in layout order.
     */
    private static void tap(View root, String text, int index) {
        List<View> found = new ArrayList<>();
        all(root, text, found);
        View v = found.get(index);
        // The label itself may have no click listener, so the walk goes up to the first ancestor
        // that has one, stopping at the top View.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    @Test
    public void machinePickGivesValidTicketsAndSavesThemToTheLibrary() {
        Fragment machine = page(NumberSelectionMachineFragment.class);
        // The machine page fills its five tickets at 2 元 each only after a while, so the test
        // waits for the total.
        waitFor(() -> texts(machine.getView()).contains("共5注10元"));
        List<String> shown = texts(machine.getView());
        int from = shown.indexOf("共5注10元") + 1;
        // Ball labels lie between the total and the 清空 button: 5 tickets of 6 reds plus 1 blue
        // give 35 labels.
        List<String> balls = shown.subList(from, shown.indexOf("清空"));
        assertEquals(5 * 7, balls.size());
        for (int row = 0; row < 5; row++) {
            HashSet<Integer> reds = new HashSet<>();
            for (int i = 0; i < 6; i++) {
                int red = Integer.parseInt(balls.get(row * 7 + i));
                assertTrue(red >= 1 && red <= 33);
                reds.add(red);
            }
            assertEquals(6, reds.size());
            int blue = Integer.parseInt(balls.get(row * 7 + 6));
            assertTrue(blue >= 1 && blue <= 16);
        }

        machine.getView().findViewById(R.id.save_btn).performClick();
        idle(300);
        HashSet<String> tickets = new HashSet<>();
        for (int row = 0; row < 5; row++) {
            // Rebuilds each ticket as "r1,...,r6+b", the form in which mNums is saved.
            tickets.add(String.join(",", balls.subList(row * 7, row * 7 + 6)) + "+" + balls.get(row * 7 + 6));
        }
        HashSet<String> saved = new HashSet<>();
        for (Numbers n : new MyNumsDbManager(machine.getActivity()).queryAllNumbers("shuangseqiu")) {
            saved.add(n.mNums);
        }
        assertEquals(tickets, saved);
    }

    @Test
    public void danTuoRejectsTooFewRedBalls() {
        Fragment danTuo = page(NumberSelectionDanTuoFragment.class);
        View root = danTuo.getView();
        tap(root, "01", 0);
        tap(root, "02", 1);
        tap(root, "03", 2);
        // Three red taps in all, under the six red balls that the refusal names.
        root.findViewById(R.id.save_btn).performClick();
        // a pop-up ad of the start may come later than the refusal
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(
                d -> d.isShowing() && texts(d.getWindow().getDecorView()).contains("红球胆码加红球拖码至少为6个号码")));
    }

    /**
     * Text of the primary clip's first item; with no clip the call chain throws.
     */
    private static String clipboard(Context context) {
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString();
    }

    private static HashSet<String> library(Context context, String key) {
        HashSet<String> saved = new HashSet<>();
        for (Numbers n : new MyNumsDbManager(context).queryAllNumbers(key)) {
            // For example "<next issue> 1 04,...,31+08,12": the ordinary pick is saved as type 1,
            // machine and position picks as type 0.
            saved.add(n.mIssue + " " + n.mNumsType + " " + n.mNums);
        }
        return saved;
    }

    @Test
    public void ordinarySixRedsAndTwoBluesAreTwoBetsSavedAndCopied() {
        Fragment ordinary = page(NumberSelectionOrdinaryFragment.class);
        View root = ordinary.getView();
        for (String red : new String[]{"04", "09", "15", "22", "27", "31"}) {
            tap(root, red, 0);
        }
        // Six reds and one blue make 1 bet at 2 元; a second blue makes 1 × 2 = 2 bets, 4 元.
        tap(root, "08", 1);
        assertTrue(texts(root).contains("共1注2元"));
        tap(root, "12", 1);
        assertTrue(texts(root).contains("共2注4元"));

        root.findViewById(R.id.save_btn).performClick();
        idle(300);
        String next = server().draws.get("shuangseqiu").nextIssue();
        // Both bets are saved as one row with the blues joined: reds, then "+08,12", type 1, under
        // the next issue.
        assertEquals(new HashSet<>(Arrays.asList(next + " 1 04,09,15,22,27,31+08,12")),
                library(ordinary.getActivity(), "shuangseqiu"));
        root.findViewById(R.id.copy_btn).performClick();
        // Copy format: a header, then a red line and a blue line, each number followed by two
        // spaces.
        assertEquals("双色球选号: \n红球号码:04  09  15  22  27  31  \n蓝球号码:08  12  ", clipboard(ordinary.getActivity()));
    }

    @Test
    public void shakingTheMachinePageKeepsShownSavedAndCopiedTicketsTheSame() {
        Fragment machine = page(NumberSelectionMachineFragment.class);
        waitFor(() -> texts(machine.getView()).contains("共5注10元"));
        List<String> before = texts(machine.getView());
        // Two shakes with an idle between them; the wait below accepts only a full new set.
        machine.getView().findViewById(R.id.shaking_btn).performClick();
        idle(250);
        machine.getView().findViewById(R.id.shaking_btn).performClick();
        waitFor(() -> {
            idle(100);
            List<String> now = texts(machine.getView());
            // 36 means a full set: the balls sit at positions f+1 to c-1 of the list, so c - f - 1
            // = 35 labels, and c - f = 36.
            return now.contains("共5注10元") && now.indexOf("清空") - now.indexOf("共5注10元") == 36 && !now.equals(before);
        });
        // A further idle lets the page settle before the balls are read for saving and copying.
        idle(500);
        List<String> shown = texts(machine.getView());
        assertTrue(shown.contains("共5注10元"));
        List<String> balls = shown.subList(shown.indexOf("共5注10元") + 1, shown.indexOf("清空"));
        HashSet<String> tickets = new HashSet<>();
        StringBuilder copied = new StringBuilder("双色球选号: ");
        for (int row = 0; row < 5; row++) {
            String ticket = String.join(",", balls.subList(row * 7, row * 7 + 6)) + "+" + balls.get(row * 7 + 6);
            // Machine tickets are saved one row each with type 0; the copy text puts each ticket
            // on its own line after the header.
            tickets.add(server().draws.get("shuangseqiu").nextIssue() + " 0 " + ticket);
            copied.append("\n").append(ticket);
        }
        machine.getView().findViewById(R.id.save_btn).performClick();
        idle(300);
        assertEquals(tickets, library(machine.getActivity(), "shuangseqiu"));
        machine.getView().findViewById(R.id.copy_btn).performClick();
        assertEquals(copied.toString(), clipboard(machine.getActivity()));
    }

    /** 七星彩 from the home page's 更多工具 → 选号大全: 定位 (四定) counts, saves and copies by its places; the 字现 tab turns the page. */
    @Test
    public void qixingcaiPositionPickCountsTwoBetsAndSavesBothTicketsToTheLibrary() {
        MainActivity main = startMain();
        OpenTableTest.tapText(main, "更多工具", false);
        Activity tools = followStarted(main);
        tools.findViewById(com.pelmebex.kaijiangqixingcai.R.id.linear_xhdq).performClick();
        FragmentActivity host = (FragmentActivity) followStarted(tools);
        idle(500);
        // Digits per place are 3 | 58 | 7 | 1, so 1 × 2 × 1 × 1 = 2 bets, 4 元.
        Fragment page = ShrinkFilterTest.pickPlaces(host, "3", "58", "7", "1");
        assertTrue(texts(page.getView()).contains("共2注4元"));

        page.getView().findViewById(R.id.save_btn).performClick();
        idle(300);
        String next = server().draws.get("n7xingcai").nextIssue();
        // Each combination is saved as its own type 0 row: 3,5,7,1 and 3,8,7,1.
        assertEquals(new HashSet<>(Arrays.asList(next + " 0 3,5,7,1", next + " 0 3,8,7,1")), library(host, "n7xingcai"));
        page.getView().findViewById(R.id.copy_btn).performClick();
        // Copy lists each place (千 to 个) with its picked digits, each followed by a space.
        assertEquals("七星彩选号: \n千位:3 \n百位:5 8 \n十位:7 \n个位:1 ", clipboard(host));

        // the tab showing 字现 lists its kinds; 二字现 turns the picker to the 字现 page
        tap(find(host, "字现"));
        // The kinds list of the 字现 tab shows in the app's latest popup window; 二字现 may appear
        // later, so the wait polls.
        View kinds = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        waitFor(() -> {
            idle(100);
            return find(kinds, "二字现") != null;
        });
        tap(find(kinds, "二字现"));
        // Picking 二字现 turns the view pager to page 1.
        assertEquals(1, ((ViewPager) host.findViewById(R.id.viewpager)).getCurrentItem());

        // The tools activity opened earlier is still used to reach 号码库 through its linear_hmk
        // entry.
        Activity library = followStartedLibrary(tools);
        waitFor(() -> {
            idle(100);
            return shows(library, next + "期");
        });
        List<String> shown = texts(library.getWindow().getDecorView());
        // The library lists each saved ticket with spaced digits and the word 单注.
        assertTrue(String.join(" ", shown).contains("3 5 7 1 单注"));
        assertTrue(String.join(" ", shown).contains("3 8 7 1 单注"));
    }

    /** 七星彩 from the home tab's 摇摇选号: 定位 counts and saves; 号码库's 编辑号码 opens a saved ticket on 定位, picked. */
    @Test
    public void qixingcaiShakePickerSavesAndLibraryEditOpensTheTicketPicked() {
        // The first n7xingcai tool in the server's content is replaced by 摇摇选号 so the home tab
        // shows it; the finally block puts the original back whether or not the start and wait
        // succeed.
        JsonArray tools = server().content.data.getAsJsonObject("tools").getAsJsonArray("n7xingcai");
        JsonObject shake = new JsonObject();
        shake.addProperty("name", "摇摇选号");
        JsonElement first = tools.set(0, shake);
        MainActivity main;
        try {
            main = startMain();
            waitFor(() -> shows(main, "摇摇选号"));
        } finally {
            tools.set(0, first);
        }
        OpenTableTest.tapText(main, "摇摇选号", false);
        FragmentActivity host = (FragmentActivity) followStarted(main);
        idle(500);
        // Digits 12 | 0 | 9 | 46 make 2 × 1 × 1 × 2 = 4 bets, 8 元, each saved as its own row.
        Fragment page = ShrinkFilterTest.pickPlaces(host, "12", "0", "9", "46");
        assertTrue(texts(page.getView()).contains("共4注8元"));
        page.getView().findViewById(R.id.save_btn).performClick();
        idle(300);
        String next = server().draws.get("n7xingcai").nextIssue();
        assertEquals(new HashSet<>(Arrays.asList(next + " 0 1,0,9,4", next + " 0 1,0,9,6", next + " 0 2,0,9,4",
                next + " 0 2,0,9,6")), library(host, "n7xingcai"));

        OpenTableTest.tapText(main, "更多工具", false);
        Activity library = followStartedLibrary(followStarted(main));
        waitFor(() -> {
            idle(100);
            return shows(library, "单注");
        });
        // Opens the operations of the saved 2,0,9,6 ticket; 编辑号码 in the dialog (tv_compile_number)
        // starts the picker.
        NumberLibraryTest.openOperations(library.findViewById(R.id.mynums_list), "2,0,9,6");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_compile_number).performClick();
        FragmentActivity edit = (FragmentActivity) followStarted(library);
        idle(500);
        // With no digits given, pickPlaces returns the 定位 page, which must show the ticket already
        // picked as one 2 元 bet.
        View picked = ShrinkFilterTest.pickPlaces(edit).getView();
        assertTrue(texts(picked).containsAll(Arrays.asList("(2)(0)(9)(6)", "共1注2元")));
    }

    private Activity followStartedLibrary(Activity tools) {
        tools.findViewById(com.pelmebex.kaijiangqixingcai.R.id.linear_hmk).performClick();
        return followStarted(tools);
    }
}
