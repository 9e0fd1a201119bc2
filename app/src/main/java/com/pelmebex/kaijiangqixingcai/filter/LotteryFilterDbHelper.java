/*
 * Defines the SQLite database file that holds one table of saved lottery filter conditions. The
 * table is created when the database is first opened, through onCreate calling createTable. Each
 * row holds one filter entry, tagged with a lottery type and a creation time.
 */
package com.pelmebex.kaijiangqixingcai.filter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LotteryFilterDbHelper extends SQLiteOpenHelper {
	
	private static final int VERSION = 1;
	private static final String name="db_lottery_filter.db";
	private static final String TABLE_NAME = "lottery_filter";

	public LotteryFilterDbHelper(Context context) {
		super(context, name, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db, TABLE_NAME);
	}
	
	private void createTable(SQLiteDatabase db,String tableName) {
		
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS ");
		builder.append(tableName);
		builder.append(" (");
		// An integer primary key is an alias for the rowid, so SQLite assigns the _id when an
		// insert leaves it out, as the manager's insert does.
		builder.append("_id integer PRIMARY KEY NOT NULL,");
		builder.append("filtername varchar NOT NULL,");
		builder.append("filterkey varchar NOT NULL,");
		builder.append("isexclude integer NOT NULL DEFAULT(0),");
		// Rows saved with the same createtime are read back together as one group, so this value
		// is both a timestamp and a group key.
		builder.append("createtime integer NOT NULL DEFAULT(0),");//创建时间
		builder.append("lotterykey varchar NOT NULL,");//彩种
		// Holds the conditions as JSON text; the insert path writes an empty string when
		// serialization fails, which still meets NOT NULL.
		builder.append("content varchar NOT NULL,");
		builder.append("title varchar NOT NULL");
		builder.append(");");
		
		String str = builder.toString();
		
		db.execSQL(str);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
