package com.pelmebex.experimentalprediction;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.pelmebex.experimentalprediction.screen.GameListActivity;
import com.pelmebex.experimentalprediction.screen.PredictionHitDetailActivity;
import com.pelmebex.kaijiangqixingcai.AppTestBase;
import com.pelmebex.kaijiangqixingcai.MainActivity;
import com.pelmebex.rank.RankLandingFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

/** The prediction screens that nothing in the app opens, started through their hosts against the stand-in. */
public class HostScreensTest extends AppTestBase {

    private Activity start(Class<? extends Activity> type, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int k = 0; k < extras.length; k += 2) {
            i.putExtra(extras[k], extras[k + 1]);
        }
        return Robolectric.buildActivity(type, i).setup().get();
    }

    @Test
    public void masterDetailShowsTheExpertWithTheComingForecastLocked() {
        startMain();
        Activity a = start(MasterdetailActivity.class, "lottery_key", "shuangseqiu", "master_id", "1005", "predict_id", "1");
        waitFor(() -> shows(a, "需付费查看"));
        assertTrue(shows(a, "稳中求胜"));
        assertTrue(shows(a, "红球杀三码"));
    }

    @Test
    public void gameListShowsAGamePerPlay() {
        startMain();
        Activity a = start(GameListActivity.class, "lottery_key", "shuangseqiu");
        waitFor(() -> shows(a, "立即PK"));
        assertTrue(shows(a, "红球杀三码"));
        assertTrue(shows(a, "蓝球定三码"));
    }

    @Test
    public void hitDetailListsTheLotterysExperts() {
        startMain();
        Activity a = start(PredictionHitDetailActivity.class, "lottery_key", "shuangseqiu", "issue", "2026149", "awards_key", "1", "awards", "");
        waitFor(() -> shows(a, "稳中求胜"));
        assertTrue(shows(a, "第2026149期"));
        assertTrue(!shows(a, "七星老王"));
    }

    @Test
    public void rankLandingShowsTheRecommendedExperts() {
        MainActivity main = startMain();
        FragmentLauncher.launch(main, new FragmentSpec(RankLandingFragment.class));
        Activity a = followStarted(main);
        waitFor(() -> shows(a, "稳中求胜"));
        assertTrue(shows(a, "冷号专家"));
        assertTrue(shows(a, "红球猎人"));
    }
}
