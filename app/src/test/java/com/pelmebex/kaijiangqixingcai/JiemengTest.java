package com.pelmebex.kaijiangqixingcai;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.SearchView;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;

public class JiemengTest extends AppTestBase {

    private Activity openJiemeng() {
        MainActivity main = startMain();
        main.findViewById(R.id.kxjm).performClick();
        Activity jiemeng = followStarted(main);
        jiemeng.findViewById(R.id.input_box).performClick();
        return jiemeng;
    }

    private void query(Activity jiemeng, String word) {
        ((SearchView) jiemeng.findViewById(R.id.search_view)).setQuery(word, false);
        jiemeng.findViewById(R.id.search_btn).performClick();
    }

    @Test
    public void aDreamWordShowsItsNumbers() {
        JsonObject dream = new JsonObject();
        dream.addProperty("id", 9901);
        dream.addProperty("title", "梦见测试灯塔");
        dream.addProperty("first_number", "83");
        dream.addProperty("second_number", "46");
        server().content.data.getAsJsonArray("dreams").add(dream);

        Activity jiemeng = openJiemeng();
        query(jiemeng, "测试灯塔");
        waitFor(() -> {
            idle(60);
            return texts(jiemeng.findViewById(R.id.recyclerview_withloaddingview)).contains("83");
        });
        List<String> shown = texts(jiemeng.findViewById(R.id.recyclerview_withloaddingview));
        assertTrue(shown.toString(), shown.contains("梦见测试灯塔") && shown.contains("46"));
        assertFalse(jiemeng.findViewById(R.id.no_result).isShown());
    }

    @Test
    public void aWordNotFoundShowsTheEmptyState() {
        Activity jiemeng = openJiemeng();
        query(jiemeng, "无此梦境");
        View noResult = jiemeng.findViewById(R.id.no_result);
        waitFor(noResult::isShown);
    }
}
