/*
 * Reads the rule finder's two JSON assets as UTF-8 text. Both public loaders delegate to
 * readAsset, which copies the asset stream into memory in 4 KB chunks. On any I/O failure it
 * returns an empty JSON array ("[]") instead of throwing.
 */
package com.pelmebex.kaijiangqixingcai;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The rule finder's form: the JSON arrays of its rows (IntelligenceItem) and of the choices of its
 * button rows (IntelligenceRuleItem), kept in the assets.
 */
public class IntelligenceConfig {
    private static final String ITEMS_FILE = "intelligence_items.json";
    private static final String RULES_FILE = "intelligence_rules.json";

    public static String loadItems(Context context) {
        return readAsset(context, ITEMS_FILE);
    }

    public static String loadRules(Context context) {
        return readAsset(context, RULES_FILE);
    }

    private static String readAsset(Context context, String name) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at end of stream, and a chunk may be shorter than the buffer, so
            // only the first n bytes are written.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable asset gives callers an empty array rather than an exception.
            return "[]";
        } finally {
            // in stays null when open itself threw, so there is nothing to close.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
