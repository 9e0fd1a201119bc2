/*
 * Stores and reads the profiles a user recently previewed, one row per master id, in the table
 * that RecentPreviewDbHelper creates. addPreview either refreshes the date of an existing row or
 * inserts a new one, first evicting the oldest row once 100 are held. The read methods return
 * Profile lists sorted newest date first, either in full or 20 at a time. Every method works
 * through the one database handle opened in the constructor, which close releases.
 */
package com.pelmebex.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelmebex.common.model.Profile;

import java.util.ArrayList;
import java.util.List;

public class RecentPreviewDbManager {

	private SQLiteDatabase database;
	private RecentPreviewDbHelper dbHelper;

	public RecentPreviewDbManager(Context context) {
		dbHelper = new RecentPreviewDbHelper(context);
		database = dbHelper.getReadableDatabase();
	}

	/**
	 * tableName is used only by the insert; the existence check, date update and eviction always
	 * act on tb_recentpreview.
	 */
	public void addPreview(String tableName, Profile profile) {
		if (tableName != null && profile != null) {
			if (containsUser(String.valueOf(profile.getMasterId()))) {
				updateDate("tb_recentpreview", profile);
			} else {
				List<Profile> list = getAllPreviews();
				// 最多保留100条, 超出时删除最旧的一条
				if(list.size() >= 100) {
					deleteByUserId("tb_recentpreview", getLastPreview("tb_recentpreview").getMasterId());
				}
				database.beginTransaction();
				try {
					// masteruser_id is the primary key, so an existing id would be rejected; the
					// containsUser check above sends those cases to updateDate instead.
					database.execSQL("INSERT INTO "
												+ tableName + " VALUES(?, ?, ?, ?, ?,?)",
										new Object[] { profile.getMasterId(), // masteruser_id
											profile.getName(), // masterusername
											profile.getLotteryKey(), // type
											profile.getDate(), // date
											profile.getAvatarUrl(), // avatarURL
											profile.getPredictId()}); // predictId
					database.setTransactionSuccessful();

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					database.endTransaction();
				}

			}

		}

	}

	public void updateDate(String tableName, Profile profile) {
		if (tableName != null && profile != null) {
			ContentValues values = new ContentValues();
			values.put("date", profile.getDate());
			// Only the date column is rewritten, so a repeated preview keeps the name, avatar and
			// other fields from its first insert.
			database.update(
						tableName,
						values,
						"masteruser_id=?", new String[] { profile.getMasterId() + "" });
		}
	}

	public void deleteByUserId(String tableName, int user) {
		if (tableName != null) {
			database.delete(
					tableName,
					"masteruser_id=?", new String[] { user + "" });
		}
	}

	public Profile getLastPreview(String tableName) {
		// date is a VARCHAR, so sorting uses string order; with descending order the last row has
		// the smallest date and is taken as the oldest preview. The tableName argument is not used
		// in this query.
		String sql  = "select * from tb_recentpreview order by date desc";
		Cursor cursor = database.rawQuery(sql, null);
		cursor.moveToLast();

		Profile profile = new Profile();
		int masterid = cursor.getInt(cursor
				.getColumnIndex("masteruser_id"));
		String name = cursor.getString(cursor
				.getColumnIndex("masterusername"));
		String lotteryKey = cursor.getString(cursor
				.getColumnIndex("type"));
		String date = cursor.getString(cursor
				.getColumnIndex("date"));
		String url = cursor.getString(cursor
				.getColumnIndex("avatarURl"));
		String predictId = cursor.getString(cursor
				.getColumnIndex("predictId"));
		profile.setDate(date);
		profile.setMasterId(masterid);
		profile.setName(name);
		profile.setLotteryKey(lotteryKey);
		profile.setAvatarUrl(url);
		profile.setPredictId(predictId);
		cursor.close();
		return profile;
	}

	public boolean containsUser(String user) {
		String sql = "select * from tb_recentpreview"
				+ " where masteruser_id=?";
		Cursor cursor = database.rawQuery(sql, new String[] { user });
		boolean result = false;
		// The loop stops at the first row, so result only tells whether any row matches.
		while (cursor.moveToNext()) {
			result = true;
			break;
		}
		cursor.close();
		return result;
	}

	/**
	 * 获取数据表中所有的记录, 按日期倒序排列
	 */
	public List<Profile> getAllPreviews() {
		String sql = "select * from tb_recentpreview order by date desc";
		Cursor cursor = database.rawQuery(sql, null);
		ArrayList<Profile> list = new ArrayList<>();
		while (cursor.moveToNext()) {
			Profile profile = new Profile();
			int masterid = cursor.getInt(cursor
					.getColumnIndex("masteruser_id"));
			String name = cursor.getString(cursor
					.getColumnIndex("masterusername"));
			String lotteryKey = cursor.getString(cursor
					.getColumnIndex("type"));
			String date = cursor.getString(cursor
					.getColumnIndex("date"));
			String url = cursor.getString(cursor
					.getColumnIndex("avatarURl"));
			String predictId = cursor.getString(cursor
					.getColumnIndex("predictId"));
			profile.setDate(date);
			profile.setMasterId(masterid);
			profile.setName(name);
			profile.setLotteryKey(lotteryKey);
			profile.setAvatarUrl(url);
			profile.setPredictId(predictId);
			list.add(profile);
		}
		cursor.close();
		return list;

	}

	public List<Profile> getPreviewPage (int last_index) {
		// last_index is the row offset and 20 the page size; for example, last_index 40 yields the
		// 41st to 60th newest previews, and an offset past the end yields an empty list.
		String sql = "select * from tb_recentpreview order by date desc limit "+last_index+",20";
		Cursor cursor = database.rawQuery(sql, null);
		ArrayList<Profile> list = new ArrayList<>();
		while(cursor.moveToNext()) {
			Profile profile = new Profile();
			int masterid = cursor.getInt(cursor
					.getColumnIndex("masteruser_id"));
			String name = cursor.getString(cursor
					.getColumnIndex("masterusername"));
			String lotteryKey = cursor.getString(cursor
					.getColumnIndex("type"));
			String date = cursor.getString(cursor
					.getColumnIndex("date"));
			String url = cursor.getString(cursor
					.getColumnIndex("avatarURl"));
			String predictId = cursor.getString(cursor
					.getColumnIndex("predictId"));
			profile.setDate(date);
			profile.setMasterId(masterid);
			profile.setName(name);
			profile.setLotteryKey(lotteryKey);
			profile.setAvatarUrl(url);
			profile.setPredictId(predictId);
			list.add(profile);
		}
		cursor.close();
		return list;
	}

	public void close () {
		database.close();
	}
}
