/*
 * Checks the number query end to end: from the main screen through 更多工具 to the query page, the
 * numbers of the latest stored draw are typed and queried, then the result list and summary are
 * read back.
 */
package com.pelmebex.common;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmebex.kaijiangqixingcai.AppTestBase;
import com.pelmebex.kaijiangqixingcai.MainActivity;
import com.pelmebex.kaijiangqixingcai.OpenTableTest;
import com.pelmebex.kaijiangqixingcai.R;
import com.pelmebex.standin.server.DrawStore;

import org.junit.Test;

/** 号码查询: the typed numbers are compared with the server's recent draws, place by place. */
public class QueryTest extends AppTestBase {

    @Test
    public void queryCountsTheHitsOfEachRecentDraw() {
        MainActivity main = startMain();
        OpenTableTest.tapText(main, "更多工具", false);
        Activity tools = followStarted(main);
        tools.findViewById(R.id.linear_hmcx).performClick();
        Activity query = followStarted(tools);
        // Typing the latest draw's own result means every place of that draw matches, so its row
        // must report 命中7个.
        DrawStore.Draw latest = server().draws.get("n7xingcai").latest();
        ((EditText) query.findViewById(R.id.et_query_nums)).setText(latest.result);
        query.findViewById(R.id.btn_query).performClick();
        ListView list = query.findViewById(R.id.list_view);
        // The list fills only after the server replies, so the test idles and polls until it has
        // rows.
        waitFor(() -> {
            idle(100);
            return list.getAdapter().getCount() > 0;
        });
        String first = (String) list.getAdapter().getItem(0);
        // The first row is the newest draw: its issue followed by 期, ending with its hit count.
        assertTrue(first, first.startsWith(latest.issue + "期") && first.endsWith("命中7个"));
        // The summary must count as many draws as the list shows.
        assertTrue(((TextView) query.findViewById(R.id.tv_query_summary)).getText().toString()
                .startsWith("近" + list.getAdapter().getCount() + "期中有"));
    }
}
