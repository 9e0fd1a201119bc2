/*
 * Fills the glide_cache folder with a 3.5 MB file, opens the MORE page from 我的, and checks that
 * the 清除缓存 row shows the size and that clicking it empties the cache.
 */
package com.pelmebex.kaijiangqixingcai;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.pelmebex.core.R;
import com.pelmebex.login.ZoneTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** 我的 → 更多 (the MORE action) shows the image cache's size and clears it. */
public class SettingsTest extends ZoneTestBase {

    @Test
    public void cacheRowShowsMegabytesAndClearEmptiesTheImageCache() throws Exception {
        MainActivity main = openMyZone();
        File dir = new File(main.getCacheDir(), "glide_cache");
        dir.mkdirs();
        File cached = new File(dir, "picture.0");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 3670016 bytes is 3.5 × 1,048,576, so the size reads 3.5MB, with an optional third
            // digit for the app's own cached files.
            out.write(new byte[3670016]);
        }
        zone(main).findViewById(R.id.setting).performClick();
        Activity more = followAction(main);
        ListView list = (ListView) more.findViewById(R.id.list);
        int row = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            // The last row whose texts include 清除缓存 is kept; row stays -1 if there is none.
            if (texts(list.getChildAt(i)).contains("清除缓存")) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        // 3.5 MB of pictures (and the few KB the app's own pictures left there), in megabytes
        String size = texts(list.getChildAt(row)).get(1);
        assertTrue(size, size.matches("3\\.5\\d?MB"));
        list.performItemClick(list.getChildAt(row), row, row);
        waitFor(() -> "缓存清除完成".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(!cached.exists());
        idle(200);
        // Once cleared, the row is redrawn showing 0MB.
        assertTrue(shows(more, "0MB"));
    }
}
