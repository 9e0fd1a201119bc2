package com.pelmebex.common.fragment;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelmebex.kaijiangqixingcai.AppTestBase;
import com.pelmebex.kaijiangqixingcai.MainActivity;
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
        FragmentLauncher.launch(main, new FragmentSpec(LotteryHomeFragment.class)
                .putString("order", "ssq").putBoolean("logo", true).setFlag(true));
        Activity hall = followStarted(main);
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
}
