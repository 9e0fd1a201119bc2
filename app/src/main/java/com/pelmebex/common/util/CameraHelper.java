/*
 * Starts the system camera so that it saves a photo to a new timestamped file under photoDir, then
 * logs an analytics event. openCamera records that file in the static photoPath before the capture
 * starts. A missing permission or unmounted storage only shows a toast and starts nothing.
 */
package com.pelmebex.common.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.pelmebex.core.analytics.AnalyticsTracker;
import com.pelmebex.core.util.CommonUtils;

import java.io.File;

public class CameraHelper {
    /**
     * Evaluated once, at class load, from the external storage root.
     */
    public static String photoDir = Environment.getExternalStorageDirectory().getPath() + "/wangcaissq"
            + "/camera/";
    /**
     * Overwritten on every call with a new timestamped name. After the camera returns, it names
     * the file the picture was meant for.
     */
    public static String photoPath = "";

    //调用相机
    public static void openCamera(Activity context, boolean islottery) {


        // 判断是否有相机权限

        try {
            if (CommonUtils.checkCameraPermission(context)) {

                // The storage check runs only after the permission check passes, so photoPath
                // changes only when a capture is about to start.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    photoPath = photoDir + System.currentTimeMillis() + ".jpg";
                    Intent intent = new Intent();
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    File rootFile = new File(photoDir);
                    if (!rootFile.exists()) {
                        // mkdirs also creates any missing parent folders above camera/.
                        rootFile.mkdirs();
                    }

                    File file = new File(photoPath);

                    // This file Uri is built on every call but passed to the camera only on older
                    // releases.
                    Uri cameraUri = Uri.fromFile(file);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                    } else {
                        ContentValues contentValues = new ContentValues(1);
                        // The DATA column points the new MediaStore entry at the same photoPath
                        // file, so both branches target one location.
                        contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                contentValues);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    }
                    // The calling activity receives the result under request code 2001.
                    context.startActivityForResult(intent, 2001);

                    // islottery only chooses the analytics category; the capture itself is the
                    // same either way.
                    if (islottery) {
                        AnalyticsTracker.getInstance().trackEvent("publish_flaunt_lottery", "process_graph", "publish_take_photo");
                    } else {
                        AnalyticsTracker.getInstance().trackEvent("publish_flaunt_award", "process_graph", "publish_take_photo");
                    }
                } else {
                    // 未插入SD卡
                    Toast.makeText(context, "请确认已经插入SD卡", Toast.LENGTH_SHORT).show();
                }
            } else {
                // 未获得权限
                Toast.makeText(context, "请您打开相机权限", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any failure here shows the permission message, including a missing camera app.
            Toast.makeText(context, "请您打开相机权限", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }
}
