package com.pelmebex.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pelmebex.kaijiangqixingcai.AppTestBase;
import com.pelmebex.kaijiangqixingcai.MainActivity;
import com.pelmebex.kaijiangqixingcai.Standin;
import com.pelmebex.standin.server.UserReplies;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class PredictionTabTest extends AppTestBase {

    /** The expert names the server recommends for a lottery, in its order. */
    private List<String> recommended(String key) throws Exception {
        URL url = new URL("http://" + Standin.host() + "/v7/rank/recommendmaster?lottery_key=" + key + "&page=0&count=10");
        try (InputStream in = url.openStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            JsonArray data = new JsonParser().parse(s.useDelimiter("\\A").next()).getAsJsonObject().getAsJsonArray("data");
            List<String> names = new ArrayList<>();
            for (JsonElement e : data) {
                names.add(e.getAsJsonObject().getAsJsonObject("user").get("name").getAsString());
            }
            return names;
        }
    }

    private MainActivity openTab() {
        MainActivity main = startMain();
        ((ViewGroup) main.getTabLayout()).getChildAt(2).performClick();
        idle(300);
        return main;
    }

    private void signIn(MainActivity main) {
        UserReplies.Account a = new UserReplies.Account();
        a.id = 30000 + (int) (System.nanoTime() % 10000);
        a.phone = "139" + (10000000 + a.id);
        a.password = "pw123456";
        a.name = "预测用户" + a.id;
        a.createTime = System.currentTimeMillis() / 1000;
        server().users.users.put(a.id, a);
        phoneLogin(main, a.phone, a.password);
    }

    @Test
    public void tabListsTheServersRecommendedExperts() throws Exception {
        List<String> names = recommended("shuangseqiu");
        MainActivity main = openTab();
        waitFor(() -> shows(main, names.get(0)));
        for (String name : names.subList(0, 3)) {
            assertTrue(name, shows(main, name));
        }
    }

    @Test
    public void paidForecastStaysLocked() throws Exception {
        List<String> names = recommended("shuangseqiu");
        MainActivity main = openTab();
        signIn(main);
        waitFor(() -> shows(main, names.get(0)));
        View row = find(main.getWindow().getDecorView(), names.get(0));
        while (row.getId() != com.pelmebex.core.R.id.group) {
            row = (View) row.getParent();
        }
        row.performClick();
        Activity detail = followStarted(main);
        waitFor(() -> find(detail.getWindow().getDecorView(), "需付费查看") != null);
        View lock = find(detail.getWindow().getDecorView(), "需付费查看");
        lock.performClick();
        Activity pay = followStarted(detail);
        View button = pay.findViewById(com.pelmebex.core.R.id.btn_pay);
        int before = server().requestLog.size();
        button.performClick();
        waitFor(() -> server().requestLog.subList(before, server().requestLog.size()).toString().contains("v2/caibi/rankpay"));
        idle(500);
        // the new user has no coins: the server refuses, the page stays and the numbers stay hidden
        assertTrue(!pay.isFinishing());
        assertTrue(server().predictions.purchases.isEmpty());
        assertTrue(shows(detail, "需付费查看"));
    }

    @Test
    public void currentRankingEntryListsTheLotterysExperts() throws Exception {
        List<String> names = recommended("shuangseqiu");
        MainActivity main = openTab();
        waitFor(() -> shows(main, names.get(0)));
        find(main.getWindow().getDecorView(), "当前排行").performClick();
        Activity rank = followStarted(main);
        // the server's best expert of the first play heads its group
        waitFor(() -> shows(rank, names.get(0)));
        assertTrue(shows(rank, "红球杀三码"));
    }
}
