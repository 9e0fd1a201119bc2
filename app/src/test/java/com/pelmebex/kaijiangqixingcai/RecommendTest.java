package com.pelmebex.kaijiangqixingcai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmebex.standin.server.DrawStore;

import org.junit.Test;

/** H11: 号码推荐 from the home tools asks the server and shows its tickets for the next issue. */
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
    }
}
