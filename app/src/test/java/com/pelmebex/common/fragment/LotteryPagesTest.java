package com.pelmebex.common.fragment;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelmebex.kaijiangqixingcai.AppTestBase;
import com.pelmebex.kaijiangqixingcai.MainActivity;
import com.pelmebex.kaijiangqixingcai.R;
import com.pelmebex.standin.server.DrawStore;

import org.junit.Test;

public class LotteryPagesTest extends AppTestBase {

    @Test
    public void drawCardOpensTheLotteryPageWithItsLatestResult() {
        DrawStore.Draw latest = server().draws.get("n7xingcai").latest();
        MainActivity main = startMain();
        waitFor(() -> shows(main, latest.issue + " 期"));
        main.findViewById(R.id.qxc).performClick();
        Activity page = followStarted(main);
        waitFor(() -> shows(page, latest.issue + " 期开奖结果"));
        for (String n : latest.numbers()) {
            assertTrue(n, texts(page.findViewById(R.id.lottery_item_container)).contains(n));
        }
        assertTrue(shows(page, "七星彩"));
    }
}
