package com.pelmebex.core.database;

import android.net.Uri;

/**
 * The draws table of the content provider of old app versions (before 20141211), read once by
 * MyNumsDbManager.importShuangseqiu when such a version is updated. Columns _id, time, red, blue.
 */
public final class DbContract {
    public static final String AUTHORITY = "com.pelmebex.doubleball.provider";

    private DbContract() {
    }

    public static final class Draws {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/draws");

        private Draws() {
        }
    }
}
