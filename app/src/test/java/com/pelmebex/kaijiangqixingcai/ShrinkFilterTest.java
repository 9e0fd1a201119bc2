/*
 * Walks the 筛选缩水 flow across several activities and delivers each activity's result by hand:
 * hand() copies the finishing activity's result code and intent into the waiting one's
 * onActivityResult. pickAndOpenFilter fills the filter host with picked tickets, and openAddPage
 * then opens the condition pages from that host, so they run in that order. The second test reads
 * the Tencent class's recorded requests and feeds QQ share results, which decide whether the
 * seventh rule type unlocks.
 */
package com.pelmebex.kaijiangqixingcai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.pelmebex.core.database.MyNumsDbManager;
import com.pelmebex.core.domain.Numbers;
import com.pelmebex.kaijiangqixingcai.filter.NumberSelectionMainN7xingFragment;
import com.pelmebex.kaijiangqixingcai.filter.NumsViewN7xing;
import com.pelmebex.standin.server.DrawStore;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** 筛选缩水 from the home tools: pick 七星彩 numbers, add a condition, run it on the server, save. */
public class ShrinkFilterTest extends AppTestBase {

    private static void columns(View v, List<NumsViewN7xing> out) {
        // Depth-first collection, so list order is on-screen place order; the children of a
        // NumsViewN7xing are not searched.
        if (v instanceof NumsViewN7xing) {
            out.add((NumsViewN7xing) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                columns(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** On 七星彩's number picker (NumberSelectionMainN7xingFragment) taps the digits per place; its first page. */
    public static Fragment pickPlaces(FragmentActivity picker, String... digitsPerPlace) {
        Fragment page = null;
        // The last matching fragment wins, and its first child fragment is the first page. If none
        // matches, page stays null and getView() throws.
        for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
            if (f instanceof NumberSelectionMainN7xingFragment) {
                page = f.getChildFragmentManager().getFragments().get(0);
            }
        }
        List<NumsViewN7xing> places = new ArrayList<>();
        columns(page.getView(), places);
        for (int p = 0; p < digitsPerPlace.length; p++) {
            for (char d : digitsPerPlace[p].toCharArray()) {
                // Each character taps the cell showing that digit in place p; places after the
                // given arguments are left empty.
                OpenTableTest.find(places.get(p), String.valueOf(d), false).performClick();
            }
        }
        return page;
    }


    /** Home → 筛选缩水 → the number picker: picks the digits per place and taps 保存; the filter host. */
    private Activity pickAndOpenFilter(String... digitsPerPlace) {
        MainActivity main = startMain();
        OpenTableTest.tapText(main, "筛选缩水", false);
        Activity host = followStarted(main);
        // The host's request code is kept so the picker's result can be handed back to the host
        // under it.
        int code = shadowOf(host).peekNextStartedActivityForResult().requestCode;
        FragmentActivity picker = (FragmentActivity) followStarted(host);
        idle(500);
        Fragment page = pickPlaces(picker, digitsPerPlace);
        page.getView().findViewById(R.id.filter_save_btn).performClick();
        // 保存 must finish the picker, otherwise there is no result to hand over.
        assertTrue(picker.isFinishing());
        hand(picker, code, host);
        return host;
    }

    /** 添加条件 → 常用缩水条件 → 新增: the add page, and the request code the host waits on. */
    private Activity[] openAddPage(Activity host, int[] hostCode) {
        host.findViewById(R.id.filter_add_condition).performClick();
        // The code goes into the caller's array so the common page's result can later be handed to
        // the host.
        hostCode[0] = shadowOf(host).peekNextStartedActivityForResult().requestCode;
        Activity common = followStarted(host);
        common.findViewById(R.id.set_btn).performClick();
        return new Activity[]{common, followStarted(common)};
    }

    /** Opens the rule type's dialog and taps the values; the dialog. */
    private Dialog ruleDialog(Activity add, int type, String... values) {
        GridView types = add.findViewById(R.id.gride_indicator_filter);
        // type is the grid position of the rule type; the first test passes 0 and ends up with a
        // 和值 condition.
        types.performItemClick(types.getChildAt(type), type, 0);
        idle(200);
        Dialog d = ShadowDialog.getLatestDialog();
        GridView grid = d.findViewById(R.id.gride_dialog_filter);
        for (String v : values) {
            View cell = OpenTableTest.find(grid, v, false);
            // Cells are found by their text and clicked through the grid's item click, so the
            // adapter's listener records the choice.
            grid.performItemClick(cell, grid.indexOfChild(cell), 0);
        }
        return d;
    }

    private static void hand(Activity from, int code, Activity to) {
        shadowOf(to).callOnActivityResult(code, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void filterKeepsThePickedTicketsThatMeetTheConditionAndSavesThem() {
        // 12 / 3 / 4 / 56: the tickets 1345 1346 2345 2346, sums 13 14 14 15
        Activity host = pickAndOpenFilter("12", "3", "4", "56");
        assertTrue(shows(host, "12,3,4,56"));
        int[] hostCode = new int[1];
        Activity[] pages = openAddPage(host, hostCode);
        Activity common = pages[0];
        Activity add = pages[1];
        Dialog d = ruleDialog(add, 0, "14");
        d.findViewById(R.id.btn_notarize).performClick();
        ((EditText) add.findViewById(R.id.et_condition_name)).setText("和值14");
        add.findViewById(R.id.btn_filter_filter).performClick();
        hand(add, 0, common);
        idle(200);
        ListView sets = common.findViewById(R.id.list);
        // The newly added set is the first row; it is selected before being joined to the filter.
        sets.performItemClick(sets.getChildAt(0), 0, 0);
        common.findViewById(R.id.join_filter).performClick();
        hand(common, hostCode[0], host);
        idle(200);
        assertTrue(shows(host, "(保留)"));

        // The filter runs on the server, and the result activity starts only when it replies.
        host.findViewById(R.id.filter_start).performClick();
        waitFor(() -> {
            idle(100);
            return shadowOf(host).peekNextStartedActivity() != null;
        });
        Activity result = followStarted(host);
        List<String> shown = texts(result.getWindow().getDecorView());
        // Each label is followed by its value in the text list, so the value is read at the
        // label's index plus one.
        assertEquals("4", shown.get(shown.indexOf("缩水前: ") + 1));
        assertEquals("2", shown.get(shown.indexOf("  缩水后: ") + 1));
        assertEquals("50%", shown.get(shown.indexOf("  缩水率: ") + 1));
        assertTrue(shown.contains("和值") && shown.contains("14"));
        assertEquals(2, ((ListView) result.findViewById(R.id.listview_filterresult)).getAdapter().getCount());

        result.findViewById(R.id.btn_keyboard_save).performClick();
        HashSet<String> saved = new HashSet<>();
        for (Numbers n : new MyNumsDbManager(result).queryAllNumbers("n7xingcai")) {
            saved.add(n.mIssue + " " + n.mNums);
        }
        String next = server().draws.get("n7xingcai").nextIssue();
        // Saved tickets go under the coming issue with digits in place order; for example, 1346 is
        // stored as 1,3,4,6.
        assertEquals(new HashSet<>(java.util.Arrays.asList(next + " 1,3,4,6", next + " 2,3,4,5")), saved);
    }

    @Test
    public void theSeventhRuleTypeStaysLockedUntilAShareGoesThrough() {
        Activity host = pickAndOpenFilter("1", "2", "3", "4");
        Activity add = openAddPage(host, new int[1])[1];
        ListView added = add.findViewById(R.id.listview_condition_filter);

        // 定位, the 7th type: its button asks for a share and adds nothing
        Dialog d = ruleDialog(add, 6, "1");
        Button confirm = d.findViewById(R.id.btn_notarize);
        assertEquals("分享后使用", confirm.getText().toString());
        confirm.performClick();
        // Nothing is added to the condition list while the type is locked.
        assertEquals(0, added.getAdapter().getCount());
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing() && share.findViewById(R.id.share_qq) != null);
        share.findViewById(R.id.btn_close).performClick();
        // closed without sharing, then a QQ share that is cancelled: still locked
        d = ruleDialog(add, 6, "1");
        assertEquals("分享后使用", ((Button) d.findViewById(R.id.btn_notarize)).getText().toString());
        d.findViewById(R.id.btn_notarize).performClick();
        // Counting Tencent.requests shows the QQ button sent exactly one share request.
        int before = Tencent.requests.size();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_qq).performClick();
        assertEquals(before + 1, Tencent.requests.size());
        // A cancelled share result leaves the type locked.
        shadowOf(add).callOnActivityResult(Tencent.REQUEST_QQ_SHARE, Activity.RESULT_CANCELED, null);
        d = ruleDialog(add, 6, "1");
        assertEquals("分享后使用", ((Button) d.findViewById(R.id.btn_notarize)).getText().toString());
        assertEquals(0, added.getAdapter().getCount());
        d.dismiss();

        // the types before the 7th need no share
        d = ruleDialog(add, 5, "1");
        assertEquals("确定", ((Button) d.findViewById(R.id.btn_notarize)).getText().toString());
        d.dismiss();

        // a QQ share that goes through unlocks it
        ruleDialog(add, 6, "1").findViewById(R.id.btn_notarize).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_qq).performClick();
        // RESULT_OK with completion data unlocks the type; idle lets the listener update the
        // state.
        shadowOf(add).callOnActivityResult(Tencent.REQUEST_QQ_SHARE, Activity.RESULT_OK, Tencent.completeData("{}"));
        idle(100);
        d = ruleDialog(add, 6, "1");
        assertEquals("确定", ((Button) d.findViewById(R.id.btn_notarize)).getText().toString());
        d.findViewById(R.id.btn_notarize).performClick();
        // Confirming now adds exactly one condition and closes the dialog.
        assertEquals(1, added.getAdapter().getCount());
        assertFalse(d.isShowing());
    }
}
