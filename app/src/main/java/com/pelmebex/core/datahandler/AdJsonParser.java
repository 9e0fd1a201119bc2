package com.pelmebex.core.datahandler;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelmebex.advertisement.self.AdItem;
import com.pelmebex.common.live.LivePosition;
import com.pelmebex.common.lotteryopen.LotteryGroup;
import com.pelmebex.common.lotteryopen.LotteryResultPage;
import com.pelmebex.common.lotteryopen.lotteryconfig.LotteryConfig;
import com.pelmebex.common.lotteryopen.lotteryconfig.RedBlueConfig;
import com.pelmebex.common.lotteryopen.lotteryconfig.RedOnlyConfig;
import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.model.AccountHistoryModel;
import com.pelmebex.common.model.CommentItem;
import com.pelmebex.common.model.CommentListInfo;
import com.pelmebex.common.model.ConfigBean;
import com.pelmebex.common.model.DrawDetail;
import com.pelmebex.common.model.GroupBean;
import com.pelmebex.common.model.NumberInfo;
import com.pelmebex.common.model.OrderDetail;
import com.pelmebex.common.model.WeekDrawInfo;
import com.pelmebex.common.model.WinWhere;
import com.pelmebex.common.trendv2.BallGroup;
import com.pelmebex.common.trendv2.BallStyle;
import com.pelmebex.common.trendv2.TrendBlockCell;
import com.pelmebex.common.trendv2.TrendColumn;
import com.pelmebex.common.trendv2.TrendColumn2;
import com.pelmebex.common.trendv2.TrendData;
import com.pelmebex.common.trendv2.TrendFeature;
import com.pelmebex.core.datahandler.config.LotteryPageConfig;
import com.pelmebex.core.domain.LotteryType2;
import com.pelmebex.rank.dom.RankEntry;

import com.pelmebex.rank.dom.RankInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the server's replies into the app's objects. Each reply is the envelope
 * {"status":0,"data":...}; the methods take the whole reply unless a caller hands over a part.
 */
public class AdJsonParser {

    // ---------------------------------------------------------------------------------------
    // ads: {"data":{"<ad type>":[ad item, ...], ...}}

