/*
 * Drives the app's push handling under Robolectric: each test starts MainActivity, sends the
 * broadcast built by PushMessageReceiver.passThroughIntent around a JSON message of id, title,
 * content and url, and then reads the shadow NotificationManager. The first test also replays the
 * notification's saved content intent into the running MainActivity. It then checks that the page
 * this starts holds a CommunityRoomFragment carrying the key from the message url. The second test
 * checks that a fucai3d draw message gives no notification until 订阅 is tapped on that lottery's
 * page, and that afterwards the same message gives exactly one.
 */
package com.pelmebex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.AdapterView;

import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.R;
import com.pelmebex.lotteryinfo.LotteryBase;
import com.pelmebex.common.fragment.CommunityRoomFragment;
import com.pelmebex.kaijiangqixingcai.AppTestBase;
import com.pelmebex.kaijiangqixingcai.MainActivity;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** A Xiaomi pass-through message shows a notification; tapping it opens the community room it names. */
public class PushTest extends AppTestBase {

    @Test
    public void pushMessageNotifiesAndOpensItsLotteryPage() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idle(500);
        // The key comes from TrendUtil for QIXINGCAI and is written into the url, so the later
        // check on the fragment's "key" argument compares against the same value whatever code
        // TrendUtil maps it to.
        String key = TrendUtil.getCodeByType(LotteryBase.LotteryType.QIXINGCAI);
        String msg = "{\"id\":\"m7\",\"title\":\"开奖提醒\",\"content\":\"七星彩讨论有新帖\",\"url\":\"pelmebex://socialmodel?key=" + key + "\"}";
        main.sendBroadcast(PushMessageReceiver.passThroughIntent(main, msg));
        idle(300);

        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // Exactly one notification is expected, so a duplicate from the same message fails here.
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("开奖提醒", shadowOf(n).getContentTitle().toString());
        assertEquals("七星彩讨论有新帖", shadowOf(n).getContentText().toString());

        // The saved intent is what the notification fires on a tap; it must resolve to
        // MainActivity, so a tap goes through the main screen and not straight to the room.
        Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(),
                main.getPackageManager().resolveActivity(tapped, 0).activityInfo.name);
        // Passing the intent to the live controller as a new intent plays the tap while
        // MainActivity is already running; the page it starts is then taken with followStarted.
        controller.newIntent(tapped);
        idle(300);
        Activity page = followStarted(main);
        assertNotNull(page);
        boolean found = false;
        // found turns true only if some fragment of the page is a CommunityRoomFragment, and every
        // such fragment must hold the message's key.
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) page).getSupportFragmentManager().getFragments()) {
            if (f instanceof CommunityRoomFragment) {
                assertEquals(key, f.getArguments().getString("key"));
                found = true;
            }
        }
        assertTrue(found);
    }

    @Test
    public void aDrawPushShowsOnlyWhileItsLotterysPushIsSubscribed() {
        MainActivity main = startMain();
        String push = "{\"id\":\"d3\",\"title\":\"福彩3D开奖\",\"content\":\"福彩3D今晚开奖\",\"url\":\"pelmebex://lottery?key=fucai3d\"}";
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        main.sendBroadcast(PushMessageReceiver.passThroughIntent(main, push));
        idle(300);
        // With no subscription the message is dropped: zero notifications, not a hidden one.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        // 订阅 on the 福彩3D page, opened from the home tab's hot lotteries
        ((AdapterView<?>) main.findViewById(R.id.horizontal_grid)).performItemClick(null, 1, 1);
        Activity page = followStarted(main);
        tap(find(page, "订阅"));
        // 已订阅 in place of 订阅 shows that the subscription took effect before the second broadcast.
        assertTrue(shows(page, "已订阅"));
        main.sendBroadcast(PushMessageReceiver.passThroughIntent(main, push));
        idle(300);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // One and not two: the first, unsubscribed message left no notification behind.
        assertEquals(1, shown.size());
        assertEquals("福彩3D开奖", shadowOf(shown.get(0)).getContentTitle().toString());
    }
}
