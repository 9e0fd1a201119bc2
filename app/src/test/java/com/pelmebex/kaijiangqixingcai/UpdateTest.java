/*
 * Tests the version-check path from the online config to the update dialog and the download
 * service. updateDialog writes a JSON update config into the server's settings and waits until
 * OnlineConfigManager holds that exact string. It then taps the version-check row of the 更多 list
 * and builds the MarketUpdateActivity that this starts. download presses the dialog's update
 * button and runs the UpdateService it starts. Each test saves the server's "android" config and
 * puts it back in finally, because the settings object is shared with later tests.
 */
package com.pelmebex.kaijiangqixingcai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelmebex.common.fragment.VersionCheckItem;
import com.pelmebex.common.update.MarketUpdateActivity;
import com.pelmebex.core.datahandler.OnlineConfigManager;
import com.pelmebex.core.util.FileUtils;
import com.pelmebex.kotlin.update.UpdateService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** The online config says a newer version: the version check brings up the update dialog. */
public class UpdateTest extends AppTestBase {

    /** With the server's update config set to {@code config}: 更多 → version check → the update dialog's activity. */
    private MarketUpdateActivity updateDialog(String config) {
        // Changes the server's shared settings in place; each caller saves and restores the old
        // value.
        server().settings.getAsJsonObject("updateConfig_1").addProperty("android", config);
        startMain();
        // Waits until the app has fetched this exact config after startMain, so the version check
        // below compares against the new version.
        waitFor(() -> OnlineConfigManager.getInstance().updateConfig.equals(config));

        Activity more = Robolectric.buildActivity(MoreFragmentActivityQXC.class,
                new Intent("com.pelmebex.flag.MORE")).setup().get();
        ListView list = (ListView) more.findViewById(R.id.list);
        // Scans every row and keeps the index of the last VersionCheckItem. row stays -1 if the
        // list holds none.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof VersionCheckItem) {
                row = i;
            }
        }
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // A one-element array lets the lambda keep the found intent. getNextStartedActivity
        // removes each intent it returns, so intents for other activities are taken off the queue
        // and skipped until MarketUpdateActivity shows up.
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(more).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && MarketUpdateActivity.class.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        // Builds the started intent into a real activity through setup. idle(200) gives its dialog
        // time to come up before the caller reads it.
        MarketUpdateActivity update = Robolectric.buildActivity(MarketUpdateActivity.class, started[0]).setup().get();
        idle(200);
        return update;
    }

    @Test
    public void newerVersionInTheOnlineConfigBringsUpTheUpdateDialog() {
        JsonObject update = server().settings.getAsJsonObject("updateConfig_1");
        String before = update.get("android").getAsString();
        try {
            // versionCode 99 is the newer version, and the empty download list means no url is
            // offered.
            updateDialog("{\"updateChannel\":[\"all\"],\"versionCode\":99,\"versionName\":\"9.9\","
                    + "\"title\":\"发现新版本9.9\",\"releaseNote\":\"修复了开奖提醒\",\"forceUpdate\":false,\"download\":[]}");
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // Joins every text of the dialog with "|" so that a failed assertion prints what was
            // on screen.
            String shown = String.join("|", texts(dialog.getWindow().getDecorView()));
            assertTrue(shown, shown.contains("发现新版本9.9") && shown.contains("修复了开奖提醒"));
        } finally {
            update.addProperty("android", before);
        }
    }

    @Test
    public void updateDownloadsTheServersApkToTheEndAndOffersToInstallIt() throws Exception {
        JsonObject update = server().settings.getAsJsonObject("updateConfig_1");
        String before = update.get("android").getAsString();
        try {
            String config = "{\"updateChannel\":[\"all\"],\"versionCode\":98,\"versionName\":\"9.8\","
                    + "\"title\":\"发现新版本9.8\",\"releaseNote\":\"新的走势图\",\"forceUpdate\":false,\"download\":[]}";
            update.addProperty("android", config);
            // The apk bytes come from the server. They are written to a temp file only so that
            // FileUtils.fileMd5 can hash them.
            byte[] apk = server().updateApk();
            File tmp = File.createTempFile("server", ".apk");
            Files.write(tmp.toPath(), apk);
            // the apk's name carries its size and md5, as the app reads them
            String name = "qixingcai-size-" + apk.length + "-md5-" + FileUtils.fileMd5(tmp) + ".apk";
            String url = "http://" + Standin.host() + "/update/" + name;
            // Grants write access so that the service may save into external storage.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // Uses the same config with the download list holding only this url.
            MarketUpdateActivity dialogActivity = updateDialog(config.replace("\"download\":[]", "\"download\":[\"" + url + "\"]"));
            download(dialogActivity);

            // The apk is expected in the root of external storage, under the name from the url.
            File saved = new File(Environment.getExternalStorageDirectory(), name);
            NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // The progress line changes to the ready-to-install text only at the end of the
            // download. The saved bytes must then equal the server's apk exactly.
            waitFor(() -> progressText(nm).equals("已下载新版本9.8,点击安装"));
            assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
            // size and md5 match: the installer is asked to open the saved apk
            Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());

            // a second update from the dialog downloads again (the first request has ended)
            download(Robolectric.buildActivity(MarketUpdateActivity.class, dialogActivity.getIntent()).setup().get());
            // Counts exact "GET update/<name>" entries in a copy of the request log, copied
            // because the server may add to it while the stream runs. Two entries plus a second
            // install intent show that the repeat download also ran to the end.
            waitFor(() -> new ArrayList<>(server().requestLog).stream().filter(("GET update/" + name)::equals).count() == 2
                    && shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
        } finally {
            update.addProperty("android", before);
        }
    }

    @Test
    public void anUpdateTheServerDoesNotHoldEndsAsAFailedDownload() {
        JsonObject update = server().settings.getAsJsonObject("updateConfig_1");
        String before = update.get("android").getAsString();
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // The server holds no file at this url, and the name carries no size or md5.
            String url = "http://" + Standin.host() + "/update/qixingcai-9.7";
            UpdateService service = download(updateDialog("{\"updateChannel\":[\"all\"],\"versionCode\":97,\"versionName\":\"9.7\","
                    + "\"title\":\"发现新版本9.7\",\"releaseNote\":\"\",\"forceUpdate\":false,\"download\":[\"" + url + "\"]}"));
            // The service stops itself after the failure. Notification 0 must then carry the
            // failure string as its ticker.
            waitFor(() -> shadowOf(service).isStoppedBySelf());
            NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            assertEquals(service.getString(R.string.update_download_failed), shadowOf(nm).getNotification(0).tickerText.toString());
        } finally {
            update.addProperty("android", before);
        }
    }

    /** 立即升级 in the update dialog, and the download service it starts. */
    private UpdateService download(MarketUpdateActivity dialogActivity) {
        // Finds the button in the latest dialog, not in the activity's own views.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_update).performClick();
        // The service intent is read from dialogActivity's shadow, so the caller must pass the
        // activity whose dialog was tapped.
        Intent start = shadowOf(dialogActivity).getNextStartedService();
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
        // Runs the service's create and then its start command with flags 0 and startId 1, inside
        // the test's thread.
        return Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
    }

    /** The download notification's progress line, as its view shows it. */
    private static String progressText(NotificationManager nm) {
        Notification n = shadowOf(nm).getNotification(0);
        // Returns "" until notification 0 exists with a custom content view, so waitFor can keep
        // polling without a null check.
        if (n == null || n.contentView == null) {
            return "";
        }
        // Inflates the notification's RemoteViews into a real view so that tv_progress can be
        // read.
        View shown = n.contentView.apply(RuntimeEnvironment.getApplication(), null);
        return ((TextView) shown.findViewById(R.id.tv_progress)).getText().toString();
    }
}
