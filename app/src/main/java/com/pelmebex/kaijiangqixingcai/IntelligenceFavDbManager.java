/*
 * Reads and writes the intelligence_fav table as ChangtiaoRuleResult objects over one writable
 * connection opened in the constructor. Each instance must be closed with close() when done, and
 * the fragment creates a fresh one per operation. save and delete find their target row by
 * matching content columns through findFirstMatch, while update writes by _id. queryByLotteryKey
 * returns all rows of one lottery key, sorted for grouping by issue.
 */
package com.pelmebex.kaijiangqixingcai;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class IntelligenceFavDbManager {
    private IntelligenceFavDbHelper helper;
    /**
     * Opened once in the constructor and used by every method until close().
     */
    private SQLiteDatabase database;

    public IntelligenceFavDbManager(Context context) {
        this.helper = new IntelligenceFavDbHelper(context);
        // getWritableDatabase creates the file and table on first use through the helper's
        // onCreate.
        this.database = this.helper.getWritableDatabase();
    }

    /**
     * Returns an empty list when no row matches and null only if the cursor itself is null. Rows
     * come sorted by issue, then createTime, both descending; issue is a varchar column, so the
     * sort is text order, which matches numeric order only while issue strings have equal length.
     */
    public ArrayList<ChangtiaoRuleResult> queryByLotteryKey(String lotteryKey) {
        ArrayList<ChangtiaoRuleResult> result = null;

        // String.valueOf turns a null lotteryKey into the text "null", which is then used as the
        // bound value.
        Cursor cursor = this.database.rawQuery("select * from intelligence_fav where lotteryKey = ? order by issue desc, createTime desc", new String[] { String.valueOf(lotteryKey) });
        if (cursor != null) {
            result = new ArrayList<ChangtiaoRuleResult>();
            while(cursor.moveToNext()) {
                ChangtiaoRuleResult rule = new ChangtiaoRuleResult();

                // Columns are looked up by name, so the mapping does not depend on column order in
                // the table.
                rule.id = cursor.getInt(cursor.getColumnIndex("_id"));
                rule.lotteryKey = cursor.getString(cursor.getColumnIndex("lotteryKey"));
                rule.position = cursor.getString(cursor.getColumnIndex("position"));
                rule.regularity = cursor.getString(cursor.getColumnIndex("regularity"));
                rule.groupContains = cursor.getString(cursor.getColumnIndex("group_contains"));
                rule.times = cursor.getString(cursor.getColumnIndex("times"));
                rule.interval = cursor.getString(cursor.getColumnIndex("interval"));
                rule.hit = cursor.getString(cursor.getColumnIndex("hit"));
                rule.span = cursor.getString(cursor.getColumnIndex("span"));
                rule.numCount = cursor.getString(cursor.getColumnIndex("num_count"));
                rule.resultCount = cursor.getString(cursor.getColumnIndex("result_count"));
                rule.positionValue = cursor.getString(cursor.getColumnIndex("position_value"));
                rule.regularityValue = cursor.getString(cursor.getColumnIndex("regularity_value"));
                rule.favIndex = cursor.getInt(cursor.getColumnIndex("favIndex"));
                rule.info = cursor.getString(cursor.getColumnIndex("info"));
                rule.issue = cursor.getString(cursor.getColumnIndex("issue"));
                rule.open = cursor.getString(cursor.getColumnIndex("open"));
                rule.result = cursor.getString(cursor.getColumnIndex("result"));
                rule.path = cursor.getString(cursor.getColumnIndex("path"));
                rule.createTime = cursor.getLong(cursor.getColumnIndex("createTime"));

                result.add(rule);
            }
            cursor.close();
        }

        return result;
    }

    /** valuesList holds column name and value pairs; returns the last matching row or null. */
    public ChangtiaoRuleResult findFirstMatch(ArrayList valuesList) {
        String sqlQuery = "";
        ArrayList<String> args = new ArrayList<String>();
        // Pairs are read two at a time: even entries are column names concatenated into the SQL,
        // odd entries are values bound as arguments. Example: ["lotteryKey", "k", "regularity",
        // "tielv"] gives "select * from intelligence_fav where lotteryKey = ? and regularity = ?"
        // with args ["k", "tielv"]. The list must hold at least one pair and have even length.
        for (int i = 0; i < valuesList.size(); i += 2) {
            if (sqlQuery.length() == 0) {
                sqlQuery = "select * from intelligence_fav where";
            } else {
                if (!sqlQuery.equals("select * from intelligence_fav where")) {
                    sqlQuery = sqlQuery + " and";
                }
            }
            sqlQuery = sqlQuery + " " + valuesList.get(i) + " = ?";
            // String.valueOf turns a null value into the text "null"; an equality test against it
            // never matches a SQL NULL column, so such a pair matches only rows storing that text.
            args.add(String.valueOf(valuesList.get(i + 1)));
        }

        ChangtiaoRuleResult match = null;
        Cursor cursor = this.database.rawQuery(sqlQuery, args.toArray(new String[args.size()]));

        // No ORDER BY is given, so which row ends up last among several matches follows SQLite's
        // scan order.
        while(cursor.moveToNext()) {
            match = new ChangtiaoRuleResult();

            match.id = cursor.getInt(cursor.getColumnIndex("_id"));
            match.lotteryKey = cursor.getString(cursor.getColumnIndex("lotteryKey"));
            match.position = cursor.getString(cursor.getColumnIndex("position"));
            match.regularity = cursor.getString(cursor.getColumnIndex("regularity"));
            match.groupContains = cursor.getString(cursor.getColumnIndex("group_contains"));
            match.times = cursor.getString(cursor.getColumnIndex("times"));
            match.interval = cursor.getString(cursor.getColumnIndex("interval"));
            match.hit = cursor.getString(cursor.getColumnIndex("hit"));
            match.span = cursor.getString(cursor.getColumnIndex("span"));
            match.numCount = cursor.getString(cursor.getColumnIndex("num_count"));
            match.resultCount = cursor.getString(cursor.getColumnIndex("result_count"));
            match.positionValue = cursor.getString(cursor.getColumnIndex("position_value"));
            match.regularityValue = cursor.getString(cursor.getColumnIndex("regularity_value"));
            match.favIndex = cursor.getInt(cursor.getColumnIndex("favIndex"));
            match.info = cursor.getString(cursor.getColumnIndex("info"));
            match.issue = cursor.getString(cursor.getColumnIndex("issue"));
            match.open = cursor.getString(cursor.getColumnIndex("open"));
            match.result = cursor.getString(cursor.getColumnIndex("result"));
            match.path = cursor.getString(cursor.getColumnIndex("path"));
            match.createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
        }
        cursor.close();
        return match;
    }

    /**
     * Builds the identity key from content columns. position, hit and resultCount join the key
     * only when non-empty, so a rule with them blank matches rows whatever those columns hold.
     * position_value, regularity_value, favIndex, info, open, path and createTime are never part
     * of the key.
     */
    public void save(ChangtiaoRuleResult rule) {
        ArrayList valuesList = new ArrayList();
        valuesList.add("lotteryKey");
        valuesList.add(rule.lotteryKey);
        if ((rule.position != null) && (rule.position.length() > 0)) {
            valuesList.add("position");
            valuesList.add(rule.position);
        }
        valuesList.add("regularity");
        valuesList.add(rule.regularity);
        valuesList.add("group_contains");
        valuesList.add(rule.groupContains);
        valuesList.add("times");
        valuesList.add(rule.times);
        valuesList.add("interval");
        valuesList.add(rule.interval);
        if ((rule.hit != null) && (rule.hit.length() > 0)) {
            valuesList.add("hit");
            valuesList.add(rule.hit);
        }
        valuesList.add("span");
        valuesList.add(rule.span);
        valuesList.add("num_count");
        valuesList.add(rule.numCount);
        if ((rule.resultCount != null) && (rule.resultCount.length() > 0)) {
            valuesList.add("result_count");
            valuesList.add(rule.resultCount);
        }
        valuesList.add("issue");
        valuesList.add(rule.issue);
        valuesList.add("result");
        valuesList.add(rule.result);

        // A new row is inserted when nothing matches; _id is left out, so SQLite assigns it.
        if (findFirstMatch(valuesList) == null) {
            ContentValues values = new ContentValues();

            values.put("lotteryKey", rule.lotteryKey);
            values.put("position", rule.position);
            values.put("regularity", rule.regularity);
            values.put("group_contains", rule.groupContains);
            values.put("times", rule.times);
            values.put("interval", rule.interval);
            values.put("hit", rule.hit);
            values.put("span", rule.span);
            values.put("num_count", rule.numCount);
            values.put("result_count", rule.resultCount);
            values.put("position_value", rule.positionValue);
            values.put("regularity_value", rule.regularityValue);
            values.put("favIndex", rule.favIndex);
            values.put("info", rule.info);
            values.put("issue", rule.issue);
            values.put("open", rule.open);
            values.put("result", rule.result);
            values.put("path", rule.path);
            values.put("createTime", rule.createTime);

            this.database.insert("intelligence_fav", null, values);
        } else {
            // On a match the row is rewritten through update, which targets rule.id of the passed
            // rule rather than the id of the matched row, so the passed rule must carry that row's
            // _id for the write to land on it.
            update(rule);
        }
    }

    /**
     * Overwrites every column, nulls included, of the row whose _id equals rule.id; when no row
     * has that id nothing changes. loadResults uses this to store draw numbers.
     */
    public void update(ChangtiaoRuleResult rule) {
        ContentValues values = new ContentValues();

        // SQLite column names are case-insensitive, so "lotterykey" writes the lotteryKey column.
        values.put("lotterykey", rule.lotteryKey);
        values.put("position", rule.position);
        values.put("regularity", rule.regularity);
        values.put("group_contains", rule.groupContains);
        values.put("times", rule.times);
        values.put("interval", rule.interval);
        values.put("hit", rule.hit);
        values.put("span", rule.span);
        values.put("num_count", rule.numCount);
        values.put("result_count", rule.resultCount);
        values.put("position_value", rule.positionValue);
        values.put("regularity_value", rule.regularityValue);
        values.put("favIndex", rule.favIndex);
        values.put("info", rule.info);
        values.put("issue", rule.issue);
        values.put("open", rule.open);
        values.put("result", rule.result);
        values.put("path", rule.path);
        values.put("createTime", rule.createTime);

        String id = String.valueOf(rule.id);
        this.database.update("intelligence_fav", values, "_id=?",  new String[] { id });
    }

    /**
     * Uses the same identity key as save, so the passed rule's own id plays no part in finding the
     * row.
     */
    public void delete(ChangtiaoRuleResult rule) {
        ArrayList valuesList = new ArrayList();
        valuesList.add("lotteryKey");
        valuesList.add(rule.lotteryKey);
        if ((rule.position != null) && (rule.position.length() > 0)) {
            valuesList.add("position");
            valuesList.add(rule.position);
        }
        valuesList.add("regularity");
        valuesList.add(rule.regularity);
        valuesList.add("group_contains");
        valuesList.add(rule.groupContains);
        valuesList.add("times");
        valuesList.add(rule.times);
        valuesList.add("interval");
        valuesList.add(rule.interval);
        if ((rule.hit != null) && (rule.hit.length() > 0)) {
            valuesList.add("hit");
            valuesList.add(rule.hit);
        }
        valuesList.add("span");
        valuesList.add(rule.span);
        valuesList.add("num_count");
        valuesList.add(rule.numCount);
        if ((rule.resultCount != null) && (rule.resultCount.length() > 0)) {
            valuesList.add("result_count");
            valuesList.add(rule.resultCount);
        }
        valuesList.add("issue");
        valuesList.add(rule.issue);
        valuesList.add("result");
        valuesList.add(rule.result);
        // rule is reassigned to the stored match; at most one row is removed per call even if
        // several match, and nothing happens when none match.
        rule = findFirstMatch(valuesList);
        if (rule != null) {
            this.database.delete("intelligence_fav", "_id=?", new String[] { String.valueOf(rule.id) });
        }
    }

    /**
     * After close the manager's connection can no longer be used; callers open a new manager for
     * further work.
     */
    public void close() {
        this.database.close();
    }
}
