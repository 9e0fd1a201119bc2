package com.pelmebex.common.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmebex.kaijiangqixingcai.AppTestBase;
import com.pelmebex.kaijiangqixingcai.MainActivity;
import com.pelmebex.kaijiangqixingcai.R;
import com.pelmebex.kaijiangqixingcai.StripPicturesTest;
import com.pelmebex.standin.server.DrawStore;

import org.junit.Test;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

public class LotteryHallTest extends AppTestBase {

    private static boolean showsPart(Activity a, String part) {
        for (String t : texts(a.getWindow().getDecorView())) {
            if (t.contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void hallListsTheServersLotteriesWithTheirLatestDraws() {
        MainActivity main = startMain();
        // 开奖大厅 is one of the server's home tools
        waitFor(() -> shows(main, "开奖大厅"));
        Activity hall = StripPicturesTest.openTool(this, main, "开奖大厅");
        DrawStore.Lottery national = null;
        for (DrawStore.Lottery l : server().draws.lotteries.values()) {
            if ("quanguo".equals(l.group)) {
                national = l;
                break;
            }
        }
        DrawStore.Lottery shown = national;
        waitFor(() -> shows(hall, shown.name) && showsPart(hall, shown.latest().issue));
        assertTrue(shows(hall, "全国"));
    }

    @Test
    public void aLotteryFollowedOnTheAddPageShowsOnTheFollowTab() {
        MainActivity main = startMain();
        DrawStore.Lottery local = null;
        for (DrawStore.Lottery l : server().draws.lotteries.values()) {
            if ("difang".equals(l.group)) {
                local = l;
                break;
            }
        }
        DrawStore.Lottery chosen = local;
        Activity hall = openHall(main);
        waitFor(() -> shows(hall, chosen.name));
        assertFalse(texts(followPage(hall).getView()).contains(chosen.name));

        FragmentLauncher.launchForResult(hall, 0, new FragmentSpec(AddAttentionFragment.class));
        Activity add = followStarted(hall);
        ListView list = add.findViewById(R.id.list_view);
        waitFor(() -> list.getChildCount() > 0);
        View row = null;
        for (int i = 0; i < list.getAdapter().getCount() && row == null; i++) {
            View v = list.getAdapter().getView(i, null, list);
            TextView name = v.findViewById(R.id.key_name);
            if (name != null && chosen.name.equals(name.getText().toString())) {
                row = v;
            }
        }
        row.findViewById(R.id.key_operation).performClick();
        add.finish();

        Activity again = openHall(main);
        waitFor(() -> texts(followPage(again).getView()).contains(chosen.name));
        assertTrue(texts(followPage(again).getView()).contains(chosen.latest().issue + "期"));
    }

    private Activity openHall(MainActivity main) {
        FragmentLauncher.launch(main, new FragmentSpec(LotteryHomeFragment.class)
                .putString("order", "ssq").putBoolean("logo", true).setFlag(true));
        return followStarted(main);
    }

    private static LotteryHomeChildFragment followPage(Activity hall) {
        java.util.ArrayDeque<Fragment> todo = new java.util.ArrayDeque<>(
                ((FragmentActivity) hall).getSupportFragmentManager().getFragments());
        while (!todo.isEmpty()) {
            Fragment f = todo.poll();
            if (f instanceof LotteryHomeChildFragment && f.getArguments().getInt("type") == 0) {
                return (LotteryHomeChildFragment) f;
            }
            todo.addAll(f.getChildFragmentManager().getFragments());
        }
        throw new AssertionError("no 关注 page");
    }
}
