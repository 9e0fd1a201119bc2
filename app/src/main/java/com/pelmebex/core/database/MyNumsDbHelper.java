/*
 * Opens the saved-numbers SQLite database at version 1 and creates its single table the first time
 * the database is created. The table name comes from MyNumsDbManager.
 */
package com.pelmebex.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 号码库数据库, 表mynums的列顺序与MyNumsDbManager.insertNumbers的VALUES一致
 */
public class MyNumsDbHelper extends SQLiteOpenHelper {
	private static final int VERSION = 1;

	public MyNumsDbHelper(Context context) {
		super(context, "db_mynums.db", null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建号码库表
		String sql = "CREATE TABLE IF NOT EXISTS "
				+ MyNumsDbManager.getTableName()
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, lotterykey VARCHAR, issue VARCHAR, date VARCHAR,"
				+ " numstype INTEGER, nums VARCHAR, createtime VARCHAR, times INTEGER, hits VARCHAR, other VARCHAR,"
				+ " filters VARCHAR, islong INTEGER, isopen INTEGER)";
		// IF NOT EXISTS makes a repeated run harmless.
		db.execSQL(sql);
	}

	/**
	 * Empty, so raising VERSION alone leaves an existing table's columns as they were.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
