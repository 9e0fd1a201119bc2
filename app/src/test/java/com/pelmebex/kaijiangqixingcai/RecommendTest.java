package com.pelmebex.kaijiangqixingcai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmebex.core.database.MyNumsDbManager;
import com.pelmebex.core.domain.Numbers;
import com.pelmebex.standin.server.DrawStore;

import org.junit.Test;

/** 号码推荐 from the home tools asks the server, shows its tickets for the next issue and saves them. */
public class RecommendTest extends AppTestBase {

    @Test
    public void recommendationShowsTheServersTicketsForTheNextIssue() {
        MainActivity main = startMain();
        OpenTableTest.tapText(main, "号码推荐", false);
        Activity page = followStarted(main);
        page.findViewById(R.id.start_prediction).performClick();
        DrawStore.Lottery qxc = server().draws.get("n7xingcai");
        ViewGroup rows = page.findViewById(R.id.recommend_layout);
        waitFor(() -> {
            idle(100);
            return rows.getChildCount() == 5;
        });
        assertTrue(((TextView) page.findViewById(R.id.issue_des)).getText().toString()
                .startsWith("第" + qxc.nextIssue() + "期"));
        assertEquals(7, ((ViewGroup) ((ViewGroup) rows.getChildAt(0)).getChildAt(0)).getChildCount());

        // 保存 puts the five tickets in the number library under the coming issue
        page.findViewById(R.id.btn_tuijian_save).performClick();
        int saved = 0;
        for (Numbers n : new MyNumsDbManager(page).queryAllNumbers("n7xingcai")) {
            saved += qxc.nextIssue().equals(n.mIssue) ? 1 : 0;
        }
        assertEquals(5, saved);
    }
}
