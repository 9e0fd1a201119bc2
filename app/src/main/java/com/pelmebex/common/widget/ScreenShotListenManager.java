/*
 * Registers, in start, an observer on the external images table that runs on the main looper and,
 * on each change, queries the newest image by date added. That image goes to the listener when it
 * was added at most ten seconds ago and its lowercased path contains a keyword. lastPath keeps
 * repeated change notices for the same file from reporting it twice. stop unregisters the
 * observer, after which start may register a new one.
 */
package com.pelmebex.common.widget;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

/**
 * Watches the media store while started and reports an image added in the last few seconds
 * whose path names a screenshot.
 */
public class ScreenShotListenManager {

    public interface ScreenShotListener {
        void onScreenShot(String filePath);
    }

    /**
     * Matched as plain substrings of the lowercased path, so any folder or file name containing
     * one counts.
     */
    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture", "screencap", "screen_cap",
            "screen-cap", "screen cap", "截屏"};
    /**
     * DATE_ADDED is kept in seconds, which is why the age check divides currentTimeMillis by 1000.
     */
    private static final long MAX_AGE_SECONDS = 10;

    private final Context context;
    private ScreenShotListener listener;
    private ContentObserver observer;
    private String lastPath;

    private ScreenShotListenManager(Context context) {
        // Keeping the application context means the manager holds no Activity.
        this.context = context.getApplicationContext();
    }

    /** A manager for the caller; each call makes its own. */
    public static ScreenShotListenManager getInstance(Context context) {
        return new ScreenShotListenManager(context);
    }

    public void setScreenShotListener(ScreenShotListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Repeated start calls keep the one registered observer.
        if (observer != null) {
            return;
        }
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                checkLatest(uri == null ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : uri);
            }
        };
        // With descendants included, changes to single image rows also notify the observer.
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
                observer);
    }

    public void stop() {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    private void checkLatest(Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED},
                    null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " desc");
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(0);
            long added = cursor.getLong(1);
            if (path == null || path.equals(lastPath)
                    || System.currentTimeMillis() / 1000 - added > MAX_AGE_SECONDS) {
                return;
            }
            String lower = path.toLowerCase();
            for (String keyword : KEYWORDS) {
                if (lower.contains(keyword)) {
                    // Only a matching path is remembered, so a non-screenshot image leaves the
                    // earlier lastPath in place.
                    lastPath = path;
                    if (listener != null) {
                        listener.onScreenShot(path);
                    }
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
