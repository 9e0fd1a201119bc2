package com.pelmebex.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.pelmebex.core.R;
import com.pelmebex.kaijiangqixingcai.MainActivity;
import com.pelmebex.publish.PublishActivity;
import com.pelmebex.standin.server.SocialReplies;
import com.pelmebex.standin.server.UserReplies;
import com.pelmebex.standin.server.DrawStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import mango.common.navigation.FragmentLauncher;

/** Show a ticket or an award: notice page, (the award's lottery pick,) camera, image editor, publish page. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlauntTest extends CommunityTestBase {

    /** The next activity the activity started for a result with the given action (null: an app screen). */
    private static ShadowActivity.IntentForResult nextForResult(Activity activity, String action) {
        ShadowActivity.IntentForResult next;
        do {
            next = shadowOf(activity).getNextStartedActivityForResult();
        } while (next != null && !(action == null ? next.intent.getComponent() != null : action.equals(next.intent.getAction())));
        if (next == null) {
            throw new AssertionError("nothing was started for a result");
        }
        return next;
    }

    /**
     * The device's media store as Android 9 and earlier keep it: a row per insert, its file path
     * (_data) included (Robolectric's own media store refuses the path, as Android 10 and later do).
     */
    public static class MediaStandIn extends ContentProvider {
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(new ContentValues(values));
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final MediaStandIn media = new MediaStandIn();

    /** Plays the camera: writes a red picture where the app asked for it and answers RESULT_OK. */
    private void takePhoto(Activity activity) throws Exception {
        shadowOf(activity).receiveResult(shootPhoto(activity).intent, Activity.RESULT_OK, null);
    }

    /** The camera the activity opened, once it has written a red picture where the app asked for it. */
    private ShadowActivity.IntentForResult shootPhoto(Activity activity) throws Exception {
        ShadowActivity.IntentForResult camera = nextForResult(activity, MediaStore.ACTION_IMAGE_CAPTURE);
        String path = media.rows.get(media.rows.size() - 1).getAsString(MediaStore.Images.Media.DATA);
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(path)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return camera;
    }

    /** A finger drawn across the middle of the view. */
    private static void paintAcross(View v) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() * 0.3f, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, v.getWidth() * 0.7f, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, v.getWidth() * 0.7f, y, 0));
    }

    @Test
    public void ticketPhotoIsEditedAndTheEditedPictureReachesThePublishPage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = openDiscussTab();
        UserReplies.Account me = signIn("晒票人");
        forgetStarted(main);
        touch(publishMenu(main).findViewById(R.id.live_lottery));
        idle(1000);

        // the notice page, confirmed
        ShadowActivity.IntentForResult noticeIntent = nextForResult(main, null);
        Activity notice = Robolectric.buildActivity(FragmentLauncher.class, noticeIntent.intent).setup().get();
        assertTrue(shows(notice, "晒彩票注意事项"));
        tap(find(notice, "确定"));
        assertTrue(notice.isFinishing());
        shadowOf(main).receiveResult(noticeIntent.intent, shadowOf(notice).getResultCode(), shadowOf(notice).getResultIntent());

        takePhoto(main);
        Activity editor = followStarted(main);
        assertTrue(shows(editor, "晒彩票"));
        paintAcross(editor.findViewById(R.id.iv_compile_bitmap));
        editor.findViewById(R.id.tv_compile_complete).performClick();
        Activity publish = followStarted(editor);
        assertEquals(PublishActivity.class, publish.getClass());
        assertTrue(shows(publish, "图片必须是彩票"));

        // the publish page carries the edited picture: the photo's red, painted over in black across the middle
        android.widget.GridView photos = publish.findViewById(R.id.gv_publish_photo);
        String edited = (String) photos.getAdapter().getItem(0);
        assertTrue(edited, edited.contains("compile_"));
        Bitmap picture = BitmapFactory.decodeFile(edited);
        int middle = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        int corner = picture.getPixel(5, 5);
        assertTrue(Integer.toHexString(middle), Color.red(middle) < 60 && Color.green(middle) < 60);
        assertTrue(Integer.toHexString(corner), Color.red(corner) > 200 && Color.green(corner) < 60);

        // sent with a line of text: the picture goes the Qiniu way to the server, and the post carries its address
        ((android.widget.EditText) publish.findViewById(R.id.et_publish_input)).setText("中了");
        publish.findViewById(R.id.tv_publish_send).performClick();
        SocialReplies social = server().social;
        waitFor(() -> {
            idle(100);
            synchronized (social) {
                for (SocialReplies.Post p : social.posts) {
                    if (String.valueOf(me.id).equals(p.userId) && p.images.size() > 0) {
                        String url = p.images.get(0).getAsString();
                        return server().users.files.containsKey(url.substring(url.indexOf("/qiniu/") + 7));
                    }
                }
            }
            return false;
        });
    }

    @Test
    public void awardPickListsTheServersLotteriesAndLeadsToTheEditorAndPublishPage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = openDiscussTab();
        signIn("晒奖人");
        forgetStarted(main);
        touch(publishMenu(main).findViewById(R.id.award));
        idle(1000);

        // the notice page names the room's lottery (七星彩, no main lottery): confirming opens the pick list
        Activity notice = Robolectric.buildActivity(FragmentLauncher.class, nextForResult(main, null).intent).setup().get();
        assertTrue(shows(notice, "晒奖注意事项"));
        tap(find(notice, "确定"));
        ActivityController<FragmentLauncher> picker = Robolectric.buildActivity(FragmentLauncher.class,
                shadowOf(notice).getNextStartedActivity()).setup();
        Activity pick = picker.get();
        assertTrue(shows(pick, "晒奖彩种选择"));

        // the server's lotteries: the hot ones first in the page's order (the room's 七星彩 is no main lottery,
        // so 双色球, 大乐透 and 福彩3D are left out), then the others of 全国 and 地方
        List<String> order = Arrays.asList("双色球", "大乐透", "福彩3D", "七乐彩", "排列3", "排列5", "七星彩");
        List<String> hot = new ArrayList<>(), others = new ArrayList<>();
        for (DrawStore.Lottery l : server().draws.lotteries.values()) {
            (order.contains(l.name) ? hot : others).add(l.name);
        }
        hot.removeAll(Arrays.asList("双色球", "大乐透", "福彩3D"));
        hot.sort(Comparator.comparing(order::indexOf));
        List<String> rows = texts(pick.findViewById(R.id.list));
        assertEquals(hot, rows.subList(0, hot.size()));
        assertEquals(new HashSet<>(others), new HashSet<>(rows.subList(hot.size(), rows.size())));
        assertTrue(others.contains("东方6+1"));

        tapRow(find(pick, "东方6+1"));
        // the page is made anew while the camera is open (the phone turned, say): the photo still goes on
        ShadowActivity.IntentForResult camera = shootPhoto(pick);
        Activity remade = picker.recreate().get();
        shadowOf(remade).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        Activity editor = followStarted(remade);
        assertTrue(shows(editor, "晒奖"));
        editor.findViewById(R.id.tv_compile_complete).performClick();
        Activity publish = followStarted(editor);
        assertEquals(PublishActivity.class, publish.getClass());
        assertTrue(shows(publish, "东方6+1"));
        assertTrue(shows(publish, "必须上传中奖彩票或支票"));
    }
}
