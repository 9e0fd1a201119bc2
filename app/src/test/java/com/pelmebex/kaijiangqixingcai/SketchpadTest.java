package com.pelmebex.kaijiangqixingcai;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.common.lotteryopen.lotteryresult.RedOnlyLotteryResult;
import com.pelmebex.standin.server.DrawStore;

import org.junit.Test;

import java.util.List;

/** T2: 画规 draws its board from the server's recent 七星彩 draws, oldest at the top, three blank rows below. */
public class SketchpadTest extends AppTestBase {

    @Test
    public void sketchpadBoardHoldsTheRecentDraws() {
        MainActivity main = startMain();
        OpenTableTest.tapText(main, "画规", false);
        Activity pad = followStarted(main);
        SketchView[] board = new SketchView[1];
        waitFor(() -> {
            idle(100);
            board[0] = find(pad.getWindow().getDecorView());
            return board[0] != null && !board[0].results.isEmpty();
        });
        List<?> rows = board[0].results;
        RedOnlyLotteryResult last = (RedOnlyLotteryResult) rows.get(rows.size() - 4);
        DrawStore.Draw latest = server().draws.get("n7xingcai").latest();
        assertEquals(latest.issue, last.issue);
        assertEquals(latest.result, String.join(",", last.numbers));
        assertEquals("", ((RedOnlyLotteryResult) rows.get(rows.size() - 1)).issue);
    }

    private static SketchView find(View view) {
        if (view instanceof SketchView) {
            return (SketchView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SketchView s = find(((ViewGroup) view).getChildAt(i));
                if (s != null) {
                    return s;
                }
            }
        }
        return null;
    }
}
