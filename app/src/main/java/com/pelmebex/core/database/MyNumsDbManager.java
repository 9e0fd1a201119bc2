/*
 * Stores and queries saved lottery number entries in the "mynums" SQLite table, which is opened
 * writable through MyNumsDbHelper in the constructor and kept for the object's life. Rows map to
 * and from Numbers objects, and the islong and isopen flags decide how duplicates are found and
 * which rows the issue-level queries and deletes touch. insertNumbers checks hasNumbers first so
 * matching entries are not added twice, and deleteNumbers calls queryNumbers afterwards to clear a
 * lone remaining open row. The two static jobs each create their own manager and close its
 * database when they finish. Many methods catch and print exceptions rather than throw them.
 */
package com.pelmebex.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.LotteryUtil;
import com.pelmebex.core.domain.Numbers;
import com.pelmebex.lotteryinfo.LotteryBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MyNumsDbManager {
    private SQLiteDatabase database;
    private MyNumsDbHelper dbHelper;

    public MyNumsDbManager(Context context) {
        dbHelper = new MyNumsDbHelper(context);
        // Opening the database here means every method below can use database without further
        // setup.
        database = dbHelper.getWritableDatabase();
    }

    public static String getTableName() {
        return "mynums";
    }

    /**
     * Grouping by lotterykey gives each key once. The result is an empty list when the table is
     * empty, and null only if the query returns no cursor.
     */
    public ArrayList<String> getLotteryKeys() {
        ArrayList<String> localArrayList = null;
        String sql = "select lotterykey from mynums group by lotterykey";
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor != null) {
            localArrayList = new ArrayList<String>();
            while (cursor.moveToNext())
                localArrayList.add(cursor.getString(cursor.getColumnIndex("lotterykey")));
            cursor.close();
        }
        return localArrayList;
    }

    /**
     * Returns true when a row already matches the entry, and false on null input, no match, or any
     * exception. The table name comes from the caller.
     */
    public boolean hasNumbers(String paramString, Numbers paramNumbers) {
        boolean bool = true;
        if ((paramString == null) || (paramNumbers == null))
            return false;
        String sql;
        String[] selectionArgs;
        Cursor cursor = null;
        try {
            // isopen and islong are written into the SQL as numbers. When islong is 1, the issue
            // condition is left out, so such entries match across all issues. Otherwise the issue
            // must match as well.
            sql = "select * from " + paramString + " where nums = ? and isopen = " + paramNumbers.mIsOPen + " and  islong =" + paramNumbers.mIsLong + (paramNumbers.mIsLong == 1 ? "" : " and issue = ?");
            if (paramNumbers.mIsLong == 1) {
                selectionArgs = new String[]{String.valueOf(paramNumbers.mNums)};
            } else {
                // A null or empty issue is bound as "", so it matches only rows stored with an
                // empty issue.
                selectionArgs = new String[]{String.valueOf(paramNumbers.mNums), TextUtils.isEmpty(paramNumbers.mIssue) ? "" : paramNumbers.mIssue};
            }
            cursor = database.rawQuery(sql, selectionArgs);
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.close();
                return bool;
            }
            if (cursor != null)
                cursor.close();
            bool = false;
        } catch (Exception ex) {
            ex.printStackTrace();
            bool = false;
        }

        return bool;
    }

    /**
     * Does nothing on null input or when hasNumbers finds a matching row. Any failure in the
     * insert leaves the transaction without its success mark, so endTransaction rolls it back.
     */
    public void insertNumbers(String paramString, Numbers paramNumbers) {
        if ((paramString == null) || (paramNumbers == null) || (hasNumbers(paramString, paramNumbers)))
            return;
        database.beginTransaction();
        try {
            // The null fills _id. The remaining twelve values must follow the table's column
            // order: lotterykey, issue, date, numstype, nums, createtime, times, hits, other,
            // filters, islong, isopen.
            database.execSQL("INSERT INTO " + paramString + " VALUES(null, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{paramNumbers.mLotteryKey, paramNumbers.mIssue, paramNumbers.mDate, Integer.valueOf(paramNumbers.mNumsType), paramNumbers.mNums, paramNumbers.mCreatetime, Integer.valueOf(paramNumbers.mTimes), paramNumbers.mHits, paramNumbers.mOther, paramNumbers.mFilters, Integer.valueOf(paramNumbers.mIsLong), Integer.valueOf(paramNumbers.mIsOPen)});
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    public void deleteNumbers(Numbers paramNumbers) {
        if (paramNumbers == null)
            return;

        try {
            // A row is identified by issue, nums, createtime, islong and lotterykey together, so
            // only the exact entry is removed.
            database.delete(getTableName(), " issue=? and  nums=? and createtime=? and islong=? and lotterykey=?", new String[]{paramNumbers.mIssue, paramNumbers.mNums, paramNumbers.mCreatetime, String.valueOf(paramNumbers.mIsLong), paramNumbers.mLotteryKey});
            // After the delete, the entries still left for the same key and issue are re-read,
            // leaving out any with islong 1. If exactly one remains and its isopen is 1, that row
            // is deleted too, so an open entry is not left alone for the issue.
            ArrayList<Numbers> localArrayList = queryNumbers(paramNumbers.mLotteryKey, paramNumbers.mIssue);
            if ((localArrayList != null) && (localArrayList.size() == 1)) {
                Numbers localNumbers = localArrayList.get(0);
                if (localNumbers.mIsOPen == 1) {
                    database.delete(getTableName(), " issue=? and  nums=? and createtime=? and islong=? and lotterykey=?", new String[]{localNumbers.mIssue, localNumbers.mNums, localNumbers.mCreatetime, String.valueOf(localNumbers.mIsLong), localNumbers.mLotteryKey});
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Nothing is updated when the table name or where clause is empty, or when the argument array
     * is null. Null ContentValues are passed through to update.
     */
    public void updateNumbers(String paramString1, ContentValues paramContentValues, String paramString2, String[] paramArrayOfString) {
        if ((TextUtils.isEmpty(paramString1)) || (TextUtils.isEmpty(paramString2)) || (paramArrayOfString == null))
            return;

        try {
            database.update(paramString1, paramContentValues, paramString2, paramArrayOfString);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Returns the entries for one key and issue, newest _id first, leaving out any with islong 1.
     * Rows that fail to map are skipped, and the result is null only when the query returns no
     * cursor.
     */
    public ArrayList<Numbers> queryNumbers(String paramString1, String paramString2) {
        ArrayList<Numbers> localArrayList = null;
        ArrayList<Numbers> localArrayList2 = new ArrayList<Numbers>();
        // String.valueOf turns a null key or issue into the text "null" instead of binding null.
        String sql = "SELECT * FROM " + getTableName() + " WHERE lotterykey= ? and issue = ? and islong != 1" + " ORDER BY _id DESC";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(paramString1), String.valueOf(paramString2)});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                try {
                    Numbers localNumbers = new Numbers();
                    localNumbers.mId = cursor.getInt(cursor.getColumnIndex("_id"));
                    localNumbers.mLotteryKey = cursor.getString(cursor.getColumnIndex("lotterykey"));
                    localNumbers.mIssue = cursor.getString(cursor.getColumnIndex("issue"));
                    localNumbers.mDate = cursor.getString(cursor.getColumnIndex("date"));
                    localNumbers.mNumsType = cursor.getInt(cursor.getColumnIndex("numstype"));
                    localNumbers.mNums = cursor.getString(cursor.getColumnIndex("nums"));
                    localNumbers.mCreatetime = cursor.getString(cursor.getColumnIndex("createtime"));
                    localNumbers.mTimes = cursor.getInt(cursor.getColumnIndex("times"));
                    localNumbers.mHits = cursor.getString(cursor.getColumnIndex("hits"));
                    localNumbers.mFilters = cursor.getString(cursor.getColumnIndex("filters"));
                    localNumbers.mOther = cursor.getString(cursor.getColumnIndex("other"));
                    localNumbers.mIsLong = cursor.getInt(cursor.getColumnIndex("islong"));
                    localNumbers.mIsOPen = cursor.getInt(cursor.getColumnIndex("isopen"));
                    localArrayList2.add(localNumbers);
                } catch (Exception localException) {
                    localException.printStackTrace();
                }
            }
            cursor.close();
            localArrayList = localArrayList2;
        }
        return localArrayList;
    }

    public ArrayList<String> queryIssues(String paramString) {
        ArrayList<String> localArrayList1 = null;
        ArrayList<String> localArrayList2 = new ArrayList<String>();
        // Issues are grouped, so each appears once, and sorted in descending text order. The
        // counter below then skips the first 100.
        String sql = "select issue from mynums where lotterykey= ? group by issue order by issue DESC";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(paramString)});
        int i = 0;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Only issues beyond the newest 100 are collected
                if (++i > 100) {
                    try {
                        localArrayList2.add(cursor.getString(cursor.getColumnIndex("issue")));
                    } catch (Exception localException) {
                        localException.printStackTrace();
                    }
                }
            }
            cursor.close();
            localArrayList1 = localArrayList2;
        }
        return localArrayList1;
    }

    public void deleteIssue(String paramString1, String paramString2) {
        try {
            // The argument array is issue first, then lotterykey, in the order the placeholders
            // appear. Entries with islong 1 are kept.
            database.delete(getTableName(), " issue=? and lotterykey=? and islong != 1", new String[]{paramString2, paramString1});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the query from the table name, an optional raw WHERE clause (third argument) and an
     * optional raw limit (second argument). Both are added only when they are non-blank. A null
     * table name returns null.
     */
    public ArrayList<String> queryIssueList(String paramString1, String paramString2, String paramString3) {
        ArrayList<String> issues = null;
        if (paramString1 != null) {
            ArrayList<String> numbers = new ArrayList<String>();
            String sql = "SELECT issue FROM " + paramString1;
            if ((paramString3 != null) && (paramString3.trim().length() > 0)) {
                sql = sql + " WHERE " + paramString3;
            }
            if ((paramString2 != null) && (paramString2.trim().length() > 0)) {
                // The limit text goes into the SQL as given, so "10" or "20,10" (offset, count)
                // are both accepted by SQLite.
                sql = sql + " limit " + paramString2;
            }
            Cursor localCursor = this.database.rawQuery(sql, null);
            if (localCursor != null) {
                while (localCursor.moveToNext()) {
                    try {
                        numbers.add(localCursor.getString(localCursor.getColumnIndex("issue")));
                    } catch (Exception localException) {
                        localException.printStackTrace();
                    }
                }
                localCursor.close();
                issues = numbers;
            }
        }
        return issues;
    }

    /**
     * An empty or null key returns entries for every lottery. Rows are sorted by issue descending,
     * then newest _id first within an issue.
     */
    public ArrayList<Numbers> queryAllNumbers(String paramString) {
        ArrayList<Numbers> localArrayList1 = new ArrayList<Numbers>();
        String sql = "SELECT * FROM " + getTableName();
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(paramString)) {
            sql = sql + " WHERE lotterykey = ? ";
            selectionArgs = new String[]{paramString};
        }
        sql = sql + " ORDER BY " + "issue" + " DESC , " + "_id" + " DESC ";
        Cursor cursor = database.rawQuery(sql, selectionArgs);
        // A null cursor returns null. An empty table returns an empty list.
        if (cursor == null) {
            return null;
        }
        while (cursor.moveToNext()) {
            try {
                Numbers localNumbers = new Numbers();
                localNumbers.mId = cursor.getInt(cursor.getColumnIndex("_id"));
                localNumbers.mLotteryKey = cursor.getString(cursor.getColumnIndex("lotterykey"));
                localNumbers.mIssue = cursor.getString(cursor.getColumnIndex("issue"));
                localNumbers.mDate = cursor.getString(cursor.getColumnIndex("date"));
                localNumbers.mNumsType = cursor.getInt(cursor.getColumnIndex("numstype"));
                localNumbers.mNums = cursor.getString(cursor.getColumnIndex("nums"));
                localNumbers.mCreatetime = cursor.getString(cursor.getColumnIndex("createtime"));
                localNumbers.mTimes = cursor.getInt(cursor.getColumnIndex("times"));
                localNumbers.mHits = cursor.getString(cursor.getColumnIndex("hits"));
                localNumbers.mFilters = cursor.getString(cursor.getColumnIndex("filters"));
                localNumbers.mOther = cursor.getString(cursor.getColumnIndex("other"));
                localNumbers.mIsLong = cursor.getInt(cursor.getColumnIndex("islong"));
                localNumbers.mIsOPen = cursor.getInt(cursor.getColumnIndex("isopen"));
                localArrayList1.add(localNumbers);
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
        cursor.close();

        return localArrayList1;
    }

    /**
     * Sets numstype to 2 on every saved entry of type 1 whose nums contains "&". It uses its own
     * manager and closes that database both on the early exit and at the end.
     */
    public static void updateAmpersandNumsType(Context context) {
        MyNumsDbManager localMyNumsDbManager = new MyNumsDbManager(context);
        ArrayList<Numbers> localArrayList = localMyNumsDbManager.queryAllNumbers(null);
        if ((localArrayList == null) || (localArrayList.size() <= 0)) {
            localMyNumsDbManager.database.close();
            return;
        }
        Iterator<Numbers> localIterator = localArrayList.iterator();
        while (true) {
            if (localIterator.hasNext()) {
                Numbers numbers = localIterator.next();
                // numbers.mNums is read straight from the row. The match uses the same four
                // columns as the delete key, apart from islong.
                if ((numbers.mNums.contains("&")) && (numbers.mNumsType == 1)) {
                    ContentValues localContentValues = new ContentValues();
                    localContentValues.put("numstype", Integer.valueOf(2));
                    try {
                        localMyNumsDbManager.updateNumbers(getTableName(), localContentValues, " lotterykey=? and issue=? and createtime=? and nums=? ", new String[]{numbers.mLotteryKey, numbers.mIssue, numbers.mCreatetime, numbers.mNums});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                continue;
            }
            break;
        }
        localMyNumsDbManager.database.close();
    }

    /**
     * Builds a table that maps dates to issue strings, then imports each draw from the Draws
     * content provider as a SHUANGSEQIU entry for the issue matching its date. Draws whose time is
     * not in the table, or whose red or blue value is blank, are skipped.
     */
    public static void importShuangseqiu(Context paramContext) {
        HashMap localHashMap = new HashMap();
        // These are day counts per month, and the loop uses them to walk calendar dates from month
        // 2 to month 12.
        int arrayOfInt[] = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int j = 0;
        int k = 1;
        for (int n = 2; n <= arrayOfInt.length; n++) {
            for (int i1 = 1; i1 <= arrayOfInt[(n - 1)]; i1++) {
                // j counts the days walked from the first day of month 2, so mapping starts at
                // j=8, the ninth day. i3 cycles 2,3,...,7,1 starting there.
                if (j >= 8) {
                    int i3 = j % 7 + 1;
                    String str3 = "2014-" + LotteryUtil.formatTwoDigits(n) + "-" + LotteryUtil.formatTwoDigits(i1);
                    // The key is "2014-MM-DD" and the value is 2014012 + k as a decimal string.
                    // Worked example: j=8 maps 2014-02-09 to 2014013 and, since i3 is 2, raises k.
                    // j=9 maps 02-10 to 2014014. j=10 maps 02-11 to 2014014 again and raises k,
                    // because i3 is 4.
                    localHashMap.put(str3, 2014012 + k + "");
                    if ((i3 == 2) || (i3 == 4) || (i3 == 7))
                        k++;
                }
                j++;
            }
        }
        MyNumsDbManager localMyNumsDbManager = new MyNumsDbManager(paramContext);
        String[] arrayOfString = new String[]{"_id", "time", "red", "blue"};
        Cursor localCursor = paramContext.getContentResolver().query(DbContract.Draws.CONTENT_URI, arrayOfString, null, null, null);
        try {
            if ((localCursor != null) && (localCursor.moveToFirst())) {
                do {
                    try {
                        String str1 = localCursor.getString(localCursor.getColumnIndex("time"));
                        String str2 = localCursor.getString(localCursor.getColumnIndex("red"));
                        String str3 = localCursor.getString(localCursor.getColumnIndex("blue"));
                        if ((str2 != null) && (str3 != null) && (str2.trim().length() > 0) && (str3.trim().length() > 0)) {
                            String str4 = (String) localHashMap.get(str1);
                            if (!TextUtils.isEmpty(str4)) {
                                // Runs of spaces in red are collapsed to single spaces, the spaces
                                // become commas, and blue is appended after "+". For red "01  05
                                // 12" and blue "07", the result is "01,05,12+07".
                                String nums = str2.trim().replaceAll("          ", " ").replaceAll("       ", " ").replaceAll("      ", " ").replaceAll("     ", " ").replaceAll("    ", " ").replaceAll("   ", " ").replaceAll("  ", " ").trim().replaceAll(" ", ",") + "+" + str3.trim();
                                Numbers numbers = new Numbers(TrendUtil.getCodeByType(LotteryBase.LotteryType.SHUANGSEQIU), str4, 0, nums);
                                // insertNumbers skips entries that hasNumbers already finds, so
                                // running the import again adds no duplicates.
                                localMyNumsDbManager.insertNumbers(getTableName(), numbers);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                while (localCursor.moveToNext());

            }
        } finally {
            if (localCursor != null)
                localCursor.close();
            // The finally block closes the cursor and the manager's database even if the query
            // loop throws.
            localMyNumsDbManager.database.close();
        }
    }

}
