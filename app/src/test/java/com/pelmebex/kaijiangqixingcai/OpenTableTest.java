package com.pelmebex.kaijiangqixingcai;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelmebex.common.lotteryopen.lotteryresult.RedOnlyLotteryResult;
import com.pelmebex.standin.server.DrawStore;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** T1: the draw table tab 奖表 shows the server's latest 七星彩 draws. */
public class OpenTableTest extends AppTestBase {

    @Test
    public void drawTableTabShowsTheLatestDraws() {
        MainActivity main = startMain();
        tapText(main, "奖表");
        DrawStore.Lottery qxc = server().draws.get("n7xingcai");
        DrawStore.Draw latest = qxc.latest();
        waitFor(() -> {
            idle(100);
            return rows(main.getWindow().getDecorView(), new ArrayList<>()).contains(latest.issue + " " + latest.result);
        });
        DrawStore.Draw earlier = qxc.draws.get(qxc.draws.size() - 2);
        assertTrue(rows(main.getWindow().getDecorView(), new ArrayList<>()).contains(earlier.issue + " " + earlier.result));
    }

    /** "issue result" of each shown draw-table row (the rows are drawn, not TextViews). */
    static List<String> rows(View view, List<String> out) {
        if (view instanceof OpenItemView && view.isShown() && ((OpenItemView) view).result != null
                && ((RedOnlyLotteryResult) ((OpenItemView) view).result).numbers != null) {
            RedOnlyLotteryResult r = ((OpenItemView) view).result;
            out.add(r.issue + " " + String.join(",", r.numbers));
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                rows(g.getChildAt(i), out);
            }
        }
        return out;
    }

    public static void tapText(Activity activity, String text) {
        tapText(activity, text, true);
    }

    /** taps the last (or the first) view showing text, or its clickable parent */
    public static void tapText(Activity activity, String text, boolean last) {
        View v = find(activity.getWindow().getDecorView(), text, last);
        if (v == null) {
            throw new AssertionError("no view shows " + text);
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** the last (or the first) view in drawing order showing text */
    public static View find(View view, String text, boolean last) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int k = 0; k < g.getChildCount(); k++) {
                View f = find(g.getChildAt(last ? g.getChildCount() - 1 - k : k), text, last);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