    /** The ad config (v7/config/ad), by ad type ("splash", "pop_ads", "information_flow" ...). */
    public static HashMap<String, ArrayList<AdItem>> parseAdConfig(JSONObject json) {
        HashMap<String, ArrayList<AdItem>> map = new HashMap<String, ArrayList<AdItem>>();
        JSONObject data = json == null ? null : json.optJSONObject("data");
        if (data == null) {
            return map;
        }
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String type = keys.next();
            JSONArray array = data.optJSONArray(type);
            ArrayList<AdItem> items = new ArrayList<AdItem>();
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    items.add(parseAdItem(item));
                }
            }
            map.put(type, items);
        }
        return map;
    }

    /** The ads defined for the feeds (/v7/config/addefind), same form as the ad config. */
    public static HashMap<String, ArrayList<AdItem>> parseAds(JSONObject json) {
        return parseAdConfig(json);
    }

    /** One ad: {id, ad_type, type, title, description, text, url, image_url, icon_url, package_name, confirm_mode, download_style, open_mode, markets[], alert_time, duration, position}. */
    public static AdItem parseAdItem(JSONObject json) {
        AdItem item = new AdItem();
        item.id = json.optInt("id");
        item.adType = json.optInt("ad_type");
        item.type = json.optString("type", "");
        item.title = json.optString("title", "");
        item.description = json.optString("description", "");
        item.text = json.optString("text", "");
        item.url = json.optString("url", "");
        item.imageUrl = json.optString("image_url", "");
        item.iconUrl = json.optString("icon_url", "");
        item.closeImageUrl = json.optString("close_image_url", "");
        item.packageName = json.optString("package_name", "");
        item.confirmMode = json.optString("confirm_mode", "");
        item.downloadStyle = json.optString("download_style", "");
        item.openMode = json.optInt("open_mode");
        item.alertTime = json.optInt("alert_time");
        item.duration = json.optInt("duration");
        item.position = json.optInt("position", -1);
        JSONArray markets = json.optJSONArray("markets");
        if (markets != null) {
            item.markets = new ArrayList<String>();
            for (int i = 0; i < markets.length(); i++) {
                item.markets.add(markets.optString(i));
            }
        }
        return item;
    }

    // ---------------------------------------------------------------------------------------
    // lottery data

    /**
     * v6/lotterynums/config: {"data":[{key, name, kind ("red_only"|"red_blue"), red_count,
     * blue_count, date_pattern, group}]} gives the config of each lottery by key.
     */
    public static HashMap<String, LotteryConfig> parseLotteryConfigs(JSONObject json) {
        HashMap<String, LotteryConfig> map = new HashMap<String, LotteryConfig>();
        JSONArray array = json == null ? null : json.optJSONArray("data");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null || TextUtils.isEmpty(item.optString("key"))) {
                continue;
            }
            String key = item.optString("key");
            String name = item.optString("name");
            String datePattern = item.optString("date_pattern", "yyyy-MM-dd");
            String group = item.optString("group");
            LotteryConfig config;
            if ("red_blue".equals(item.optString("kind"))) {
                config = new RedBlueConfig(key, name, datePattern, group, item.optInt("red_count"),
                        item.optInt("blue_count"));
            } else {
                config = new RedOnlyConfig(key, name, datePattern, group);
            }
            map.put(key, config);
        }
        return map;
    }

    /** Each lottery's draw weekdays ("week_days", as "2,5,7") in the v6/lotterynums/config reply. */
    public static ArrayList<WeekDrawInfo> parseWeekDrawInfos(JSONObject json) {
        ArrayList<WeekDrawInfo> infos = new ArrayList<WeekDrawInfo>();
        JSONArray array = json == null ? null : json.optJSONArray("data");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null || TextUtils.isEmpty(item.optString("week_days"))) {
                continue;
            }
            WeekDrawInfo info = new WeekDrawInfo();
            info.setLotteryKey(item.optString("key"));
            WeekDrawInfo.Entry entry = new WeekDrawInfo.Entry();
            entry.setWeekDays(item.optString("week_days"));
            info.getEntries().add(entry);
            infos.add(info);
        }
        return infos;
    }

    /** The lottery hall's page config that comes with v6/lotterynums/config ("page_config"), or null. */
    public static LotteryPageConfig parseLotteryPageConfig(JSONObject json) {
        JSONObject page = json == null ? null : json.optJSONObject("page_config");
        if (page == null) {
            return null;
        }
        LotteryPageConfig config = new LotteryPageConfig();
        config.setTitle(page.optString("title", ""));
        config.setDescription(page.optString("description", ""));
        config.setImage(page.optString("image", ""));
        config.setUrl(page.optString("url", ""));
        config.setEnabled(page.optBoolean("enabled", false));
        config.setPosition(page.optInt("position", -1));
        config.setType(page.optString("type", "default"));
        ArrayList<String> show = new ArrayList<String>();
        JSONArray array = page.optJSONArray("show");
        for (int i = 0; array != null && i < array.length(); i++) {
            show.add(array.optString(i));
        }
        config.setShow(show);
        return config;
    }

    /**
     * v6/lotterynums/latest/all: {"data":{"quanguo":[{title, results:[draw]}], "difang":[...],
     * ...}}. Draws of keys without a config are left out.
     */
    public static HashMap<String, ArrayList<LotteryGroup>> parseLatestAll(JSONObject json,
                                                                        HashMap<String, LotteryConfig> configs) throws JSONException {
        JSONObject data = json == null ? null : json.optJSONObject("data");
        if (data == null || configs == null) {
            return null;
        }
        HashMap<String, ArrayList<LotteryGroup>> map = new HashMap<String, ArrayList<LotteryGroup>>();
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String name = keys.next();
            JSONArray panels = data.optJSONArray(name);
            ArrayList<LotteryGroup> groups = new ArrayList<LotteryGroup>();
            for (int i = 0; panels != null && i < panels.length(); i++) {
                JSONObject panel = panels.getJSONObject(i);
                LotteryGroup group = new LotteryGroup();
                group.title = panel.optString("title");
                group.results = parseDraws(panel.optJSONArray("results"), configs, null);
                groups.add(group);
            }
            map.put(name, groups);
        }
        return map;
    }

    /** Draws of one lottery (config) or of several (configs, by each draw's "key"), read with parseOpen. */
    static ArrayList<LotteryResult> parseDraws(JSONArray array, HashMap<String, LotteryConfig> configs,
                                               LotteryConfig config) throws JSONException {
        ArrayList<LotteryResult> list = new ArrayList<LotteryResult>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            LotteryConfig cfg = config != null ? config : configs.get(item.optString("key"));
            if (cfg != null) {
                list.add(cfg.parseOpen(item, null));
            }
        }
        return list;
    }

    /**
     * One page of v6/lotterynums/list/<key>/<cursor>: {"data":[draw, newest first], "cursor":n};
     * n is the issue of the page's oldest draw when older ones exist, else 0 (no more pages).
     */
    public static LotteryResultPage parseLotteryList(JSONObject json, LotteryConfig config) throws JSONException {
        LotteryResultPage page = new LotteryResultPage();
        page.results = parseDraws(json.optJSONArray("data"), null, config);
        page.nextPage = json.optInt("cursor", 0);
        return page;
    }

    /** The same page as parseLotteryList, for getLotteryNumsList. */
    public static LotteryResultPage parseLotteryNumsList(JSONObject json, LotteryConfig config) throws JSONException {
        LotteryResultPage history = new LotteryResultPage();
        history.results = parseDraws(json.optJSONArray("data"), null, config);
        history.nextPage = json.optInt("cursor", 0);
        return history;
    }

    /** v6/lotterynums/recentlist: {"data":[draw, newest first]}. */
    public static ArrayList<LotteryResult> parseRecentList(JSONObject json, LotteryConfig config) throws JSONException {
        return parseDraws(json.optJSONArray("data"), null, config);
    }

    /** v6/lottery/nextissue: {"data":{key, issue, date, open_time}} gives the issue. */
    public static String parseNextIssue(JSONObject json) {
        JSONObject data = json == null ? null : json.optJSONObject("data");
        return data == null ? null : data.optString("issue", null);
    }

    /**
     * v6/lottery/miss: {"data":{"groups":[{name, labels, details:[{name, nums:[misses]}]}]}}, one
     * group per zone (红球/蓝球, 基码/特码, or 第N位).
     */
    public static GroupBean parseMiss(JSONObject json) {
        JSONObject data = json == null ? null : json.optJSONObject("data");
        if (data == null) {
            return null;
        }
        return new Gson().fromJson(data.toString(), GroupBean.class);
    }

    /** v6/lottery/trend: {"data":[{title, group}]}, the trend charts of a lottery. */
    public static ArrayList<TrendFeature> parseTrendList(JSONObject json) {
        JSONArray array = json == null ? null : json.optJSONArray("data");
        if (array == null) {
            return null;
        }
        ArrayList<TrendFeature> list = new ArrayList<TrendFeature>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                list.add(new TrendFeature(item.optString("title"), item.optString("group")));
            }
        }
        return list;
    }

    /**
     * v6/lottery/trendgroup: {"data":{"columns":[{type ("text"|"ball"), name, labels,
     * primary_color, secondary_color, text_color, background_color, rows:[[[text, flag], ...]]}]}}.
     * Each row of a column (one draw) becomes one BallGroup; the cells of ball columns report
     * their label index to the listener.
     */
    public static TrendData parseTrendGroup(JSONObject json, TrendBlockCell.OnSelectListener listener) {
        JSONObject data = json == null ? null : json.optJSONObject("data");
        JSONArray columns = data == null ? null : data.optJSONArray("columns");
        if (columns == null) {
            return null;
        }
        TrendData trend = new TrendData();
        for (int i = 0; i < columns.length(); i++) {
            JSONObject col = columns.optJSONObject(i);
            if (col == null) {
                continue;
            }
            boolean ball = "ball".equals(col.optString("type"));
            JSONArray labelArray = col.optJSONArray("labels");
            String[] labels = new String[labelArray == null ? 0 : labelArray.length()];
            for (int j = 0; j < labels.length; j++) {
                labels[j] = labelArray.optString(j);
            }
            BallStyle style = new BallStyle(col.optString("primary_color"), col.optString("text_color"),
                    col.optString("secondary_color"), col.optString("background_color"), ball);
            TrendColumn column = new TrendColumn();
            JSONArray rows = col.optJSONArray("rows");
            for (int r = 0; rows != null && r < rows.length(); r++) {
                JSONArray row = rows.optJSONArray(r);
                BallGroup group = new BallGroup();
                for (int c = 0; row != null && c < row.length(); c++) {
                    JSONArray cell = row.optJSONArray(c);
                    String text = cell == null ? "" : cell.optString(0);
                    String flag = cell == null ? "" : cell.optString(1);
                    group.addCell(ball ? TrendBlockCell.create(text, flag, new BallStyle(style), listener, c)
                            : TrendBlockCell.create(text, flag, new BallStyle(style)));
                }
                group.setShowing(true);
                group.setClickable(false);
                column.addCell(group);
            }
            TrendColumn2 column2 = new TrendColumn2();
            column2.type = ball ? TrendColumn2.TYPE_BALL : "text";
            column2.setHeader(new TrendColumn2.Header(col.optString("name"), labels));
            column2.setColumn(column);
            trend.addColumn(column2);
            if (ball) {
                trend.numsBar = true;
            }
        }
        return trend;
    }

    // ---------------------------------------------------------------------------------------
    // replies read straight into the app's model classes: their JSON keys are the models' field
    // names (camelCase), e.g. {"data":[{"id":"12","content":"..."}]} for CommentItem

    private static final Gson gson = new Gson();

    static <T> T read(JSONObject json, Class<T> type) {
        return json == null ? null : gson.fromJson(json.toString(), type);
    }

    static <T> ArrayList<T> readList(JSONArray array, Class<T> type) {
        ArrayList<T> list = new ArrayList<T>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                list.add(read(item, type));
            }
        }
        return list;
    }

    static JSONObject data(JSONObject json) {
        return json == null ? null : json.optJSONObject("data");
    }

    static JSONArray dataArray(JSONObject json) {
        return json == null ? null : json.optJSONArray("data");
    }

    /** v7/provinces/lotteryinfo for 福彩3D: {"data":[WinWhere]}, where the prizes were won. */
    public static ArrayList<WinWhere> parseWinners(JSONObject json) {
        return readList(dataArray(json), WinWhere.class);
    }

    /** v7/provinces/lotteryinfo: {"data":[WinWhere]}, where the prizes of an issue were won. */
    public static ArrayList<WinWhere> parseWinWheres(JSONObject json, String lotteryKey, ArrayList<?> winWhereList) throws JSONException {
        return readList(dataArray(json), WinWhere.class);
    }

    /** The comments of a post, an array of CommentItem. */
    public static ArrayList<CommentItem> parseCommentArray(JSONArray array) {
        return readList(array, CommentItem.class);
    }

    /**
     * v6/social/commentlist: {"data":[CommentItem], "info":CommentListInfo}, the comments; a
     * v6/social/message reply also carries the post ("message"), which comes first.
     */
    public static ArrayList parseComments(JSONObject json) {
        ArrayList list = new ArrayList();
        JSONObject message = json == null ? null : json.optJSONObject("message");
        if (message != null) {
            list.add(com.pelmebex.common.live.LiveMsg.fromJson(message));
        }
        list.addAll(parseCommentArray(dataArray(json)));
        return list;
    }

    /** v6/social/commentlist: {"data":[CommentItem], "info":CommentListInfo}, the list's info. */
    public static CommentListInfo parseCommentInfo(JSONObject json) {
        return read(json == null ? null : json.optJSONObject("info"), CommentListInfo.class);
    }

    /** The message centre's list (v6/usermq/...): {"data":[OrderDetail]}. */
    public static ArrayList<OrderDetail> parseMessages(JSONObject json) {
        return readList(dataArray(json), OrderDetail.class);
    }

    /** A post's "position" object. */
    public static LivePosition parsePosition(JSONObject json) {
        return read(json, LivePosition.class);
    }

    /** v6/user/accounthistory: {"data":[AccountHistoryModel]}. */
    public static ArrayList<AccountHistoryModel> parseAccountHistory(JSONObject json) {
        return readList(dataArray(json), AccountHistoryModel.class);
    }

    /** v6/user/attendstatus: {"data":DrawDetail}, this month's sign-ins and their rewards. */
    public static DrawDetail parseAttendStatus(JSONObject json) {
        return read(data(json), DrawDetail.class);
    }

    /** v6/user/newattend: {"data":ConfigBean}, the result of signing in today. */
    public static ConfigBean parseNewAttend(JSONObject json) {
        return read(data(json), ConfigBean.class);
    }

    /** v2|v3/rank/rank/<order>: {"data":[RankEntry]}, one page of the ranking. */
    public static ArrayList<RankEntry> parseRankList(JSONObject json) {
        return readList(dataArray(json), RankEntry.class);
    }

    /** v5/toplist/buylist: {"data":[RankEntry]}, the buyers' ranking. */
    public static ArrayList<RankEntry> parseBuyList(JSONObject json) {
        return readList(dataArray(json), RankEntry.class);
    }

    /** v5/toplist/salelist: {"data":[RankEntry]}, the sellers' ranking. */
    public static ArrayList<RankEntry> parseSaleList(JSONObject json) {
        return readList(dataArray(json), RankEntry.class);
    }

    /** v4/reward/list: {"data":[NumberInfo]}, the rewards a master got. */
    public static ArrayList<NumberInfo> parseRewardList(JSONObject json) {
        return readList(dataArray(json), NumberInfo.class);
    }

    /** v6/rank/achievement: {"data":[LotteryType2]}, a master's achievements by play type. */
    public static ArrayList<LotteryType2> parseAchievement(JSONObject json) {
        return readList(dataArray(json), LotteryType2.class);
    }

    /** v5/userinfo/userdesc: {"data":{"description":"..."}}, the user's signature. */
    public static String parseUserDesc(JSONObject json) {
        JSONObject data = data(json);
        return data == null ? "" : data.optString("description", "");
    }

    // Replies that no screen reads yet: their "data" is handed on as it came.

    /** v2/rank/landing: a group per rank category {predict_id, predict_name, ...}; each category goes into rankInfos. */
    public static Object parseRankLanding(JSONObject json, HashMap<String, RankInfo> rankInfos) {
        JSONArray groups = json.optJSONArray("data");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONObject g = groups.optJSONObject(i);
            String code = g.optString("predict_id");
            rankInfos.put(code, new RankInfo(code, g.optString("predict_name")));
        }
        return json.opt("data");
    }

    public static Object parseMyPredictions(JSONObject json) {
        return json.opt("data");
    }

    public static Object parsePredictionDetail(JSONObject json, String code) {
        return json.opt("data");
    }

    public static Object parseRecentPredictions(JSONObject json) {
        return json.opt("data");
    }

    public static Object parseRecentResults(JSONObject json) {
        return json.opt("data");
    }

    /** Gets the "data" object itself. */
    public static Object parsePredictionData(JSONObject data, String code) {
        return data;
    }

    public static Object parseMasterInfo(JSONObject json) {
        return json.opt("data");
    }

    public static Object parseIssuePrediction(JSONObject json, HashMap<String, RankInfo> rankInfos) {
        return json.opt("data");
    }

    public static Object parseShrinkFilter(JSONObject json) {
        return json.opt("data");
    }
}
