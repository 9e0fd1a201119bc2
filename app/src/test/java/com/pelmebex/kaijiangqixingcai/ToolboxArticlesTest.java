package com.pelmebex.kaijiangqixingcai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.pelmebex.activity.InformationWebViewActivity;
import com.pelmebex.login.LoginActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ToolboxArticlesTest extends AppTestBase {

    /** The server's articles about lottery key, newest first. */
    private List<JsonObject> articles(String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : server().content.data.getAsJsonArray("articles")) {
            if (key.equals(e.getAsJsonObject().get("lottery").getAsString())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private Activity openToolbox() {
        MainActivity main = startMain();
        GridView grid = main.findViewById(R.id.tools_grid);
        int more = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getChildAt(more), more, more);
        Activity tools = followStarted(main);
        assertTrue(shows(tools, "工具箱"));
        return tools;
    }

    @Test
    public void toolboxRowOpensTheArticlePage() {
        Activity tools = openToolbox();
        tools.findViewById(R.id.linear_yc).performClick();
        Activity page = followStarted(tools);
        List<JsonObject> mine = articles("n7xingcai");
        waitFor(() -> shows(page, mine.get(0).get("title").getAsString())
                && shows(page, mine.get(1).get("title").getAsString()));
        assertTrue(shows(page, "预测·推荐·分析"));
        for (JsonObject a : articles("shuangseqiu")) {
            assertFalse(shows(page, a.get("title").getAsString()));
        }
    }

    @Test
    public void anArticleOpensItsDetailPage() {
        Activity tools = openToolbox();
        tools.findViewById(R.id.linear_yc).performClick();
        Activity page = followStarted(tools);
        JsonObject first = articles("n7xingcai").get(0);
        waitFor(() -> shows(page, first.get("title").getAsString()));
        View row = page.findViewById(R.id.rl_view);
        row.performClick();
        Intent next = shadowOf(page).peekNextStartedActivity();
        assertTrue(next.getStringExtra("url"), next.getStringExtra("url").endsWith("v7/information/articledetail?id=" + first.get("id").getAsInt()));
        assertEquals(InformationWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(first.get("title").getAsString(), next.getBundleExtra("bundle").getString("article_title"));
    }

    @Test
    public void drawVideoAsksAGuestToSignInFirst() {
        Activity tools = openToolbox();
        tools.findViewById(R.id.linear_kjzb).performClick();
        Intent next = shadowOf(tools).peekNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
