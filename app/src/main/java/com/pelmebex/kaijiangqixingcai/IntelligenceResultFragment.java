/*
 * Shows the results of one pattern search as a list and lets the user favorite rows. onCreateView
 * reads three arguments: "lottery_key", the raw "result" JSON and an "info" string, which
 * parseInfo turns into a map. parseResult turns the JSON's draws into LotteryResult objects and
 * each result row into a ResultGroup plus per-column GestureData, then attaches a ResultAdapter.
 * Tapping a row opens IntelligenceSketchFragment with the same arguments. Toggling a favorite
 * builds a ChangtiaoRuleResult, writes the JSON to a new export file and saves or deletes the rule
 * through IntelligenceFavDbManager. favoriteIndexes holds the positions favorited while this
 * fragment lives, and the sketch screen reports back through onFavoriteChanged.
 */
package com.pelmebex.kaijiangqixingcai;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.LotteryUtil;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.ApiPathMap;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.lotteryinfo.LotteryBase;
import com.pelmebex.core.util.apache.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntelligenceResultFragment extends FragmentBase implements View.OnClickListener, FavoriteRecorder {

    private View rootView;

    /**
     * Selects the draw parser from ApiPathMap.lotteryConfigs and decides which favorites tab
     * onClick opens.
     */
    public String lotteryKey = "";
    /**
     * Kept unparsed so the identical text can be handed to the sketch screen and written to the
     * export file.
     */
    private String resultJson;
    /**
     * Values can be null for keys that had no value in the "info" string.
     */
    private HashMap<String, String> infoMap;

    private RecyclerView recyclerView;
    private ResultAdapter adapter;

    /**
     * Stored in reverse of the JSON "draws" order, so the last element is the first draw the
     * server listed.
     */
    private ArrayList<LotteryResult> lotteryResults;
    private ArrayList<ArrayList<GestureData>> resultRows;

    /**
     * Indexed by adapter position, in step with resultRows: row i of the JSON yields entry i in
     * both lists.
     */
    private ArrayList<ResultGroup> resultItems = new ArrayList<>();
    /**
     * Positions are stored as decimal strings and compared after Integer.parseInt.
     */
    private ArrayList<String> favoriteIndexes = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.intelligence_result_fragment, container, false);
        lotteryKey = this.getArguments().getString("lottery_key");
        resultJson = this.getArguments().getString("result");
        // StringTokenizer cannot take a null string, so a missing "info" argument fails here,
        // outside the try below.
        infoMap = (HashMap<String, String>) parseInfo((String) getArguments().get("info"));
        // Must run before parseResult, which sets the adapter on the RecyclerView created here.
        initViews();
        // A parse failure is only logged, leaving the list without an adapter and the empty view
        // hidden.
        try {
            parseResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    private void initViews() {
        rootView.findViewById(R.id.fav).setOnClickListener(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        HashMap<String, Integer> config = new HashMap<>();
        config.put("bottom_decoration", LotteryUtil.dpToPxInt(getContext(), 10.f));
        recyclerView.addItemDecoration(new SpacingDecoration(config));
    }

    private void parseResult() throws JSONException {
        JSONObject object = new JSONObject(resultJson);
        // Any status other than 0 skips building the list entirely.
        if (object.getInt("status") == 0) {
            JSONObject json = object.getJSONObject("data");

            ArrayList<LotteryResult> items = new ArrayList<>();
            JSONArray draws = json.getJSONArray("draws");
            for(int i = 0, len = draws.length(); i < len; ++i) {
                items.add(ApiPathMap.lotteryConfigs.get(lotteryKey).parse(draws.getJSONObject(i)));
            }
            lotteryResults = items;
            // Reversing in place means lotteryResults and items are the same list.
            Collections.reverse(lotteryResults);

            ArrayList<ArrayList<GestureData>> rows = new ArrayList<>();
            JSONArray results = json.getJSONArray("result");
            for(int i = 0, len = results.length(); i < len; ++i) {
                JSONArray columns = results.getJSONArray(i);
                ArrayList<GestureData> gestures = new ArrayList<>();
                // A group gathers the hit numbers of every column in the row into one flat list.
                ResultGroup group = new ResultGroup();
                for (int j = 0; j < columns.length(); ++j) {
                    GestureData gestureData = new GestureData();
                    JSONObject column = columns.getJSONObject(j);
                    // hit_num
                    if (column.has("hit_num")) {
                        JSONArray hit_num = column.getJSONArray("hit_num");
                        // hit_num is a list of lists; each inner value goes to both the column's
                        // selectedIndexes and the row's numbers, so [[1,2],[3]] adds 1, 2, 3.
                        for (int m = 0; m < hit_num.length(); ++m) {
                            JSONArray floors = hit_num.getJSONArray(m);
                            for (int n = 0; n < floors.length(); ++n) {
                                Integer clickNum = floors.getInt(n);
                                gestureData.selectedIndexes.add(clickNum);
                                group.numbers.add(clickNum);
                            }
                        }
                    }
                    // hit (the last entry is skipped)
                    if (column.has("hit")) {
                        JSONArray hit = column.getJSONArray("hit");
                        // Each entry is [y, x]; the final entry is not read, so [[2,5],[3,6],[9]]
                        // yields the points (5,2) and (6,3).
                        for (int m = 0; m < hit.length() - 1; ++m) {
                            JSONArray point = hit.getJSONArray(m);
                            Point p = new Point();
                            p.y = point.getInt(0);
                            p.x = point.getInt(1);
                            gestureData.downPoints.add(p);
                        }
                    }
                    // groups (the last entry is skipped)
                    if (column.has("groups")) {
                        JSONArray hit = column.getJSONArray("groups");
                        // Same [y, x] layout and skipped final entry as "hit", but the points go
                        // to upPoints.
                        for (int m = 0; m < hit.length() - 1; ++m) {
                            JSONArray point = hit.getJSONArray(m);
                            Point p = new Point();
                            p.y = point.getInt(0);
                            p.x = point.getInt(1);
                            gestureData.upPoints.add(p);
                        }
                    }
                    gestures.add(gestureData);
                }
                // Every group gets the same four values from infoMap, whatever its row.
                group.positionValue = infoMap.get("position_value");
                group.type = infoMap.get("regularity");
                group.regularityValue = infoMap.get("regularity_value");
                group.repeatCount = infoMap.get("times");
                resultItems.add(group);
                rows.add(gestures);
            }
            resultRows = rows;

            adapter = new ResultAdapter(getActivity(), resultItems);
            adapter.setItemActionListener(new ResultAdapter.ItemActionListener() {
                @Override
                public void onItemClick(int position) {
                    openSketch(position);
                    EventLogger.logEventWithValues("ZHINENGGUI_RESULT",getActivity(),
                            new String[]{"type", "结果画规"});
                }

                @Override
                public void onFavoriteToggle(int position, boolean isFav) {
                    // The rule copies all search settings from infoMap, so a deleted favorite is
                    // described by the same fields as the saved one.
                    ChangtiaoRuleResult rule = new ChangtiaoRuleResult();
                    rule.lotteryKey = lotteryKey;
                    rule.position = infoMap.get("position");
                    rule.regularity = infoMap.get("regularity");
                    rule.groupContains = infoMap.get("group_contains");
                    rule.times = infoMap.get("times");
                    rule.interval = infoMap.get("interval");
                    rule.hit = infoMap.get("hit");
                    rule.span = infoMap.get("span");
                    rule.numCount = infoMap.get("num_count");
                    rule.resultCount = infoMap.get("result_count");
                    rule.positionValue = infoMap.get("position_value");
                    rule.regularityValue = infoMap.get("regularity_value");
                    rule.favIndex = position;
                    rule.info = getArguments().getString("info");
                    // The last element after the reversal; this throws if "draws" was empty.
                    rule.issue = lotteryResults.get(lotteryResults.size()-1).issue;
                    rule.remark = "";

                    ResultGroup item = resultItems.get(position);
                    // Joins the numbers with commas, for example [4,7,9] becomes "4,7,9"; an empty
                    // group gives "".
                    String s = "";
                    for (int i = 0; i < item.numbers.size(); ++i) {
                        if (s.length() == 0) {
                            s += String.valueOf(item.numbers.get(i));
                        } else {
                            s += "," + String.valueOf(item.numbers.get(i));
                        }
                    }
                    rule.result = s;
                    // A new empty file is created on each toggle, when removing a favorite as well
                    // as when adding one.
                    String path = createExportFile(getContext(), "wangcai");
                    // Only a non-null path longer than five characters is kept; otherwise
                    // rule.path keeps its default and no file is written.
                    if (path != null && path.length() > 5) {
                        rule.path = path;
                    }
                    if (rule.path != null) {
                        // Fills the file that createExportFile left empty with the full result
                        // JSON.
                        saveResultToFile(rule.path);
                    }
                    Date today = new Date();
                    today.getTime();
                    // Creation time in milliseconds since the epoch.
                    rule.createTime = today.getTime();

                    // isFav is the row's state before this tap, so true means the favorite is
                    // being removed.
                    if (isFav) { // 已收藏， 取消收藏
                        // 删除
                        for (int i = 0; i < favoriteIndexes.size(); ++i) {
                            // Only the first matching entry is removed.
                            if (Integer.parseInt(favoriteIndexes.get(i)) == position) {
                                favoriteIndexes.remove(i);
                                break;
                            }
                        }
                        // A database manager is opened per toggle and closed right after use.
                        IntelligenceFavDbManager dbManager = new IntelligenceFavDbManager(getContext());
                        dbManager.delete(rule);
                        dbManager.close();
                        CommonUtils.showToast("取消成功", getActivity());
                    } else {                 // 未收藏，去收藏
                        // 收藏
                        favoriteIndexes.add(String.valueOf(position));
                        IntelligenceFavDbManager dbManager = new IntelligenceFavDbManager(getContext());
                        dbManager.save(rule);
                        dbManager.close();
                        CommonUtils.showToast("收藏成功", getActivity());
                    }
                    EventLogger.logEventWithValues("ZHINENGGUI_RESULT",getActivity(),
                            new String[]{"type", "收藏按钮"});
                }
            });
            recyclerView.setAdapter(adapter);

            if (resultItems.size() == 0) {
                rootView.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
            }
        }
    }

    private void openSketch(int position) {
        // Set as a static reference before launching, so the sketch screen can call
        // onFavoriteChanged on this instance.
        IntelligenceSketchFragment.favoriteRecorder = this;
        Bundle extra = new Bundle();
        extra.putString("lottery_key", lotteryKey);
        extra.putString("result", resultJson);
        // infoMap is written back to a string, since the sketch screen expects "info" in the same
        // string form.
        extra.putString("info", IntelligenceChildFragment.mapToString(infoMap));
        extra.putInt("position", position);
        boolean hasFav = false;
        for (int i = 0; i < favoriteIndexes.size(); ++i) {
            if (Integer.parseInt(favoriteIndexes.get(i)) == position) {
                hasFav = true;
                break;
            }
        }
        // Tells the sketch screen whether this row is already in favoriteIndexes.
        extra.putBoolean("fav", hasFav);
        FragmentLauncher.launch(getContext(), IntelligenceSketchFragment.class, extra);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fav:
                // Opens the favorites screen on tab 0 for the QIXINGCAI lottery code and on tab 1
                // for any other key.
                if (lotteryKey.equals(TrendUtil.getCodeByType(LotteryBase.LotteryType.QIXINGCAI))) {
                    FragmentLauncher.launch(getActivity(), new FragmentSpec(IntelligenceFavFragment.class.getName()).put("showIndex", 0));
                } else {
                    FragmentLauncher.launch(getActivity(), new FragmentSpec(IntelligenceFavFragment.class.getName()).put("showIndex", 1));
                }
                EventLogger.logEventWithValues("ZHINENGGUI_RESULT",getActivity(),
                        new String[]{"type", "我的收藏"});
                break;
        }
    }

    @Override
    public void onFavoriteChanged(int position) {
        // Redraws the row the sketch screen reported as changed.
        adapter.refreshItem(position);
    }

    /**
     * 创建导出文件夹及其中的空文件
     *
     * @return 新建的 .txt 文件的路径，失败时为 null
     */
    public static String createExportFile(Context context, String floderName) {
        // The folder sits directly under the external storage root; mkdir creates only this one
        // level, and its result is not checked.
        File file = new File(Environment.getExternalStorageDirectory(), floderName);
        if (!file.exists()) {
            file.mkdir();
        }

        // Naming the file by the current time in milliseconds gives a new name on each call, such
        // as "<millis>.txt".
        String fileName = System.currentTimeMillis() + ".txt";
        File exportFile = new File(file, fileName);

        FileOutputStream fileOutputStream = null;
        try {
            // Opening the stream is what creates the empty file, or truncates one that exists;
            // nothing is written.
            fileOutputStream = new FileOutputStream(exportFile);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // Built from the folder's path, so it matches exportFile's location.
        String newFilePath = file + "/" + fileName;
        // Asks the media scanner to index the new file so other apps can see it.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + newFilePath)));
        return newFilePath;
    }

    private void saveResultToFile(String path) {
        File file = new File(path);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            // The JSON is encoded with the platform's default charset.
            fileOutputStream.write(resultJson.getBytes());
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the stream if write or flush threw before the close inside the try.
            IOUtils.closeQuietly(fileOutputStream);
        }
    }

    // Parses "key'value^key'value..." into a map; a key without a value maps to null.
    public static Map parseInfo(String info) {
        // Empty segments such as "^^" produce no token, and text after a second "'" is dropped, so
        // "a'b'c" maps a to "b".
        Map content = new HashMap();
        StringTokenizer columnToken = new StringTokenizer(info, "^");
        while (columnToken.hasMoreTokens()) {
            StringTokenizer flagToken = new StringTokenizer(columnToken.nextToken(), "'");
            content.put(flagToken.nextToken(), flagToken.hasMoreTokens() ? flagToken.nextToken(): null);
        }
        return content;
    }
}
