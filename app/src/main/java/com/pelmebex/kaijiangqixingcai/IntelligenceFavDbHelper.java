/*
 * Creates and opens the SQLite database file db_intelligence_fav.db at schema version 1 with one
 * table, intelligence_fav, that holds one row per saved favorite rule result.
 */
package com.pelmebex.kaijiangqixingcai;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class IntelligenceFavDbHelper extends SQLiteOpenHelper {

    public IntelligenceFavDbHelper(Context context) {
        super(context, "db_intelligence_fav.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls onCreate only when the database file is first created, so the
        // table exists before any IntelligenceFavDbManager query.
        createTable(db, "intelligence_fav");
    }

    private void createTable(SQLiteDatabase db, String table) {
        // _id is an integer primary key, so SQLite assigns it on insert and the manager updates
        // and deletes by it; favIndex and createTime default to 0, and every other column is text.
        String str = "CREATE TABLE IF NOT EXISTS " + table
                + " (_id integer PRIMARY KEY NOT NULL"
                + ",lotteryKey varchar"
                + ",position varchar"
                + ",regularity varchar"
                + ",group_contains varchar"
                + ",times varchar"
                + ",interval varchar"
                + ",hit varchar"
                + ",span varchar"
                + ",num_count varchar"
                + ",result_count varchar"
                + ",position_value varchar"
                + ",regularity_value varchar"
                + ",favIndex integer DEFAULT(0)"
                + ",info varchar"
                + ",issue varchar"
                + ",open varchar"
                + ",result varchar"
                + ",path varchar"
                + ",createTime integer DEFAULT(0)" + ");";
        db.execSQL(str);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int j) {
    }
}
