package com.pelmebex.kaijiangqixingcai;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.pelmebex.common.fragment.VersionCheckItem;
import com.pelmebex.common.update.MarketUpdateActivity;
import com.pelmebex.core.datahandler.OnlineConfigManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The online config says a newer version: the version check brings up the update dialog (S6). */
public class UpdateTest extends AppTestBase {

    @Test
    public void newerVersionInTheOnlineConfigBringsUpTheUpdateDialog() {
        JsonObject update = server().settings.getAsJsonObject("updateConfig_1");
        String before = update.get("android").getAsString();
        update.addProperty("android", "{\"updateChannel\":[\"all\"],\"versionCode\":99,\"versionName\":\"9.9\","
                + "\"title\":\"发现新版本9.9\",\"releaseNote\":\"修复了开奖提醒\",\"forceUpdate\":false,\"download\":[]}");
        try {
            startMain();
            waitFor(() -> OnlineConfigManager.notifyUpdateFailed().updateConfig.contains("\"versionCode\":99"));

            Activity more = Robolectric.buildActivity(MoreFragmentActivityQXC.class,
                    new Intent("com.pelmebex.flag.MORE")).setup().get();
            ListView list = (ListView) more.findViewById(R.id.list);
            int row = -1;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (list.getAdapter().getItem(i) instanceof VersionCheckItem) {
                    row = i;
                }
            }
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
            Intent[] started = new Intent[1];
            waitFor(() -> {
                Intent next = shadowOf(more).getNextStartedActivity();
                if (next != null && next.getComponent() != null
                        && MarketUpdateActivity.class.getName().equals(next.getComponent().getClassName())) {
                    started[0] = next;
                }
                return started[0] != null;
            });
            Robolectric.buildActivity(MarketUpdateActivity.class, started[0]).setup();
            idle(200);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            String shown = String.join("|", texts(dialog.getWindow().getDecorView()));
            assertTrue(shown, shown.contains("发现新版本9.9") && shown.contains("修复了开奖提醒"));
        } finally {
            update.addProperty("android", before);
        }
    }
}
