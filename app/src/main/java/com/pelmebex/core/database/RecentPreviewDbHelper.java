/*
 * Keeps the recent-preview table in a local SQLite database; new installs create it, and upgrades
 * from version 1 rebuild it through the shared createTable so it gains the predictId column.
 */
package com.pelmebex.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class RecentPreviewDbHelper extends SQLiteOpenHelper {
	private static final int VERSION = 2;

	public RecentPreviewDbHelper(Context context) {
		super(context, "db_recentpreview.db", null,
				VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	private void createTable(SQLiteDatabase db) {
		// 创建最近浏览表
		String sql = "CREATE TABLE IF NOT EXISTS "
				+ "tb_recentpreview"
				+ " (masteruser_id INTEGER PRIMARY KEY, masterusername VARCHAR, type VARCHAR, date VARCHAR, avatarURl VARCHAR, predictId VARCHAR )";

		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the 1-to-2 upgrade is handled.
		if (oldVersion == 1 && newVersion == 2) {
			migrateTable(db);
		}
	}

	private void migrateTable(SQLiteDatabase db) {

		String tempTableName = "tb_recentpreviewtemp";

		try {
			db.beginTransaction();
			// 创建临时表
			String sql = "ALTER TABLE tb_recentpreview RENAME TO "
					+ tempTableName;
			db.execSQL(sql);

			// The old table was just renamed, so IF NOT EXISTS does not skip this and the new
			// layout is really created.
			createTable(db);

			// 恢复数据

			sql = "INSERT INTO tb_recentpreview"
					+ " (masteruser_id," +
							"masterusername," +
							"type," +
							"date," +
							"avatarURl) "
					+ " SELECT * FROM " + tempTableName;
			// SELECT * must return exactly the five version 1 columns in this order, and predictId
			// stays null. A thrown exception is only printed, and endTransaction then rolls
			// everything back.
			db.execSQL(sql);

			// 删除临时表
			sql = "DROP TABLE IF EXISTS " + tempTableName;
			db.execSQL(sql);
			db.setTransactionSuccessful();

		} catch (SQLiteException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

	}

}
