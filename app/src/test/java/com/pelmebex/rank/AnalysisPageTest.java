package com.pelmebex.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.pelmebex.activity.WebViewForPayActivity;
import com.pelmebex.doubleball.RxBus;
import com.pelmebex.experimentalprediction.screen.FilterPredictionActivity;
import com.pelmebex.kaijiangqixingcai.AppTestBase;
import com.pelmebex.kaijiangqixingcai.MainActivity;

import org.junit.Test;

public class AnalysisPageTest extends AppTestBase {

    @Test
    public void analysisFilterStaysShutWithoutAPlan() {
        MainActivity main = startMain();
        ((ViewGroup) main.getTabLayout()).getChildAt(2).performClick();
        idle(300);
        main.findViewById(com.pelmebex.core.R.id.go_plan).performClick();
        Activity page = followStarted(main);
        assertEquals(WebViewForPayActivity.class, page.getClass());
        idle(500);
        // no plan: nothing runs
        for (Intent next; (next = shadowOf(page).getNextStartedActivity()) != null; ) {
            assertFalse(FilterPredictionActivity.class.getName().equals(next.getComponent() == null ? "" : next.getComponent().getClassName()));
        }
        RxBus.getInstance().post("_by_plan_success_");
        idle(300);
        Activity filter = followStarted(page);
        assertEquals(FilterPredictionActivity.class, filter.getClass());
        // the page's word alone buys nothing: the server holds no plan for this user, so the filter stays shut
        waitFor(() -> shows(filter, "购买套餐后可使用积分分析"));
        assertTrue(shows(filter, "红球杀三码"));
    }
}
