/*
 * Opens the 我的 zone, clicks its share button and checks what the main activity started: a
 * plain-text ACTION_SEND intent whose text ends with "pkgname=" plus this app's package name.
 */
package com.pelmebex.appinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelmebex.core.R;
import com.pelmebex.kaijiangqixingcai.MainActivity;
import com.pelmebex.login.ZoneTestBase;

import org.junit.Test;

/** 我的 → share the app hands the system share sheet a text with this app's link. */
public class ShareAppTest extends ZoneTestBase {

    @Test
    public void shareTheAppSendsItsLinkAsText() {
        MainActivity main = openMyZone();
        zone(main).findViewById(R.id.share).performClick();
        // Robolectric hands back the intent recorded for the click and removes it from the queue;
        // null would mean the click started nothing.
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertNotNull(sent);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("pkgname=" + main.getPackageName()));
    }
}
