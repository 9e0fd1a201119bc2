/*
 * Drives two toolbox pages through the app's own screens against the test server, checking both
 * the URL loaded into each page's WebView and the HTML the server returns for that URL. The tool
 * helper taps 更多工具 on a fresh main screen, clicks a tool by view id and returns the activity that
 * click started. fetch reads a whole URL body as UTF-8 text. The DNA test also shows that the page
 * depends on the session: the same URL with another sid gets the sign-in prompt.
 */
package com.pelmebex.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.pelmebex.kaijiangqixingcai.AppTestBase;
import com.pelmebex.kaijiangqixingcai.MainActivity;
import com.pelmebex.kaijiangqixingcai.OpenTableTest;
import com.pelmebex.kaijiangqixingcai.R;
import com.pelmebex.login.LoginActivity;
import com.pelmebex.standin.server.DrawStore;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** 号码DNA and 彩票学堂 from the toolbox, with the web pages the server works out. */
public class DnaAndSchoolTest extends AppTestBase {

    /**
     * Two hops: 更多工具 starts the tools activity, then the click on id starts the tool;
     * followStarted returns the activity each step started.
     */
    private Activity tool(int id) {
        MainActivity main = startMain();
        OpenTableTest.tapText(main, "更多工具", false);
        Activity tools = followStarted(main);
        tools.findViewById(id).performClick();
        return followStarted(tools);
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token; an empty body makes next() throw NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }

    @Test
    public void dnaOfTheTypedNumberAsksForSignInThenShowsItsHistory() throws Exception {
        server().users.addAccount("13900007777", "查DNA", "pw7777");
        DrawStore.Draw latest = server().draws.get("n7xingcai").latest();
        // The latest draw's comma-separated result is typed with spaces instead of commas, so the
        // DNA asked for is of a number that has history.
        Activity dna = tool(R.id.linear_dna);
        ((EditText) dna.findViewById(R.id.et_dna_nums)).setText(latest.result.replace(",", " "));
        dna.findViewById(R.id.btn_dna_create).performClick();
        // Signed out, the create button opens LoginActivity instead of the page; after phoneLogin
        // the same click opens the web page.
        assertTrue(followStarted(dna) instanceof LoginActivity);

        phoneLogin(dna, "13900007777", "pw7777");
        dna.findViewById(R.id.btn_dna_create).performClick();
        Activity page = followStarted(dna);
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.contains("v6/dna/lotterykind/n7xingcai/" + latest.result + "?sid="));
        String html = fetch(url);
        // Expected 和值 is the plain sum of the drawn digits; for example, digits 1 to 7 give 和值:
        // 28.
        int sum = 0;
        for (String n : latest.numbers()) {
            sum += Integer.parseInt(n);
        }
        assertTrue(html, html.contains("和值: " + sum));
        assertTrue(html, html.contains("历史最佳: 第" + latest.issue + "期 " + latest.result + " 同位相同7个"));
        // Replacing the session id with "x" must turn the answer into the sign-in prompt.
        assertTrue(fetch(url.replaceAll("sid=[^&]*", "sid=x")).contains("请先登录"));
    }

    @Test
    public void schoolRowOpensTheRulesOfThatLottery() throws Exception {
        Activity school = tool(R.id.linear_cpxt);
        ListView list = school.findViewById(R.id.list_view);
        int row = 0;
        // Finds the 七星彩 row by its adapter item; if that item is absent, getItem is eventually
        // asked past the end.
        while (!"七星彩".equals(list.getAdapter().getItem(row))) {
            row++;
        }
        list.performItemClick(null, row, row);
        Activity page = followStarted(school);
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        // The rules page is reached through the weblogin endpoint with qxc.html in its URL.
        assertTrue(url, url.contains("/api/v1/user/weblogin") && url.contains("qxc.html"));
        String html = fetch(url);
        DrawStore.Draw latest = server().draws.get("n7xingcai").latest();
        assertTrue(html, html.contains("七星彩玩法规则") && html.contains("每注由7位数字组成")
                && html.contains("开奖日: 每周二、五、日"));
        // Besides the rules, the page names the server's latest issue and result.
        assertTrue(html, html.contains("最近一期: 第" + latest.issue + "期 " + latest.result));
    }
}
