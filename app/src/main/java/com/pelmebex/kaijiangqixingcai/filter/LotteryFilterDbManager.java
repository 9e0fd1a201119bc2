/*
 * Stores and reads saved filter groups in the lottery_filter table, where a group is every row
 * sharing one lotterykey and one createtime. queryGroups first gets the distinct times from
 * queryCreateTimes, newest first, and then builds one CommonFilterConditionEntry per time through
 * queryEntry. insert writes one row per FilterConditionEntry, and delete removes rows by _id. The
 * database is opened writable in the constructor and kept open until closeDatabase is called.
 */
package com.pelmebex.kaijiangqixingcai.filter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class LotteryFilterDbManager {
	
	private SQLiteDatabase db;
	private LotteryFilterDbHelper helper;
	
	public LotteryFilterDbManager(Context context){
		this.helper = new LotteryFilterDbHelper(context);
		this.db = helper.getWritableDatabase();
	}
	
	/**
	 * Returns null, not an empty list, when the lottery has no saved rows. For example, rows with
	 * createtime 100, 100 and 200 give the times [200, 100], so two groups, the second with two
	 * conditions.
	 */
	public ArrayList<CommonFilterConditionEntry> queryGroups(String lotteryKey){
		
		ArrayList<Long> createTimes = queryCreateTimes(lotteryKey);
		
		ArrayList<CommonFilterConditionEntry> result = null;
		
		if(createTimes!=null&&createTimes.size()!=0){
			result  = new ArrayList<CommonFilterConditionEntry>();
			for (int i = 0; i < createTimes.size(); i++) {
				CommonFilterConditionEntry entry = queryEntry(lotteryKey,createTimes.get(i));
				result.add(entry);
			}
		}
		
		return result;
		
	}
	
	

	public ArrayList<Long> queryCreateTimes(String lotteryKey) {
		Cursor cursor = null;
		ArrayList<Long> result = null;
		// GROUP BY yields one row per distinct createtime, and DESC puts the most recent save
		// first.
		cursor = db.rawQuery("select createtime from lottery_filter where lotterykey =? group by createtime order by createtime desc", new String[]{String.valueOf(lotteryKey)});
		if(cursor!=null){
			result = new ArrayList<Long>();
			while(cursor.moveToNext()){
				result.add(cursor.getLong(cursor.getColumnIndex("createtime")));
			}
			cursor.close();
		}
		
		return result;
	}
	
	public CommonFilterConditionEntry queryEntry(String lotteryKey,long createtime) {
		Cursor cursor = null;
		CommonFilterConditionEntry result = null;
		
		// A non-null entry is returned even if no row matches; its condition list is then empty
		// and its name stays unset.
		cursor = db.rawQuery("select * from lottery_filter where createtime= ? and lotterykey=?", new String[]{String.valueOf(createtime), String.valueOf(lotteryKey)});
		
		if(cursor!=null){
			result = new CommonFilterConditionEntry();
			result.setLotteryKey(lotteryKey);
			
			ArrayList<FilterConditionEntry> entries = new ArrayList<FilterConditionEntry>();
			
			while(cursor.moveToNext()){
				FilterConditionEntry entry = new FilterConditionEntry();
				entry.setEntryId(cursor.getInt(cursor.getColumnIndex("_id")));
				entry.setFilterKey(cursor.getString(cursor.getColumnIndex("filterkey")));
				entry.setFilterName(cursor.getString(cursor.getColumnIndex("filtername")));
				entry.setCreateTime(cursor.getLong(cursor.getColumnIndex("createtime")));
				entry.setIsExclude(cursor.getInt(cursor.getColumnIndex("isexclude")));
				// This is set on every row, so the group takes the title of the last row read.
				result.setName(cursor.getString(cursor.getColumnIndex("title")));
				// A row whose content fails to parse is still added with its other fields, but
				// without conditions.
				try {
					entry.setFilterConditions(entry.parseFromJson(cursor.getString(cursor.getColumnIndex("content"))));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				entries.add(entry);
			}
			result.setFilterConditions(entries);
			
			cursor.close();
		}
		
		return result;
	}
	
	/**
	 * _id is omitted so SQLite assigns it, and the new id is not written back to the entry.
	 * Entries meant for one group must carry the same createTime and lottery key.
	 */
	public void insert(FilterConditionEntry entry){
		ContentValues values = new ContentValues();
		values.put("filtername", entry.getFilterName());
		values.put("filterkey", entry.getFilterKey());
		values.put("isexclude", entry.getIsExclude());
		values.put("createtime", entry.getCreateTime());
		values.put("lotterykey", entry.getLotteryKey());
		try {
			values.put("content", entry.toJsonString());
		} catch (JSONException e) {
			values.put("content", "");
			e.printStackTrace();
		}
		values.put("title", entry.getSaveTitle());
		
		db.insert("lottery_filter", null, values);
	}
	
	public void delete(FilterConditionEntry entry){
		
		db.delete("lottery_filter", "_id=?", new String[]{String.valueOf(entry.getEntryId())});
	}
	
	/**
	 * Each entry is deleted by its own statement, with no surrounding transaction.
	 */
	public void deleteAll(List<FilterConditionEntry> entries){
		if(entries!=null&&entries.size()>0){
			for (int i = 0; i < entries.size(); i++) {
				delete(entries.get(i));
			}
		}
	}
	
	public void closeDatabase(){
		db.close();
	}
	
}
