/*
 * Wraps the app's HTTP endpoints as one method per call: each public method builds a fresh
 * RequestSpec with a request code, a URL from ApiUrlBuilder (or from OnlineConfigManager,
 * AppConfig or the map service), query parameters or a POST body, the caller's ResultCallback and
 * sometimes a ResponseParser, then passes it to the inherited execute, or executeAlternate for map
 * lookups. Parsers turn the JSON reply into models through AdJsonParser or a LotteryConfig, and
 * several write the raw reply to FileCache, keyed by the request URL or by a key the caller gives.
 * Some parsers also replace shared static state in ApiPathMap, AdOnlineSettings and PrefsManager.
 * Parsers that look up ApiPathMap.lotteryConfigs depend on getLotteryConfig having stored that map
 * beforehand. A few methods return a signed URL string or an RxJava Observable instead of
 * dispatching a spec.
 */
package com.pelmebex.core.datahandler;

import android.text.TextUtils;

import com.android.volley.Request;
import com.pelmebex.advertisement.AdHelper;
import com.pelmebex.advertisement.AdOnlineSettings;
import com.pelmebex.advertisement.self.AdItem;
import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.common.cache.FileCache;
import com.pelmebex.common.link.PreloadManager;
import com.pelmebex.common.lotteryopen.LotteryGroup;
import com.pelmebex.common.lotteryopen.LotteryResultPage;
import com.pelmebex.common.lotteryopen.lotteryconfig.LotteryConfig;
import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.trendv2.TrendBlockCell;
import com.pelmebex.common.trendv2.TrendData;
import com.pelmebex.common.trendv2.TrendFeature;
import com.pelmebex.common.util.ResourceUtil;
import com.pelmebex.core.R;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.ApiPathMap;
import com.pelmebex.core.util.CacheUtils;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.FileUtils;
import com.pelmebex.core.util.Logger;
import com.pelmebex.core.util.PrefsManager;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.doubleball.HttpStringObservable;
import com.pelmebex.push.PushManager;
import com.pelmebex.rank.dom.RankInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Methods here only fill a RequestSpec and hand it to execute or executeAlternate, which this
 * class does not define, so it takes them from RequestDispatcher; a new endpoint follows the same
 * fill-then-execute pattern.
 */
public class MangoApi extends RequestDispatcher {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and all callers share
     * this one object; the class holds no other fields, and each call builds its own RequestSpec.
     */
    private static final MangoApi instance = new MangoApi();

    public static MangoApi getInstance() {
        return instance;
    }

    /**
     * Asks for the landing data of one lottery; lottery_key is the only parameter, and no request
     * method is set, so the spec keeps whatever default RequestSpec carries.
     */
    public void getRankLanding(int reqCode, ResultCallback listener,
                               String lotteryKey, final HashMap<String, RankInfo> rankInfos) {
        // When no rank infos map is given, nothing is requested and the listener is never called.
        // Callers waiting on reqCode must not rely on a reply. The reply fills the map.
        if (rankInfos == null) {
            return;
        }
        String url = ApiUrlBuilder.getInstance().s0Url("v2/rank/landing");
        // A new spec per call keeps concurrent requests from sharing mutable fields.
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;

        spec.parameters = CommonUtils.mapOf("lottery_key", lotteryKey);

        spec.responseListener = listener;
        // The anonymous parser captures the caller's rankInfos map and passes that same object to
        // AdJsonParser.parseRankLanding, so the map is only touched when the reply is parsed,
        // after this method has already returned.
        spec.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object response) throws JSONException {
                return AdJsonParser.parseRankLanding((JSONObject) response, rankInfos);
            }
        };
        execute(spec);
    }

    /**
     * Posts a prediction to the v2 publish endpoint. spec.user is the current user at call time
     * and urlEncryptionMethod is 1; every call in this class that sets spec.user also sets that
     * value to 1. No parser is set, so no model object is built here.
     */
    public void publishPrediction(int reqCode, ResultCallback listener, String lotteryKey,
                                  String prediction) {
        final String url = ApiUrlBuilder.getInstance().s0Url("v2/master/publish");
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.requestMethod = Request.Method.POST;
        spec.responseListener = listener;
        spec.user = User.getCurrent();
        spec.urlEncryptionMethod = 1;
        // The prediction text is the raw body, encoded with String.getBytes and the platform
        // default charset. lottery_key travels separately in parameters. requestMethod POST is set on
        // every call in this class that supplies a postBody.
        spec.postBody = prediction.getBytes();
        spec.parameters = CommonUtils.mapOf("lottery_key", lotteryKey);
        execute(spec);
    }

    /**
     * Same as publishPrediction except for the v3 path, so a change to how the body or parameters
     * are built has to be made in both methods.
     */
    public void publishPredictionV3(int reqCode, ResultCallback listener, String lotteryKey,
                                    String prediction) {
        final String url = ApiUrlBuilder.getInstance().s0Url("v3/master/publish");
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.requestMethod = Request.Method.POST;
        spec.responseListener = listener;
        spec.user = User.getCurrent();
        spec.urlEncryptionMethod = 1;
        spec.postBody = prediction.getBytes();
        spec.parameters = CommonUtils.mapOf("lottery_key", lotteryKey);
        execute(spec);
    }

    public void getMyPredictions(int reqCode, ResultCallback listener, String lotteryKey,
                                 int startIssue, int countIssue) {
        String url = ApiUrlBuilder.getInstance().s0Url("v2/master/myprediction");
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.responseListener = listener;
        spec.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object response) throws JSONException {
                return AdJsonParser.parseMyPredictions((JSONObject) response);
            }
        };
        spec.user = User.getCurrent();
        spec.urlEncryptionMethod = 1;
        // startIssue and countIssue are sent as decimal strings under start and count; for example
        // startIssue 0 and countIssue 20 give start=0 and count=20.
        spec.parameters = CommonUtils.mapOf("lottery_key", lotteryKey, "start",
                String.valueOf(startIssue), "count", String.valueOf(countIssue));
        execute(spec);
    }

    /**
     * Unlike most rank reads, this one is signed with the current user and its parser needs the
     * lottery's config code.
     */
    public void getPredictionDetail(int reqCode, ResultCallback listener, String masterId,
                                    final String lotteryKey, String issue, boolean isSelf) {
        String url = ApiUrlBuilder.getInstance().s0Url("v3/rank/predictiondetail");
        HashMap<String, String> map = CommonUtils.mapOf("lottery_key", lotteryKey, "master_id",
                masterId);
        // An empty or null issue is left out, so only lottery_key and master_id are sent.
        if (!TextUtils.isEmpty(issue))
            map.put("issue", issue);
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.responseListener = listener;
        spec.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object response) throws JSONException {
                // The config code is looked up when the response is parsed, not when the request
                // is made. lotteryKey must therefore still be present in
                // ApiPathMap.lotteryConfigs when the response arrives.
                return AdJsonParser.parsePredictionDetail((JSONObject) response,
                        ApiPathMap.lotteryConfigs.get(lotteryKey).code);

            }
        };
        spec.parameters = map;
        spec.user = User.getCurrent();
        spec.urlEncryptionMethod = 1;
        execute(spec);
    }

    public void getRecentPredictions(int reqCode, ResultCallback listener, int issueFrom,
                                     String lotteryKey, String masterId, int issueCount, String category,
                                     final HashMap<String, RankInfo> rankInfos) {
        String url = ApiUrlBuilder.getInstance().s0Url("v2/rank/recentprediction");
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.responseListener = listener;
        spec.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object response) throws JSONException {
                return AdJsonParser.parseRecentPredictions((JSONObject) response);
            }
        };
        // issueFrom travels as max_id; for example issueFrom 150 is sent as max_id=150 next to
        // issue_count.
        spec.parameters = CommonUtils.mapOf("max_id", Integer.toString(issueFrom), "master_id",
                masterId, "category", category, "lottery_key", lotteryKey,
                "issue_count", String.valueOf(issueCount));
        execute(spec);
    }

    public void getRecentResults(int reqCode, ResultCallback listener,
                                 final String lotteryKey, String masterId, int issueCount, String category) {
        String url = ApiUrlBuilder.getInstance().s0Url("v2/rank/recentresult");
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        // This endpoint takes the category under selected_category, whereas getRecentPredictions
        // and getPredictionData send it under category.
        spec.parameters = CommonUtils.mapOf("master_id", masterId, "selected_category", category,
                "lottery_key", lotteryKey, "issue_count", String.valueOf(issueCount));
        spec.responseListener = listener;
        spec.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object response) throws JSONException {
                return AdJsonParser.parseRecentResults((JSONObject) response);
            }
        };
        execute(spec);
    }

    /**
     * lotteryKey is not sent to the server; it is used only inside the parser to pick the config
     * code, so the key has to be present in ApiPathMap.lotteryConfigs when the reply arrives.
     */
    public void getPredictionData(int reqCode, ResultCallback listener,
                                  final String lotteryKey, String masterId, String issue, String category) {
        String url = ApiUrlBuilder.getInstance().s0Url("v2/rank/predictiondata");
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.parameters = CommonUtils.mapOf("master_id", masterId, "category", category, "issue",
                issue);
        spec.responseListener = listener;
        spec.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object response) {
                // optJSONObject gives null when data is absent or not an object, and that null
                // goes straight to parsePredictionData.
                JSONObject body = ((JSONObject) response).optJSONObject("data");
                return AdJsonParser.parsePredictionData(body,
                        ApiPathMap.lotteryConfigs.get(lotteryKey).code);
            }
        };
        execute(spec);
    }

    public void getRankList(int reqCode, ResultCallback listener,
                            String lotteryKey, String categoryCode, String masterType, String sortField,
                            int startIndex, int countPerPage, boolean hasPredicted) {
        // Default parameters include master_type. categoryCode is not sent as a parameter:
        // it goes to s0Url as a second argument.
        HashMap<String, String> parameters = CommonUtils.mapOf("start",
                Integer.toString(startIndex), "count", Integer.toString(countPerPage),
                "master_type", masterType, "order_by", sortField);

        // An empty or null masterType rebuilds the map without master_type, so no empty value is
        // sent for it; has_predicted is added afterwards so it reaches whichever map was kept.
        if (TextUtils.isEmpty(masterType)) {
            parameters = CommonUtils.mapOf("start", Integer.toString(startIndex), "count",
                    Integer.toString(countPerPage), "order_by", sortField);
        }

        if (hasPredicted) {
            parameters.put("has_predicted", "1");
        }

        // Three lottery keys stay on the v2 path and every other key, null included, uses v3; for
        // example "fucai3d" gives v2/rank/rank while an unlisted key gives v3/rank/rank.
        String apiPath = "shuangseqiu".equals(lotteryKey) || "daletou".equals(lotteryKey) ||
                "fucai3d".equals(lotteryKey) ? "v2/rank/rank" : "v3/rank/rank";
        String url = ApiUrlBuilder.getInstance().s0Url(apiPath, categoryCode);

        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.parameters = parameters;
        spec.url = url;
        spec.responseListener = listener;
        spec.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object response) throws JSONException {
                return AdJsonParser.parseRankList((JSONObject) response);
            }
        };
        execute(spec);
    }

    /**
     * 获取购买排行榜，销售排行榜
     *
     * @param type buylist == 1, salelist == 0
     */
    public void getTopList(int reqCode, ResultCallback listener, final int type) {
        // url starts empty and is set only for type 1 or 0; any other type reaches execute with an
        // empty URL.
        String url = "";
        if (type == 1) {
            url = ApiUrlBuilder.getInstance().s0Url("v5/toplist/buylist");
        } else if (type == 0) {
            url = ApiUrlBuilder.getInstance().s0Url("v5/toplist/salelist");
        }
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.responseListener = listener;
        spec.responseParser = new ResponseParser() {

            @Override
            public Object parse(Object response) throws JSONException {
                // The parser re-checks the captured type so each list goes to its own AdJsonParser
                // method; for any other type the response object is returned unchanged.
                if (type == 1)
                    return AdJsonParser.parseBuyList((JSONObject) response);
                if (type == 0)
                    return AdJsonParser.parseSaleList((JSONObject) response);
                return response;
            }
        };
        execute(spec);
    }

    /**
     * Fetches the current user's description, signed with the current user, and
     * AdJsonParser.parseUserDesc builds the result.
     */
    public void getUserDesc(int reqCode, ResultCallback listener) {
        String url = ApiUrlBuilder.getInstance().s0Url("v5/userinfo/userdesc");
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.responseListener = listener;
        spec.user = User.getCurrent();
        spec.urlEncryptionMethod = 1;
        spec.responseParser = new ResponseParser() {

            @Override
            public Object parse(Object response) throws JSONException {
                return AdJsonParser.parseUserDesc((JSONObject) response);
            }
        };
        execute(spec);
    }

    /**
     * The master's id is sent under the plain key id, not master_id as in the other rank calls.
     */
    public void getMasterInfo(int reqCode, ResultCallback listener, String masterId) {
        HashMap<String, String> parameters = CommonUtils.mapOf("id", masterId);
        String url = ApiUrlBuilder.getInstance().s0Url("v2/rank/masterinfo");
        RequestSpec spec = new RequestSpec();
        spec.parameters = parameters;
        spec.requestCode = reqCode;
        spec.url = url;
        spec.responseListener = listener;
        spec.responseParser = new ResponseParser() {

            @Override
            public Object parse(Object response) throws JSONException {
                return AdJsonParser.parseMasterInfo((JSONObject) response);
            }
        };
        execute(spec);
    }

    /**
     * rankInfos is captured by the parser and handed to AdJsonParser.parseIssuePrediction with the
     * reply, as in getRankLanding, but here a null map is passed through to the parser instead of
     * stopping the call.
     */
    public void getIssuePrediction(int reqCode, ResultCallback listener,
                                   final HashMap<String, RankInfo> rankInfos, String lotteryKey, String masterId,
                                   String issue) {
        String url = ApiUrlBuilder.getInstance().s0Url("v2/rank/issueprediction");
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.responseListener = listener;
        spec.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object response) throws JSONException {
                return AdJsonParser.parseIssuePrediction((JSONObject) response, rankInfos);
            }
        };
        spec.parameters = CommonUtils.mapOf("issue", issue, "lottery_key", lotteryKey, "master_id",
                masterId);
        spec.user = User.getCurrent();
        spec.urlEncryptionMethod = 1;
        execute(spec);
    }

    /**
     * A POST whose fields travel in parameters with no body; no parser is set, so nothing is
     * parsed here.
     */
    public void addPredictionView(int reqCode, ResultCallback listener, String masterId,
                                  String category) {
        String url = ApiUrlBuilder.getInstance().s0Url("v2/rank/views");
        RequestSpec spec = new RequestSpec();
        spec.requestMethod = Request.Method.POST;
        spec.requestCode = reqCode;
        spec.parameters = CommonUtils.mapOf("master_id", masterId,
                "category", category);
        spec.url = url;
        spec.responseListener = listener;
        execute(spec);
    }

    public void getAllLatestLotteryNums(int reqCode, ResultCallback listener,
                                        final HashMap<String, LotteryConfig> lotteryConfigs) {
        // apiHostUrl is called with false for the lottery number reads in this class; what that
        // flag selects is decided by ApiUrlBuilder.
        final String url = ApiUrlBuilder.getInstance().apiHostUrl(false, "v6/lotterynums/latest/all");
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.responseListener = listener;
        spec.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object response) throws JSONException {
                return parseAll(response);
            }

            public HashMap<String, ArrayList<LotteryGroup>> parseAll(Object response) throws
                    JSONException {
                HashMap<String, ArrayList<LotteryGroup>> lotteryGroups = AdJsonParser.parseLatestAll(
                        (JSONObject) response, lotteryConfigs);
                // The raw reply is cached under the request URL only when parsing produced a map,
                // so a failed parse does not overwrite an earlier good copy.
                if (lotteryGroups != null) {
                    FileCache.writeCache(response.toString(), url);
                }
                // ApiPathMap.lotteryGroups is replaced on every parse, even with null, so readers
                // of that field see the latest reply's groups or nothing.
                ApiPathMap.lotteryGroups = lotteryGroups;
                return lotteryGroups;
            }
        };
        execute(spec);
    }

    public void getLotteryConfig(int reqCode, ResultCallback listener,
                                 final boolean saveCache) {
        // Loads the lottery configs that other parsers in this class read back from
        // ApiPathMap.lotteryConfigs; saveCache decides whether this reply also becomes that shared
        // map.
        final String url = ApiUrlBuilder.getInstance().secureApiUrl("v6/lotterynums/config");

        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.responseListener = listener;
        spec.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object response) throws IOException, JSONException {
                return parseConfig(response);
            }

            public HashMap<String, LotteryConfig> parseConfig(Object response) throws
                    IOException, JSONException {
                JSONObject json = (JSONObject) response;
                HashMap<String, LotteryConfig> lotteryConfigs = AdJsonParser.parseLotteryConfigs(
                        (JSONObject) response);

                // Only a non-empty result with saveCache set is persisted: the raw JSON is written
                // under a fixed file name, the shared config map is replaced, fillSendAwards is
                // called once the new map is in place, and the week draw infos parsed from the
                // same JSON go to PreloadManager. With saveCache false the configs are only
                // returned.
                if (saveCache && lotteryConfigs.size() > 0) {
                    FileUtils.writeFile("__cfg_lk_1312", json.toString().getBytes());
                    ApiPathMap.lotteryConfigs = lotteryConfigs;
                    ApiPathMap.fillSendAwards();
                    PreloadManager.getInstance().setWeekDrawInfos(AdJsonParser.parseWeekDrawInfos(json));
                }
                // The page config is updated for every reply, whether or not saveCache is set or
                // the config map is empty.
                ApiPathMap.lotteryPageConfig = AdJsonParser.parseLotteryPageConfig(json);
                return lotteryConfigs;
            }
        };
        execute(spec);
    }

    public void getLotteryNumsList(int reqCode, ResultCallback listener,
                                   final LotteryConfig config, int maxCount) {
        // A null config or an empty code returns before any request is built, so the listener
        // hears nothing for this reqCode.
        if (config == null || TextUtils.isEmpty(config.code)) {
            return;
        }

        // config.code and maxCount become path segments; for example code daletou and maxCount 30
        // give v6/lotterynums/list/daletou/30.
        final String url = ApiUrlBuilder.getInstance().apiHostUrl(false, "v6/lotterynums/list/" + config
                .code + "/" + Integer.toString(maxCount));

        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.responseListener = listener;
        spec.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object response) throws JSONException {
                return parseResult(response);
            }

            public LotteryResultPage parseResult(Object response) throws JSONException {
                LotteryResultPage result = AdJsonParser.parseLotteryNumsList((JSONObject) response, config);
                // The cache key is the full URL, which contains code and count, so each
                // combination has its own cache entry.
                if (result != null) {
                    FileCache.writeCache(response.toString(), url);
                }
                return result;
            }
        };
        execute(spec);
    }

    public void getLotteryNumDetail(int reqCode, ResultCallback listener,
                                    final LotteryConfig config, String issue) {
        // config is dereferenced here with no guard, so callers must pass a non-null config; issue
        // forms the last path segment.
        final String url = ApiUrlBuilder.getInstance().apiHostUrl(false, "v6/lotterynums/detail/" +
                config.code + "/" + issue);

        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.responseListener = listener;
        spec.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object response) throws JSONException {
                return parseResult(response);
            }

            public LotteryResult parseResult(Object response) throws JSONException {
                JSONObject jsonData = ((JSONObject) response).optJSONObject("data");
                // The lottery's own config parses the data object, with null as the second
                // argument of parseOpen.
                LotteryResult result = config.parseOpen(jsonData,
                        null);
                // The "next prev" issues are copied onto the result only when the response carries them.
                if (((JSONObject) response).has("neighbours")) {
                    result.issueNav = LotteryConfig.joinArray(((JSONObject)
                            response).optJSONArray("neighbours"));
                }
                if (result != null) {
                    FileCache.writeCache(response.toString(), url);
                }
                return result;
            }
        };
        execute(spec);
    }

    public void getLotteryInfo(int reqCode, ResultCallback listener, String issue,
                               String key) {
        // issue and key go only in a form-encoded POST body; no parameters map is set and no
        // parser, so nothing is parsed here.
        String url = ApiUrlBuilder.getInstance().secureApiUrl("v7/provinces/lotteryinfo");
        HashMap<String, String> parameters = CommonUtils.mapOf("issue", issue, "key", key);
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.requestMethod = Request.Method.POST;
        spec.responseListener = listener;
        spec.postBody = CommonUtils.encodeForm(parameters).getBytes();
        execute(spec);
    }

    /**
     * 批量获取号码
     */
    public void getBatchLotteryResults(int reqCode, ResultCallback listener,
                                       final LotteryConfig config, String issues) {
        // The lottery code and the issues string are concatenated into the query unencoded; a null
        // config sends key= with an empty value, for example key=&issues=A.
        final String url = ApiUrlBuilder.getInstance().secureApiUrl("v6/lotterynums/batch?key="
                + (config == null ? "" : config.code) + "&issues=" + issues);

        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.responseListener = listener;
        spec.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object response) throws JSONException {
                return parseList(response);
            }

            public ArrayList<LotteryResult> parseList(Object response) throws JSONException {
                ArrayList<LotteryResult> list = new ArrayList<LotteryResult>();
                JSONObject json = (JSONObject) response;
                // Expects data to be a JSON array, since optJSONArray gives null otherwise.
                // Entries that are not objects, or that the config parses to null, are skipped,
                // and with a null config every entry is skipped, giving an empty list.
                JSONArray array = json.optJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null && config != null) {
                        LotteryResult result = config.parse(item);
                        if (result != null) {
                            list.add(result);
                        }
                    }
                }
                return list;
            }
        };
        execute(spec);
    }

    public void getLotteryDetail(int reqCode, ResultCallback listener, String issue) {
        // Unlike getLotteryNumDetail, no lottery code goes into the path, only the issue, and no
        // parser is set.
        final String url = ApiUrlBuilder.getInstance().apiHostUrl(false, "v6/lotterynums/detail/"
                + issue);

        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.responseListener = listener;

        execute(spec);
    }

    public void getLiveInfo(int reqCode, ResultCallback listener, String lastId) {
        // lastId forms the final path segment.
        String url = ApiUrlBuilder.getInstance().secureApiUrl("v6/live/" + lastId);

        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.responseListener = listener;

        execute(spec);
    }

    public void getRecommendNumber(int reqCode, String lotteryKey,
                                   ResultCallback listener) {
        // lotteryKey is appended to the query as is, with no URL encoding.
        String url = ApiUrlBuilder.getInstance().secureApiUrl("v6/recommend/number?lottery=" +
                lotteryKey);

        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.responseListener = listener;
        execute(spec);
    }

    public void getRecentLotteryList(int reqCode, ResultCallback listener,
                                     final LotteryConfig config, int count, boolean secure) {
        // A null config returns without a request or callback.
        if (config == null) {
            return;
        }

        final String url = ApiUrlBuilder.getInstance().secureApiUrl("v6/lotterynums/recentlist");
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        // A count of zero or less falls back to 650; for example count 0 sends count=650 and count
        // 100 sends count=100.
        spec.parameters = CommonUtils.mapOf("lottery_key", config.code, "count", count <= 0 ? "650"
                : Integer.toString(count));
        spec.url = url;
        spec.responseListener = listener;
        spec.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object response) throws JSONException {
                return parseList(response);
            }

            public ArrayList<LotteryResult> parseList(Object response) throws JSONException {
                ArrayList<LotteryResult> results = AdJsonParser.parseRecentList((JSONObject)
                        response, config);
                if (results != null) {
                    // The cache key is the bare URL, which carries neither lottery_key nor count,
                    // since those travel in parameters.
                    FileCache.writeCache(response.toString(), url);
                }
                return results;
            }
        };
        execute(spec);
    }

    /**
     * 获取带签名信息的url链接
     */
    public String getMasterLoginUrl(String masterId) {
        String url = ApiUrlBuilder.getInstance().s0Url("v4/user/masterlogin");
        HashMap<String, String> params = new HashMap<String, String>(1);
        params.put("action", masterId);

        if (User.getCurrent() != null) {
            return buildSignedUrl(url, params, User.getCurrent().sessionId,
                    User.getCurrent().token);
        }
        return buildSignedUrl(url, params, null, null);
    }

    /**
     * 获取带签名信息的web登录url链接
     */
    public String getWebLoginUrl(String url) {
        // The host comes straight from AppConfig.s0Host with an http scheme and a fixed path,
        // bypassing ApiUrlBuilder; the target url rides under action just as masterId does in
        // getMasterLoginUrl.
        String loginUrl = "http://" + AppConfig.getInstance().s0Host + "/" + "api/v1/user/weblogin";
        HashMap<String, String> params = new HashMap<String, String>(1);
        params.put("action", url);

        if (User.getCurrent() != null) {
            return buildSignedUrl(loginUrl, params, User.getCurrent().sessionId,
                    User.getCurrent().token);
        }
        return buildSignedUrl(loginUrl, params, null, null);
    }

    public void getTradeStatus(int reqCode, String ordersId, ResultCallback listener) {
        // Order status is read from the userUrl host, as createOrders is, rather than through
        // s0Url or secureApiUrl.
        String url = ApiUrlBuilder.getInstance().userUrl("v3/trade/status");
        HashMap<String, String> parameters = CommonUtils.mapOf("orders_id", ordersId);
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.parameters = parameters;
        spec.user = User.getCurrent();
        spec.urlEncryptionMethod = 1;
        spec.responseListener = listener;
        execute(spec);
    }

    public void getTaocanProducts(int reqCode, ResultCallback listener) {
        String url = ApiUrlBuilder.getInstance().s0Url("v5/taocan/products");
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        // Sends the default install channel and the flag from SysInfo.getAppFlag(), signed with
        // the current user.
        spec.parameters = CommonUtils.mapOf("app_channel", SysInfo.installChannelDefault, "app_flag", SysInfo.getAppFlag());
        spec.user = User.getCurrent();
        spec.urlEncryptionMethod = 1;
        spec.responseListener = listener;
        execute(spec);
    }
    /**
     * No parameters, user or parser: the plainest kind of request in this class.
     */
    public void getCaibiProducts(int reqCode, ResultCallback listener) {
        String url = ApiUrlBuilder.getInstance().s0Url("v2/caibi/products");
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.responseListener = listener;
        execute(spec);
    }

    public void createOrders(int reqCode, HashMap<String, String> parameters,
                             ResultCallback listener) {
        String url = ApiUrlBuilder.getInstance().userUrl("v3/trade/orders");
        // Writes app_flag into the caller's own map, overwriting any value there, and then sends
        // that same map, so it must be non-null and mutable. This reads the SysInfo.appFlag field,
        // while other methods call SysInfo.getAppFlag().
        parameters.put("app_flag", SysInfo.appFlag);
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.user = User.getCurrent();
        spec.urlEncryptionMethod = 1;
        spec.parameters = parameters;
        spec.responseListener = listener;
        execute(spec);
    }

    public void payRank(int reqCode, ResultCallback listener,
                        HashMap<String, String> rankInfo) {
        String url = ApiUrlBuilder.getInstance().s0Url("v2/caibi/rankpay");
        // Like createOrders, this mutates the caller's map: app_flag and app_channel are added or
        // overwritten before the map becomes spec.parameters.
        rankInfo.put("app_flag", SysInfo.getAppFlag());
        rankInfo.put("app_channel", SysInfo.installChannelDefault);
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.user = User.getCurrent();
        spec.urlEncryptionMethod = 1;
        spec.parameters = rankInfo;
        spec.responseListener = listener;
        execute(spec);
    }

    public void getSocialHotList(int reqCode, ResultCallback listener, final int page, final int count,
                                 String lotteryKey, final String cacheKey) {
        String url = ApiUrlBuilder.getInstance().apiHostUrl(false, "v7/social/hotlist");
        HashMap<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));
        // lottery_key is sent only when non-empty; page and count are always sent.
        if (!TextUtils.isEmpty(lotteryKey)) {
            params.put("lottery_key", lotteryKey);
        }
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.parameters = params;
        spec.responseListener = listener;
        spec.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object response) {
                // Only page 1 is cached, under the caller's cacheKey rather than the URL; the
                // reply is returned unparsed.
                if (page == 1) {
                    FileCache.writeCache(response.toString(), cacheKey);
                }
                return response;
            }
        };
        execute(spec);
    }

    public void getTopAndNotices(int reqCode, ResultCallback listener, final String cacheKey) {
        // The path starts with a slash here, as in some other social calls, while others omit it;
        // ApiUrlBuilder decides how either form joins the host.
        String url = ApiUrlBuilder.getInstance().apiHostUrl(false, "/v7/social/topandnoticelist");
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.responseListener = listener;
        spec.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object response) {
                // Caching is skipped when cacheKey is empty; the reply passes through unchanged
                // either way.
                if (!TextUtils.isEmpty(cacheKey)) {
                    FileCache.writeCache(response.toString(), cacheKey);
                }
                return response;
            }
        };
        execute(spec);
    }

    public void getSocialNewList(int reqCode, ResultCallback listener, final String maxId, final int count,
                                 String lotteryKey, final String cacheKey) {
        String url = ApiUrlBuilder.getInstance().apiHostUrl(false, "v7/social/newlist");
        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(maxId)) {
            params.put("max_id", maxId);
        }
        if (!TextUtils.isEmpty(lotteryKey)) {
            params.put("lottery_key", lotteryKey);
        }
        params.put("count", String.valueOf(count));
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.parameters = params;
        spec.responseListener = listener;
        spec.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object response) {
                // Only a maxId of exactly "0" writes the cache; for example maxId "0" sends
                // max_id=0 and caches the reply, while a null or empty maxId sends no max_id and
                // caches nothing.
                if ("0".equals(maxId)) {
                    FileCache.writeCache(response.toString(), cacheKey);
                }
                return response;
            }
        };
        execute(spec);
    }

    public void getSocialHitList(int reqCode, ResultCallback listener, final String maxId, final int count,
                                 String lotteryKey, final String cacheKey) {
        // Same paging and caching rule as getSocialNewList: only maxId "0" writes to cacheKey.
        String url = ApiUrlBuilder.getInstance().apiHostUrl(false, "/v7/social/hitlist");
        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(maxId)) {
            params.put("max_id", maxId);
        }
        if (!TextUtils.isEmpty(lotteryKey)) {
            params.put("lottery_key", lotteryKey);
        }
        params.put("count", String.valueOf(count));
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.parameters = params;
        spec.responseListener = listener;
        spec.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object response) {
                if ("0".equals(maxId)) {
                    FileCache.writeCache(response.toString(), cacheKey);
                }
                return response;
            }
        };
        execute(spec);
    }
    public void getSocialUserList(int reqCode, ResultCallback listener, String userId, final String maxId, final int count,
                                  final String cacheKey) {
        String url = ApiUrlBuilder.getInstance().apiHostUrl(false, "v6/social/userlist");
        HashMap<String, String> params = new HashMap<>();
        // user_id is put without a check, unlike max_id, so a null userId still becomes a map
        // entry with a null value.
        params.put("user_id", userId);
        if (!TextUtils.isEmpty(maxId)) {
            params.put("max_id", maxId);
        }
        params.put("count", String.valueOf(count));
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.parameters = params;
        spec.responseListener = listener;
        spec.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object response) {
                if ("0".equals(maxId)) {
                    FileCache.writeCache(response.toString(), cacheKey);
                }
                return response;
            }
        };
        execute(spec);
    }
    /**
     * Same shape as getSocialUserList, on the userfollowlist path.
     */
    public void getUserFollowList(int reqCode, ResultCallback listener, String userId, final String maxId, final int count,
                                  final String cacheKey) {
        String url = ApiUrlBuilder.getInstance().apiHostUrl(false, "/v6/social/userfollowlist");
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        if (!TextUtils.isEmpty(maxId)) {
            params.put("max_id", maxId);
        }
        params.put("count", String.valueOf(count));
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.parameters = params;
        spec.responseListener = listener;
        spec.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object response) {
                if ("0".equals(maxId)) {
                    FileCache.writeCache(response.toString(), cacheKey);
                }
                return response;
            }
        };
        execute(spec);
    }

    /**
     * 奖励列表
     */
    public void getRewardList(int reqCode, ResultCallback listener, String masterId, String maxId) {
        String url = ApiUrlBuilder.getInstance().s0Url("v4/reward/list");
        HashMap<String, String> params = new HashMap<>();
        boolean secure = false;

        // User.getCurrent() is dereferenced in both branches, so a current user is a precondition.
        // A non-empty masterId that differs from the user's own id asks for that master's list
        // unsigned; an empty masterId or the user's own id sends sid instead and marks the request
        // for signing. For example masterId equal to the current id takes the else branch.
        if (!TextUtils.isEmpty(masterId) && !User.getCurrent().id.equals(masterId)) {
            params.put("master_id", masterId);
        } else {
            params.put("sid", User.getCurrent().id);
            secure = true;
        }

        // max_id is sent only when non-empty.
        if (!TextUtils.isEmpty(maxId)) {
            params.put("max_id", maxId);
        }

        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.parameters = params;
        spec.responseListener = listener;
        spec.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object response) throws JSONException {
                return AdJsonParser.parseRewardList((JSONObject) response);
            }
        };
        // User and urlEncryptionMethod are set only on the own-list branch chosen above.
        if (secure) {
            spec.user = User.getCurrent();
            spec.urlEncryptionMethod = 1;
        }
        execute(spec);
    }


    public void updateRewardState(int reqCode, ResultCallback listener, String id, String state) {
        // Sends id and state as given, signed with the current user, with no parser.
        String url = ApiUrlBuilder.getInstance().s0Url("v4/reward/state");
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("state", state);

        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.parameters = params;
        spec.responseListener = listener;
        spec.user = User.getCurrent();
        spec.urlEncryptionMethod = 1;
        execute(spec);
    }

    public void getSocialMessage(int reqCode, ResultCallback listener, String messageId) {
        // messageId is a path segment, not a parameter.
        String url = ApiUrlBuilder.getInstance().apiHostUrl(false, "v6/social/message/" + messageId);

        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.responseListener = listener;

        execute(spec);
    }

    public void getCommentList(int reqCode, ResultCallback listener, String messageId, String maxId, int count) {
        String url = ApiUrlBuilder.getInstance().apiHostUrl(false, "v6/social/commentlist");
        // All three values always go into the map, so a null maxId is passed to mapOf as a value.
        HashMap<String, String> params = CommonUtils.mapOf(
                "message_id", messageId, "max_id", maxId, "count", String.valueOf(count));

        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.parameters = params;
        spec.responseListener = listener;
        execute(spec);
    }

    public void postComment(int reqCode, ResultCallback listener,
                            String content, String messageId, String replyId) {
        // content is always sent, while message_id and reply_to_comment are each added only when
        // non-empty; all of them go in a form-encoded POST body, not in parameters.
        String url = ApiUrlBuilder.getInstance().secureApiUrl("v6/social/comment");
        HashMap<String, String> params = CommonUtils.mapOf("content", content);
        if (!TextUtils.isEmpty(messageId)) {
            params.put("message_id", messageId);
        }
        if (!TextUtils.isEmpty(replyId)) {
            params.put("reply_to_comment", replyId);
        }
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.requestMethod = Request.Method.POST;
        spec.postBody = CommonUtils.encodeForm(params).getBytes();
        spec.responseListener = listener;
        execute(spec);
    }

    public void setMessageUpvote(int reqCode, ResultCallback listener, boolean isUp, String messageId) {
        // isUp picks the path: true gives v6/social/upmessage and false gives
        // v6/social/unupmessage.
        String url = ApiUrlBuilder.getInstance().apiHostUrl(false, "v6/social/" +
                (true == isUp ? "up" : "unup") + "message");
        HashMap<String, String> params = CommonUtils.mapOf("message_id", messageId);
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.parameters = params;
        spec.responseListener = listener;
        execute(spec);
    }

    public void deleteComment(int reqCode, ResultCallback listener, String messageId, String commentId) {
        // messageId is a path segment and commentId a raw query value; resultType is 3 and no
        // request method is set.
        String url = ApiUrlBuilder.getInstance().secureApiUrl("v6/social/" + messageId + "?comment_id=" + commentId);
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    public void getFollowList(int reqCode, ResultCallback listener, String userId, String maxId, boolean isFollowers) {
        // isFollowers picks followerlist over followlist; user_id and max_id are each optional.
        String url = isFollowers ?
                ApiUrlBuilder.getInstance().secureApiUrl("v6/social/followerlist") :
                ApiUrlBuilder.getInstance().secureApiUrl("v6/social/followlist");

        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(maxId))
            params.put("max_id", maxId);
        if (!TextUtils.isEmpty(userId))
            params.put("user_id", userId);
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.parameters = params;
        spec.responseListener = listener;
        execute(spec);
    }

    public void canPublishPredict(int reqCode, ResultCallback listener, String predictId,
                                  String lotteryKey) {
        // predict_id and lottery_key are each optional; with neither, an empty map is sent, still
        // signed with the current user.
        HashMap<String, String> params = new HashMap<>();
        String url = ApiUrlBuilder.getInstance().s0Url("v4/social/canpublishpredict");
        if (!TextUtils.isEmpty(predictId)) {
            params.put("predict_id", predictId);
        }
        if (!TextUtils.isEmpty(lotteryKey)) {
            params.put("lottery_key", lotteryKey);
        }
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.parameters = params;
        spec.responseListener = listener;
        spec.user = User.getCurrent();
        spec.urlEncryptionMethod = 1;
        execute(spec);
    }

    public void publishSocial(int reqCode, ResultCallback listener, String content, String predictData,
                              String images, String longitude, String latitude, String address, String timestamp,
                              String type, String prizeInfo, String prizeName, String lotteryKey) {
        // An empty or null content skips the whole request, with no callback.
        if (!TextUtils.isEmpty(content)) {
            String url = ApiUrlBuilder.getInstance().secureApiUrl("v6/social/publish");

            HashMap<String, String> params = CommonUtils.mapOf("message", content);
            if (!TextUtils.isEmpty(images)) {
                params.put("images", images);
            }
            if (!TextUtils.isEmpty(type)) {
                params.put("type", type);
            }
            if (!TextUtils.isEmpty(prizeInfo)) {
                params.put("win_info", prizeInfo);
            }
            if (!TextUtils.isEmpty(prizeName)) {
                params.put("key_name", prizeName);
            }
            if (!TextUtils.isEmpty(lotteryKey)) {
                params.put("lottery_key", lotteryKey);
            }
            // The four location fields are sent together or not at all; any empty one drops all
            // four and the secret_key.
            if (!TextUtils.isEmpty(longitude)
                    && !TextUtils.isEmpty(latitude)
                    && !TextUtils.isEmpty(address)
                    && !TextUtils.isEmpty(timestamp)) {
                params.put("longitude", longitude);
                params.put("latitude", latitude);
                params.put("landmarker", address);
                params.put("timestamp", timestamp);
                // The hashed text joins three fields in query form and appends the timestamp with
                // no separator; for example longitude 1.5, latitude 2.5, address A and timestamp
                // 99 give longitude=1.5&latitude=2.5&landmarker=A99, whose MD5 hex is lowercased
                // into secret_key.
                String plainText = "longitude=" + longitude
                        + "&latitude=" + latitude
                        + "&landmarker=" + address
                        + timestamp;
                params.put("secret_key", CommonUtils.md5Hex(plainText).toLowerCase());
            }

            // predictData is the only field of the JSON body; org.json's put removes the key when
            // the value is null, so a null predictData sends {}.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("predict_data", predictData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestSpec spec = new RequestSpec();
            spec.requestCode = reqCode;
            spec.url = url;
            // The other fields stay in parameters while the JSON object is the POST body, so this
            // request carries both.
            spec.parameters = params;
            spec.requestMethod = Request.Method.POST;
            spec.responseListener = listener;
            spec.user = User.getCurrent();
            spec.urlEncryptionMethod = 1;
            spec.postBody = jsonObject.toString().getBytes();
            execute(spec);
        }
    }

    public void isFollowing(int reqCode, ResultCallback listener, String userId) {
        String url = ApiUrlBuilder.getInstance().secureApiUrl("v6/social/isfollow");
        HashMap<String, String> params = CommonUtils.mapOf("user_id", userId);
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.parameters = params;
        spec.responseListener = listener;
        execute(spec);
    }

    public void setFollowUser(int reqCode, ResultCallback listener, String userId, boolean isFollow) {
        String url;
        // isFollow picks follow or unfollow; the same user_id parameter goes to both.
        if (isFollow) {
            url = ApiUrlBuilder.getInstance().secureApiUrl("v6/user/follow");
        } else {
            url = ApiUrlBuilder.getInstance().secureApiUrl("v6/user/unfollow");
        }
        HashMap<String, String> params = CommonUtils.mapOf("user_id", userId);
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.parameters = params;
        spec.responseListener = listener;
        execute(spec);
    }

    public void getQiniuAuth(int reqCode, ResultCallback listener) {
        // Signed with the current user, with no parameters or parser.
        String url = ApiUrlBuilder.getInstance().secureApiUrl("v6/thirdpart/qiniuauth");
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.responseListener = listener;
        spec.user = User.getCurrent();
        spec.urlEncryptionMethod = 1;
        execute(spec);
    }

    public void updateDesc(int reqCode, ResultCallback listener, String desc) {
        // description goes in a form-encoded POST body.
        String url = ApiUrlBuilder.getInstance().secureApiUrl("v6/user/updatedesc");
        HashMap<String, String> params = CommonUtils.mapOf("description", desc);
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.responseListener = listener;
        spec.requestMethod = Request.Method.POST;
        spec.postBody = CommonUtils.encodeForm(params).getBytes();
        execute(spec);
    }

    public void getAchievement(int reqCode, ResultCallback listener, String userId) {
        String url = ApiUrlBuilder.getInstance().secureApiUrl("v6/rank/achievement");
        HashMap<String, String> params = CommonUtils.mapOf("user_id", userId);
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.parameters = params;
        spec.responseListener = listener;
        spec.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object response) throws JSONException {
                return AdJsonParser.parseAchievement((JSONObject) response);
            }
        };
        execute(spec);
    }

    public void getUserPredict(int reqCode, ResultCallback listener, String masterId) {
        // masterId is concatenated into the query unencoded.
        String url = ApiUrlBuilder.getInstance().secureApiUrl("v7/rank/userpredict?" +
                "master_id=" + masterId);
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    public void getServerTimestamp(int reqCode, ResultCallback listener) {
        String url = ApiUrlBuilder.getInstance().s0Url("v5/server/timestamp");
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.responseListener = listener;
        execute(spec);
    }

    public void activate(int reqCode, ResultCallback listener, String t, String i, String m
            , String p, String d, String s, String o, String a, String c
            , String l, String v, String n) {
        String url = ApiUrlBuilder.getInstance().s0Url("v5/server/activate");
        // mapOf takes alternating keys and values, and each of the twelve arguments is sent under
        // the key spelled like its own name, all in a form-encoded POST body.
        HashMap<String, String> params = CommonUtils.mapOf("t", t, "i", i, "m",
                m, "p", p, "d", d, "s", s, "o", o, "a", a, "c", c, "l", l, "v",
                v, "n", n);
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.requestMethod = Request.Method.POST;
        spec.responseListener = listener;
        spec.postBody = CommonUtils.encodeForm(params).getBytes();
        execute(spec);
    }

    public void getTrendGroup(int reqCode, String lotId, String trendGroup, int issues, ResultCallback listener, final TrendBlockCell.OnSelectListener selectListener) {
        // lotId, trendGroup and issues are concatenated into the query, with issues sent as
        // amount; lotId L, group G and issues 50 give lotteryKey=L&trendGroup=G&amount=50.
        final String url = ApiUrlBuilder.getInstance().secureApiUrl("v6/lottery/trendgroup?lotteryKey="
                + lotId + "&trendGroup=" + trendGroup + "&amount=" + String.valueOf(issues));
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.responseListener = listener;
        spec.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object response) {
                // selectListener goes to parseTrendGroup with the reply; a non-null result also
                // caches the raw reply under this URL.
                final TrendData result = AdJsonParser.parseTrendGroup((JSONObject) response, selectListener);
                if (result != null){
                    FileCache.writeCache(response.toString(), url);
                }
                return result;
            }
        };
        execute(spec);
    }

    public void getTrend(int reqCode, String lotId, ResultCallback listener, boolean doCache) {
        final String url = ApiUrlBuilder.getInstance().secureApiUrl("v6/lottery/trend?lotteryKey="
                + lotId);
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.responseListener = listener;
        // With doCache false no parser is set, so nothing is parsed or cached here; with it true
        // the reply becomes a TrendFeature list and is cached under the URL when that list is
        // non-null.
        if (doCache) {
            spec.responseParser = new ResponseParser() {
                @Override
                public Object parse(Object response) {
                    ArrayList<TrendFeature> results = AdJsonParser.parseTrendList((JSONObject) response);
                    if (results != null) {
                        FileCache.writeCache(response.toString(), url);
                    }
                    return results;
                }
            };
        }
        execute(spec);
    }

    public void getNextIssue(int reqCode, String lotId, ResultCallback listener) {
        String url = ApiUrlBuilder.getInstance().secureApiUrl("v6/lottery/nextissue?key="
                + lotId);
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.responseListener = listener;
        spec.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object response) {
                return AdJsonParser.parseNextIssue((JSONObject) response);
            }
        };
        execute(spec);
    }

    public void getMissData(int reqCode, String lotId, String style, ResultCallback listener) {
        // style is appended only when non-empty; lotId L with style S gives miss?key=L&style=S,
        // and an empty style gives miss?key=L.
        String url = ApiUrlBuilder.getInstance().secureApiUrl("v6/lottery/miss?key="
                + lotId + (TextUtils.isEmpty(style) ? "" : "&style=" + style));
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.responseListener = listener;
        spec.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object response) {
                return AdJsonParser.parseMiss((JSONObject) response);
            }
        };
        execute(spec);
    }

    public void getShrinkFilter(int reqCode, String key, ResultCallback listener, String combNums) {
        // key is a path segment and combNums the raw POST body, encoded by getBytes with the
        // platform default charset.
        String url = ApiUrlBuilder.getInstance().secureApiUrl("v6/shrink/filter/"
                + key);
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.requestMethod = Request.Method.POST;
        spec.postBody = combNums.getBytes();
        spec.responseListener = listener;
        spec.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object response) {
                return AdJsonParser.parseShrinkFilter((JSONObject) response);
            }
        };
        execute(spec);
    }

    public void getSameIssueResults(int reqCode, ResultCallback listener,
                                    final LotteryConfig config, String issue) {
        // A null config returns without a request or callback.
        if (config == null) {
            return;
        }

        // config.code and issue are concatenated into the query unencoded.
        final String url = ApiUrlBuilder.getInstance().secureApiUrl("v6/lottery/sameissue?key="
                + config.code + "&issue=" + issue);

        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.responseListener = listener;
        spec.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object response) throws JSONException {
                return parseList(response);
            }

            public ArrayList<LotteryResult> parseList(Object response) throws JSONException {
                ArrayList<LotteryResult> list = new ArrayList<LotteryResult>();
                JSONObject json = (JSONObject) response;
                JSONArray array = json.optJSONArray("data");
                // Each object in data is parsed with the config's parseOpen; non-object entries
                // and null results are skipped, and data must be a JSON array.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        LotteryResult result = config.parseOpen(item,
                                null);
                        if (result != null) {
                            list.add(result);
                        }
                    }
                }
                return list;
            }
        };
        execute(spec);
    }

    public void getSameWeekResults(int reqCode, ResultCallback listener,
                                   final LotteryConfig config, int weekPre) {
        // Unlike getSameIssueResults there is no null guard, so config must be non-null; weekPre
        // is sent as week.
        final String url = ApiUrlBuilder.getInstance().secureApiUrl("v6/lottery/sameweek?key="
                + config.code + "&week=" + weekPre);

        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.responseListener = listener;
        spec.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object response) throws JSONException {
                return parseList(response);
            }

            public ArrayList<LotteryResult> parseList(Object response) throws JSONException {
                ArrayList<LotteryResult> list = new ArrayList<LotteryResult>();
                JSONObject json = (JSONObject) response;
                JSONArray array = json.optJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        LotteryResult result = config.parseOpen(item,
                                null);
                        if (result != null) {
                            list.add(result);
                        }
                    }
                }
                return list;
            }
        };
        execute(spec);
    }

    public void getNumQuery(int reqCode, ResultCallback listener, String lotId, String style) {
        // style is sent under kind.
        String url = ApiUrlBuilder.getInstance().secureApiUrl("v6/lottery/numquerybigshit?" +
                "key=" + lotId + "&kind=" + style);
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.responseListener = listener;
        execute(spec);
    }

    public void getPushConfig(int reqCode, ResultCallback listener) {
        // The package name from SysInfo is the p query value.
        String url = ApiUrlBuilder.getInstance().s0Url("v1/c/p?p=" + SysInfo.packageName);

        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    public void dbLogin(int reqCode, ResultCallback listener, String redirect) {
        // redirect is appended unencoded, and the current time in milliseconds is added, so calls
        // made in different milliseconds build different URLs.
        String url = ApiUrlBuilder.getInstance().secureApiUrl("v6/thirdpart/dblogin?redirect=" +
                redirect + "&timestamp=" + System.currentTimeMillis());
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    public void getMqLen(int reqCode, ResultCallback listener, String mqType) {
        String url = ApiUrlBuilder.getInstance().secureApiUrl("v6/usermq/mqlen?" +
                "type=" + mqType);
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    public void getMqList(int reqCode, ResultCallback listener, int maxId, String mqType) {
        // maxId and mqType form the query; this list call sets resultType 1 where its neighbours
        // set 3.
        String url = ApiUrlBuilder.getInstance().secureApiUrl("v6/usermq/mqlist?" +
                "max_id=" + maxId + "&type=" + mqType);
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.resultType = 1;
        spec.responseListener = listener;
        execute(spec);
    }


    public void markMqRead(int reqCode, ResultCallback listener) {
        // read_all=1 is fixed in the URL, so this call takes no message id.
        String url = ApiUrlBuilder.getInstance().secureApiUrl("v6/usermq/mqread?read_all=1");
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    public void getSocialTimestamp(int reqCode, ResultCallback listener) {
        String url = ApiUrlBuilder.getInstance().secureApiUrl("v6/social/timestamp");
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    public void isSilence(int reqCode, ResultCallback listener) {
        String url = ApiUrlBuilder.getInstance().secureApiUrl("v6/social/issilence");
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    public void getLotteryNumsByIssue(int reqCode, ResultCallback listener, String key, int count) {
        String url;
        // Only a count of exactly -1 drops the count segment; key daletou gives list/daletou for
        // -1 and list/daletou/50 for 50, while another negative such as -2 still gives
        // list/daletou/-2.
        if (count == -1) {
            url = ApiUrlBuilder.getInstance().apiHostUrl(false, "v6/lotterynums/list/" + key);
        } else {
            url = ApiUrlBuilder.getInstance().apiHostUrl(false, "v6/lotterynums/list/" + key + "/"
                    + Integer.toString(count));
        }
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    /**
     * 推送注册接口
     */
    public void registerPush(int reqCode, String pushToken, String os, String flag,
                             PushManager.PushType type, String userId, String appVersion,
                             String deviceid, ResultCallback listener) {
        // Push calls use the pushUrl host and form-encoded POST bodies.
        String url = ApiUrlBuilder.getInstance().pushUrl("/push/v1/online");
        String typeStr = "";
        // Only two PushType values map to a channel name; any other value, null included, sends an
        // empty channel_name.
        if (type == PushManager.PushType.GETUI) {
            typeStr = "getui";
        } else if (type == PushManager.PushType.MI) {
            typeStr = "xiaomi";
        }

        HashMap<String, String> params = CommonUtils.mapOf("token", pushToken, "platform", os,
                "app_flag", flag, "channel_name", typeStr);
        // userId and appVersion are each left out when empty.
        if (!TextUtils.isEmpty(userId)) {
            params.put("user_id", userId);
        }
        if (!TextUtils.isEmpty(appVersion)) {
            params.put("app_version", appVersion);
        }
        if (!TextUtils.isEmpty(deviceid)) {
            params.put("device_id", deviceid);
        }
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.requestMethod = Request.Method.POST;
        spec.postBody = CommonUtils.encodeForm(params).getBytes();
        spec.responseListener = listener;
        execute(spec);
    }

    /**
     * 上报广告数据
     */
    public void reportAdEntry(int reqCode, int id, String type, ResultCallback listener) {
        // The URL is read from an OnlineConfigManager field when this runs, not built by
        // ApiUrlBuilder.
        String url = OnlineConfigManager.getInstance().reportAdvertisementUrl;
        HashMap<String, String> params = CommonUtils.mapOf("ad_entry_id", String.valueOf(id),
                "package", SysInfo.packageName, "type", type);

        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.requestMethod = Request.Method.POST;
        spec.postBody = CommonUtils.encodeForm(params).getBytes();
        // With a null listener the spec keeps its default responseListener.
        if (listener != null) {
            spec.responseListener = listener;
        }
        execute(spec);
    }

    /**
     * 更新设备号与flag的关系
     */
    public void bindDevice(int reqCode, String pushToken, String flag, String deviceid, String platform,
                           ResultCallback listener) {
        String url = ApiUrlBuilder.getInstance().pushUrl("/push/v1/bind/device");
        // token, device_id, app_flag and platform are all sent with no emptiness checks, unlike
        // the optional fields of registerPush.
        HashMap<String, String> params = CommonUtils.mapOf("token", pushToken, "device_id", deviceid,
                "app_flag", flag, "platform", platform);

        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.requestMethod = Request.Method.POST;
        spec.postBody = CommonUtils.encodeForm(params).getBytes();
        spec.responseListener = listener;
        execute(spec);
    }

    /**
     * 绑定账号
     */
    public void bindUser(int reqCode, String pushToken, String flag, String userid,
                         ResultCallback listener) {
        String url = ApiUrlBuilder.getInstance().pushUrl("/push/v1/bind/user");
        // bindUser and unbindUser send the same three fields and differ only in path.
        HashMap<String, String> params = CommonUtils.mapOf("token", pushToken, "user_id", userid,
                "app_flag", flag);

        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.requestMethod = Request.Method.POST;
        spec.postBody = CommonUtils.encodeForm(params).getBytes();
        spec.responseListener = listener;
        execute(spec);
    }

    /**
     * 解绑账号
     */
    public void unbindUser(int reqCode, String pushToken, String flag, String userid,
                           ResultCallback listener) {
        String url = ApiUrlBuilder.getInstance().pushUrl("/push/v1/unbind/user");
        HashMap<String, String> params = CommonUtils.mapOf("token", pushToken, "user_id", userid,
                "app_flag", flag);

        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.requestMethod = Request.Method.POST;
        spec.postBody = CommonUtils.encodeForm(params).getBytes();
        spec.responseListener = listener;
        execute(spec);
    }

    public void getAdConfig(int reqCode, ResultCallback listener, boolean isTest, final long last_time) {
        String url;
        // isTest only switches between the adtest and ad paths; the query, built from SysInfo
        // values and last_time, is the same for both.
        if (isTest) {
            url = ApiUrlBuilder.getInstance().secureApiUrl("v7/config/adtest?"
                    + "package=" + SysInfo.packageName
                    + "&version=" + SysInfo.versionName
                    + "&channel=" + SysInfo.installChannelDefault
                    + "&version_code=" + SysInfo.versionCode
                    + "&last_time=" + last_time);
        } else {
            url = ApiUrlBuilder.getInstance().secureApiUrl("v7/config/ad?"
                    + "package=" + SysInfo.packageName
                    + "&version=" + SysInfo.versionName
                    + "&channel=" + SysInfo.installChannelDefault
                    + "&version_code=" + SysInfo.versionCode
                    + "&last_time=" + last_time);
        }

        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.responseListener = listener;
        spec.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object response) throws JSONException {
                // The stored ad cache is loaded first, so getAdCache below can hold an earlier
                // reply even when this one changes nothing.
                AdOnlineSettings.getInstance().loadCache();

                boolean advertisSame = false;

                // The new reply's text is compared with the text stored in prefs; identical text
                // leaves the stored map and prefs as they are.
                final String oldCacheData = PrefsManager.getInstance().getString(
                        "ad_online_config_cache", "");
                final String newCacheData = response.toString();
                if (oldCacheData.equals(newCacheData)) {
                    advertisSame = true;
                }
                HashMap<String, ArrayList<AdItem>> data = AdJsonParser.parseAdConfig(
                        (JSONObject) response);
                // With last_time 0 an empty map is not turned into null: it goes through the else
                // branch and can replace the stored cache.
                if (data.size() == 0 && last_time > 0) {
                    // 传入了last_time且没有数据时返回null
                    data = null;
                } else {
                    // size() is never negative, so this branch runs whenever the text differs; the
                    // parsed map goes to AdOnlineSettings and the raw text to prefs under
                    // ad_online_config_cache.
                    if (!advertisSame && data.size() >= 0) {
                        AdOnlineSettings.getInstance().setAdCache(data);
                        PrefsManager.getInstance().putString("ad_online_config_cache",
                                response.toString());
                    }

                    // Information-flow ads load whenever a cache exists, whether it came from this
                    // reply or from loadCache.
                    if (AdOnlineSettings.getInstance().getAdCache() != null) {
                        AdHelper.loadInformationFlowAd();
                    }
                }
                return data;
            }
        };
        execute(spec);
    }

    public void getRmbCashout(int reqCode, ResultCallback listener) {
        // The cashout calls from here down all use secureApiUrl with paths that start with a
        // slash.
        String url = ApiUrlBuilder.getInstance().secureApiUrl("/v7/cashout/rmb");
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    public void setIdCard(int reqCode, String front, String back, String holding, ResultCallback listener) {
        String url = ApiUrlBuilder.getInstance().secureApiUrl("/v7/cashout/setidcard");
        // holding is sent as image, with front and back as image_front and image_back, in a
        // form-encoded POST body.
        HashMap<String, String> params = CommonUtils.mapOf("image", holding, "image_front", front, "image_back", back);
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.requestMethod = Request.Method.POST;
        spec.postBody = CommonUtils.encodeForm(params).getBytes();
        spec.responseListener = listener;
        execute(spec);
    }

    public void setAlipay(int reqCode, String account, String nickName, ResultCallback listener) {
        String url = ApiUrlBuilder.getInstance().secureApiUrl("/v7/cashout/setalipay");
        // nickName is sent as name and account as account_name.
        HashMap<String, String> params = CommonUtils.mapOf("name", nickName, "account_name", account);
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.requestMethod = Request.Method.POST;
        spec.postBody = CommonUtils.encodeForm(params).getBytes();
        spec.responseListener = listener;
        execute(spec);
    }

    public void getAlipay(int reqCode, ResultCallback listener) {
        String url = ApiUrlBuilder.getInstance().secureApiUrl("/v7/cashout/getalipay");
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        // GET is set explicitly here, while many reads above leave requestMethod at the
        // RequestSpec default.
        spec.requestMethod = Request.Method.GET;
        spec.responseListener = listener;
        execute(spec);
    }

    public void getIdCard(final int reqCode, ResultCallback listener) {
        String url = ApiUrlBuilder.getInstance().secureApiUrl("/v7/cashout/getidcard");
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.requestMethod = Request.Method.GET;
        spec.responseListener = listener;
        execute(spec);
    }

    public void getRealName(int reqCode, ResultCallback listener) {
        String url = ApiUrlBuilder.getInstance().secureApiUrl("/v7/cashout/getrealname");
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.requestMethod = Request.Method.GET;
        spec.responseListener = listener;
        execute(spec);
    }

    public void setRealName(int reqCode, String name, String cardNum, ResultCallback listener) {
        String url = ApiUrlBuilder.getInstance().secureApiUrl("/v7/cashout/setrealname");
        // name and cardNum go as name and id_no in a form-encoded POST body.
        HashMap<String, String> params = CommonUtils.mapOf("name", name, "id_no", cardNum);
        RequestSpec spec = new RequestSpec();
        spec.url = url;
        spec.requestCode = reqCode;
        spec.requestMethod = Request.Method.POST;
        spec.postBody = CommonUtils.encodeForm(params).getBytes();
        spec.responseListener = listener;
        execute(spec);
    }

    public void getAccountHistory(int reqCode, ResultCallback listener, int startId, int count) {
        // startId becomes max_id; for example startId 0 and count 20 give max_id=0&count=20.
        String url = ApiUrlBuilder.getInstance().secureApiUrl("/v7/cashout/accounthistory?max_id="
                + startId + "&count=" + count);
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    public void getWithdrawList(int reqCode, ResultCallback listener, int startId, int count) {
        String url = ApiUrlBuilder.getInstance().secureApiUrl("/v7/cashout/withdrawlist?max_id="
                + startId + "&count=" + count);
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    public void checkAccount(int reqCode, ResultCallback listener) {
        String url = ApiUrlBuilder.getInstance().secureApiUrl("/v7/cashout/checkaccount");
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    public void getWithdrawDetail(int reqCode, ResultCallback listener, String cash_out_id) {
        // cash_out_id is sent as id, unencoded.
        String url = ApiUrlBuilder.getInstance().secureApiUrl("/v7/cashout/withdrawdetail?id="
                + cash_out_id);
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    public void getRecommendMasters(int reqCode, ResultCallback listener, String key, int page, int count) {
        // resolveUrl chooses the host, so this request follows the cached switch as read at call
        // time.
        String url = resolveUrl("/v7/rank/recommendmaster?lottery_key=" + key + "&page=" + page +
                "&count=" + count);
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    /**
     * 根据缓存开关选择预测服务地址或普通接口地址
     */
    public String resolveUrl(String url) {
        // The flag is read from CacheUtils on every call, so changing it affects only requests
        // built afterwards; true routes the path through predictionUrl and false through
        // secureApiUrl.
        boolean isDvr = CacheUtils.getCacheBoolean(DoubleBallApplication.getInstance().getApplicationContext(), "master_prediction_key_sysinfo");
        if (isDvr) {
            return ApiUrlBuilder.getInstance().predictionUrl(url);
        } else {
            return ApiUrlBuilder.getInstance().secureApiUrl(url);
        }
    }

    public void getPeriodRankIndex(int reqCode, ResultCallback listener, String key) {
        String url = ApiUrlBuilder.getInstance().secureApiUrl("/v7/rank/periodranklistindex?lottery_key=" + key);
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }


    public void getWeekMonthIndex(int requestCode, ResultCallback listener, String lotteryKey) {
        String url = ApiUrlBuilder.getInstance().secureApiUrl("/v7/rank/weekmonthindex?lottery_key=" + lotteryKey);
        RequestSpec spec = new RequestSpec();
        spec.requestCode = requestCode;
        spec.url = url;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }


    public void getLastPredict(int requestCode, ResultCallback listener, String key,
                               String masterType, int max_rank, int count) {
        // max_rank is sent as max_id, and the whole URL goes through resolveUrl.
        String url = resolveUrl("/v7/rank/lastpredict?lottery_key=" + key + "&master_type=" +
                masterType + "&max_id=" + max_rank + "&count=" + count);
        RequestSpec spec = new RequestSpec();
        spec.requestCode = requestCode;
        spec.url = url;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    public void getPeriodRankList(int requestCode, ResultCallback listener, final String key,
                                  int predict_id, int type, String issue, int max_rank, int count) {
        // Six values are concatenated into the query; key K, predict_id 3, type 1, issue I,
        // max_rank 0 and count 20 give
        // lottery_key=K&predict_id=3&type=1&issue=I&max_rank=0&count=20.
        String url = resolveUrl("/v7/rank/periodranklist?" +
                "lottery_key=" + key
                + "&predict_id=" + predict_id
                + "&type=" + type
                + "&issue=" + issue
                + "&max_rank=" + max_rank
                + "&count=" + count);
        RequestSpec spec = new RequestSpec();
        spec.requestCode = requestCode;
        spec.url = url;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    public void getRankByType(int requestCode, ResultCallback listener, String key, int rank) {
        // rank is sent as rank_type; getRankIndex builds the same query on the rankindex path.
        String url = ApiUrlBuilder.getInstance().secureApiUrl("/v7/rank/rank?" +
                "lottery_key=" + key + "&rank_type=" + rank);
        RequestSpec spec = new RequestSpec();
        spec.requestCode = requestCode;
        spec.url = url;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    public void getRankIndex(int requestCode, ResultCallback listener, final String key, int rank) {
        String url = ApiUrlBuilder.getInstance().secureApiUrl("/v7/rank/rankindex" +
                "?lottery_key=" + key + "&rank_type=" + rank);
        RequestSpec spec = new RequestSpec();
        spec.requestCode = requestCode;
        spec.url = url;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    public void getRankListByType(int requestCode, ResultCallback listener, String key, int rankType,
                                  int issues, String masterType, int isPredict, int max_rank, int count) {
        // issues is sent as predict_id and isPredict as is_predict, and resolveUrl picks the host.
        String url = resolveUrl("/v7/rank/ranklist?lottery_key=" + key +
                "&rank_type=" + rankType
                + "&predict_id=" + issues
                + "&master_type=" + masterType
                + "&is_predict=" + isPredict
                + "&max_rank=" + max_rank
                + "&count=" + count);
        RequestSpec spec = new RequestSpec();
        spec.requestCode = requestCode;
        spec.url = url;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    public void getAccount(int requestCode, ResultCallback listener) {
        String url = ApiUrlBuilder.getInstance().secureApiUrl("/v7/cashout/getaccount");
        RequestSpec spec = new RequestSpec();
        spec.requestCode = requestCode;
        spec.url = url;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    public void withdraw(int requestCode, String pwd, String amount, String account_id, ResultCallback listener) {
        String url = ApiUrlBuilder.getInstance().secureApiUrl("/v7/cashout/withdraw");
        // pwd is sent as passwd next to amount and cash_out_account_id, all in the form body
        // rather than the URL.
        HashMap<String, String> params = CommonUtils.mapOf("passwd", pwd, "amount", amount, "cash_out_account_id", account_id);
        RequestSpec spec = new RequestSpec();
        spec.requestCode = requestCode;
        spec.url = url;
        spec.requestMethod = Request.Method.POST;
        spec.postBody = CommonUtils.encodeForm(params).getBytes();
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    public void resetIdCard(int reqCode, String front, String back, String holding, ResultCallback listener) {
        // Same fields as setIdCard, on the resetidcard path.
        String url = ApiUrlBuilder.getInstance().secureApiUrl("/v7/cashout/resetidcard");
        HashMap<String, String> params = CommonUtils.mapOf("image", holding, "image_front", front, "image_back", back);
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.requestMethod = Request.Method.POST;
        spec.postBody = CommonUtils.encodeForm(params).getBytes();
        spec.responseListener = listener;
        execute(spec);
    }

    public void getAdDefine(int requestCode, ResultCallback listener) {
        String url = ApiUrlBuilder.getInstance().secureApiUrl("/v7/config/addefind");
        RequestSpec spec = new RequestSpec();
        spec.requestCode = requestCode;
        spec.url = url;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    public void getPurchaseHistory(int reqCode, int maxid, ResultCallback listener) {
        String url = ApiUrlBuilder.getInstance().secureApiUrl("/v7/rank/mypurchase");
        // maxid is sent as max_id through parameters with an explicit GET; getOrderHistory does
        // the same on myorders.
        HashMap<String, String> params = CommonUtils.mapOf("max_id", String.valueOf(maxid));
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.parameters = params;
        spec.requestMethod = Request.Method.GET;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    public void getOrderHistory(int reqCode, int maxid, ResultCallback listener) {
        String url = ApiUrlBuilder.getInstance().secureApiUrl("/v7/rank/myorders");
        HashMap<String, String> params = CommonUtils.mapOf("max_id", String.valueOf(maxid));
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.parameters = params;
        spec.requestMethod = Request.Method.GET;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    public void getMyInfo(int reqCode, ResultCallback listener) {
        String url = ApiUrlBuilder.getInstance().secureApiUrl("/v7/rank/myinfo");
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.requestMethod = Request.Method.GET;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    public void getFavList(int reqCode, int max_rank, String key, ResultCallback listener) {
        String url = ApiUrlBuilder.getInstance().secureApiUrl("/v7/rank/myfav");
        // max_rank goes as max_id and key as lottery_key.
        HashMap<String, String> params = CommonUtils.mapOf("max_id", String.valueOf(max_rank),
                "lottery_key", key);
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.requestMethod = Request.Method.GET;
        spec.parameters = params;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    public void getHotMasters(int reqCode, ResultCallback listener) {
        String url = ApiUrlBuilder.getInstance().secureApiUrl("/v6/rank/masterhot");
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.requestMethod = Request.Method.GET;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    public void searchMaster(int reqCode, String kword, int page, ResultCallback listener) {
        String url = ApiUrlBuilder.getInstance().secureApiUrl("/v6/rank/searchmaster");
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.requestMethod = Request.Method.GET;
        // kword and page travel as GET parameters.
        spec.parameters = CommonUtils.mapOf("kword", kword, "page", String.valueOf(page));
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    public void getCurrentPredict(int reqCode, ResultCallback listener, String masterId, String lotteryKey, String issue,
                                  String firstPredictId) {
        // Only firstPredictId is null-checked and becomes empty; a null masterId, lotteryKey or
        // issue is concatenated as the text null.
        String url = ApiUrlBuilder.getInstance().secureApiUrl("/v7/rank/curpredict?" +
                "master_id=" + masterId + "&lottery_key=" + lotteryKey + "&issue=" + issue + "&first_pre_id=" +
                (firstPredictId == null ? "" : firstPredictId));
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    public void getPredictDetailNew(int reqCode, ResultCallback listener, String masterId, String lotteryKey, String issue) {
        // masterId, lotteryKey and issue are concatenated into a v8 query; getPredictResultDetail
        // builds the same query on another path.
        String url = ApiUrlBuilder.getInstance().secureApiUrl("/v8/rank/masterpredictdetailnew?" +
                "master_id=" + masterId +
                "&lottery_key=" + lotteryKey
                + "&issue=" + issue
        );
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    public void getPredictResultDetail(int reqCode, ResultCallback listener, String masterId, String lotteryKey, String issue) {
        String url = ApiUrlBuilder.getInstance().secureApiUrl("/v8/rank/predictresultdetail?" +
                "master_id=" + masterId +
                "&lottery_key=" + lotteryKey
                + "&issue=" + issue
        );
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    public void getPreviousPredict(int requestCode, ResultCallback listener, String masterId,
                                   String lotteryKey, String predictId, String lastId, String isHit) {
        // lastId goes as max_id and isHit as is_hit.
        String url = ApiUrlBuilder.getInstance().secureApiUrl("/v7/rank/previouspredict?master_id=" +
                masterId + "&lottery_key=" + lotteryKey
                + "&predict_id=" + predictId + "&max_id=" + lastId + "&is_hit=" + isHit);
        RequestSpec spec = new RequestSpec();
        spec.requestCode = requestCode;
        spec.url = url;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    public void favMaster(int reqCode, ResultCallback listener, String masterId,
                          String lotteryKey) {
        String url = "";
        // reqCode picks the path as well as tagging the request: 1001 gives favmaster, 1002 gives
        // unfavmaster, and any other code leaves url empty.
        if (reqCode == 1001) {
            url = ApiUrlBuilder.getInstance().secureApiUrl("/v7/rank/favmaster?" +
                    "master_id=" + masterId + "&lottery_key=" + lotteryKey);
        } else if (reqCode == 1002) {
            url = ApiUrlBuilder.getInstance().secureApiUrl("/v7/rank/unfavmaster?" +
                    "master_id=" + masterId + "&lottery_key=" + lotteryKey);
        }
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    public void getUserPredictDetail(int reqCode,
                                     ResultCallback listener, String masterId, String lotteryKey) {
        String url = ApiUrlBuilder.getInstance().secureApiUrl("/v7/rank/userpredictdetail?" +
                "master_id=" + masterId + "&lottery_key=" + lotteryKey);
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    public void submitPayment(String firstPage, String predictId, String userId, int isSuccess) {
        // Sends with no request code and no listener; the URL is read from OnlineConfigManager
        // when this runs.
        String url = OnlineConfigManager.getInstance().reportPredictPayUrl;

        RequestSpec spec = new RequestSpec();
        spec.url = url;
        spec.requestMethod = Request.Method.POST;
        // isSuccess becomes pay_success as a decimal string, next to first_page, predict_id and
        // user_id in a form-encoded body.
        spec.postBody = CommonUtils.encodeForm(CommonUtils.mapOf("first_page", firstPage,
                "predict_id", predictId,
                "user_id", userId,
                "pay_success", String.valueOf(isSuccess))).getBytes();
        spec.resultType = 3;
        execute(spec);
    }

    public void submitPaymentDefault(String firstPage, String predictId, String userId) {
        // Reports the payment with pay_success 0.
        submitPayment(firstPage, predictId, userId, 0);
    }


    public io.reactivex.Observable<String> getTopNoticeFeed() {
        // No RequestSpec is built here; the request is left to the returned HttpStringObservable,
        // which gets a string tag, the path and 0.
        return new HttpStringObservable("social_topnotice",
                "/v7/social/topnotice", 0);
    }

    public io.reactivex.Observable<String> getFavFansCount(String userId) {
        // user_id and userId follow as a key and value pair after the same three leading
        // arguments.
        return new HttpStringObservable("prediction_collectcount",
                "/v7/rank/favfansnum", 0, "user_id", userId);
    }

    public void getFansList(int requestCode, String userId, int count, int page, ResultCallback listener) {
        String url = ApiUrlBuilder.getInstance().secureApiUrl("/v7/rank/fanslist");
        // page is sent as max_id, and count is made a string by concatenating it with an empty
        // string.
        HashMap<String, String> params = CommonUtils.mapOf("max_id", String.valueOf(page),
                "count", "" + count, "user_id", userId);
        RequestSpec spec = new RequestSpec();
        spec.requestCode = requestCode;
        spec.url = url;
        spec.requestMethod = Request.Method.GET;
        spec.parameters = params;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    public void getFavsList(int requestCode, int count, String type, String userId, ResultCallback listener) {
        String url = ApiUrlBuilder.getInstance().secureApiUrl("/v7/rank/favslist");
        // count is sent as max_id and type as lottery_key.
        HashMap<String, String> params = CommonUtils.mapOf("max_id", String.valueOf(count),
                "lottery_key", type, "user_id", userId);
        RequestSpec spec = new RequestSpec();
        spec.requestCode = requestCode;
        spec.url = url;
        spec.requestMethod = Request.Method.GET;
        spec.parameters = params;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    public void getRegeoAddress(int reqCode, String latlon, ResultCallback listener) {
        // The map service base URL comes from AppConfig.mapUrl and the key from a string resource;
        // latlon goes into the query unencoded and the radius is fixed at 1000.
        String url = AppConfig.getInstance().mapUrl + "/v3/geocode/regeo?output=JSON&location=" +
                latlon +
                "&key=" + ResourceUtil.getString(R.string.web_map_key) +
                "&radius=1000&extensions=all";
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.requestMethod = Request.Method.GET;
        spec.resultType = 3;
        spec.responseListener = listener;
        // This external map URL goes through executeAlternate instead of execute.
        executeAlternate(spec);
    }

    /**
     * 获取周边地址 and 模糊搜索
     *
     * @param latlon    经纬度
     * @param page      页码
     * @param typeKey   搜索关键字，为空时按页获取周边地址
     * @param listener  监听
     */
    public void getNearbyPlaces(int reqCode, String latlon, int page,
                                String typeKey, ResultCallback listener) {
        String query = ResourceUtil.getString(R.string.map_query_type);
        String type = null;
        String url;
        try {
            // The type string from resources is URL-encoded as UTF-8; Java requires every platform
            // to support UTF-8, so the catch below is not expected to run, and if it did no
            // request would be sent.
            type = URLEncoder.encode(query, "utf-8");
            // With no keyword, the request pages through nearby places by page. With a
            // keyword, it searches instead and sends no page number.
            if (TextUtils.isEmpty(typeKey)) {
                url = AppConfig.getInstance().mapUrl + "/v3/place/around?output=JSON&location="
                        + latlon + "&types=" + type
                        + "&key=" + ResourceUtil.getString(R.string.web_map_key)
                        + "&page=" + page + "&extensions=all";
            } else {
                url = AppConfig.getInstance().mapUrl + "/v3/place/around?output=JSON&location="
                        + latlon + "&types=" + type
                        + "&key=" + ResourceUtil.getString(R.string.web_map_key)
                        + "&keywords=" + URLEncoder.encode(typeKey, "utf-8") + "&extensions=all";
            }
            RequestSpec spec = new RequestSpec();
            spec.requestCode = reqCode;
            spec.url = url;
            spec.requestMethod = Request.Method.GET;
            spec.resultType = 3;
            spec.responseListener = listener;
            executeAlternate(spec);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void getLatestNums(int reqCode, String keys, ResultCallback listener) {
        // The keys string is appended unencoded and resolveUrl picks the host.
        String url = resolveUrl("/v6/lotterynums/latest?keys=" + keys);
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = url;
        spec.resultType = 3;
        spec.responseListener = listener;
        spec.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object response) throws JSONException {
                return parseList(response);
            }

            public ArrayList<LotteryResult> parseList(Object response) throws JSONException {
                ArrayList<LotteryResult> list = new ArrayList<LotteryResult>();
                JSONObject json = (JSONObject) response;
                JSONArray array = json.optJSONArray("data");
                String fucai3dExtra = null;
                JSONObject fucai3dJson = null;
                // getJSONObject and getString throw JSONException for an entry that is not an
                // object or has no key, failing the whole parse, whereas an unknown key is only
                // logged and skipped.
                for (int i = 0, len = array.length(); i < len; i++) {
                    JSONObject obj = array.getJSONObject(i);
                    String key = obj.getString("key");
                    LotteryConfig cfg = ApiPathMap.lotteryConfigs.get(key);
                    if (cfg != null) {
                        list.add(cfg.parseOpen(obj, null));
                    } else {
                        Logger.verbose("error", "Invalid lottery key, not included in lottery style " + key);
                        continue;
                    }
                    // The fucai3d entry is remembered only after its config was found above, so
                    // the later lookup of fucai3d in the config map finds it as long as that map
                    // is not replaced in between.
                    if (obj.getString("key").equals("fucai3d")) {
                        fucai3dExtra = obj.optString("extra");
                        fucai3dJson = obj;
                    }
                }
                // When the fucai3d entry carried a non-empty extra, its result field in the reply
                // JSON is overwritten with extra and parsed again, and that second result becomes
                // lastOpenResult of the fucai3d item; an entry with result R and extra E yields an
                // item built from R whose lastOpenResult is built from E.
                for (LotteryResult entity : list) {

                    if (fucai3dJson == null || TextUtils.isEmpty(fucai3dExtra)) {
                        continue;
                    }
                    if (entity.config.code.equals("fucai3d")) {
                        fucai3dJson.put("result", fucai3dExtra);
                        entity.lastOpenResult = ApiPathMap.lotteryConfigs.get("fucai3d").parseOpen(fucai3dJson, null);
                    }
                }
                return list;
            }
        };
        execute(spec);
    }

    /**
     * The latest draw of one lottery, handed to the listener as {"data": draw} for the lottery's
     * own config to parse.
     */
    public void loadLatestResult(int reqCode, ResultCallback listener, String key) {
        RequestSpec spec = new RequestSpec();
        spec.requestCode = reqCode;
        spec.url = resolveUrl("/v6/lotterynums/latest?keys=" + key);
        spec.resultType = 3;
        spec.responseListener = listener;
        spec.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object response) throws JSONException {
                JSONObject reply = new JSONObject();
                // getJSONArray and getJSONObject(0) throw JSONException when data is missing or
                // empty; only the first entry is kept, so a key string naming several lotteries
                // would lose all but one.
                reply.put("data", ((JSONObject) response).getJSONArray("data").getJSONObject(0));
                return reply;
            }
        };
        execute(spec);
    }

    public io.reactivex.Observable<String> getRealtimeInfoFeed(String key) {
        // Same pattern as getTopNoticeFeed, with lottery_key and key as the extra pair.
        return new HttpStringObservable("prediction_realtimeinfo",
                "/v7/predict/realtimeinfo", 0, "lottery_key", key);
    }

    public void getRealtimeInfoList(int requestCode, ResultCallback listener, String key) {
        String url = ApiUrlBuilder.getInstance().secureApiUrl("/v7/predict/realtimeinfolist?lottery_key="
                + key);
        RequestSpec spec = new RequestSpec();
        spec.requestCode = requestCode;
        spec.url = url;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    public void checkSid(int requestCode, ResultCallback listener) {
        String url = ApiUrlBuilder.getInstance().secureApiUrl("/v7/user/checksid");
        RequestSpec spec = new RequestSpec();
        spec.requestCode = requestCode;
        spec.url = url;
        spec.requestMethod = Request.Method.GET;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    public void getPicNames(int requestCode, ResultCallback listener) {
        String url = ApiUrlBuilder.getInstance().secureApiUrl("/v7/qxclongpic/getnames");
        RequestSpec spec = new RequestSpec();
        spec.requestCode = requestCode;
        spec.url = url;
        spec.requestMethod = Request.Method.GET;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    public void getPicInfo(int requestCode, ResultCallback listener, String qid) {
        String url = ApiUrlBuilder.getInstance().secureApiUrl("/v7/qxclongpic/picinfo");
        RequestSpec spec = new RequestSpec();
        spec.requestCode = requestCode;
        spec.url = url;
        // qid travels as a GET parameter.
        spec.parameters = CommonUtils.mapOf("qid", qid);
        spec.requestMethod = Request.Method.GET;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    public void thumbUpPic(int requestCode, ResultCallback listener, String qid) {
        String url = ApiUrlBuilder.getInstance().secureApiUrl("/v7/qxclongpic/thumbup");
        RequestSpec spec = new RequestSpec();
        spec.requestCode = requestCode;
        spec.url = url;
        // The qid travels in parameters even though requestMethod is POST and no body is set.
        spec.parameters = CommonUtils.mapOf("qid", qid);
        spec.requestMethod = Request.Method.POST;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    public void getRandomDreamList(int requestCode, ResultCallback listener) {
        String url = ApiUrlBuilder.getInstance().secureApiUrl("/v7/guessdream/getrandomlist");
        RequestSpec spec = new RequestSpec();
        spec.requestCode = requestCode;
        spec.url = url;
        spec.requestMethod = Request.Method.GET;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    public void queryDream(int requestCode, ResultCallback listener, String keyword) {
        String url = ApiUrlBuilder.getInstance().secureApiUrl("/v7/guessdream/getquerydata");
        RequestSpec spec = new RequestSpec();
        spec.requestCode = requestCode;
        spec.url = url;
        spec.parameters = CommonUtils.mapOf("keyword", keyword);
        spec.requestMethod = Request.Method.GET;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    public void getGuessList(int requestCode, ResultCallback listener, String input) {
        String url = ApiUrlBuilder.getInstance().secureApiUrl("/v7/guessdream/getguesslist");
        RequestSpec spec = new RequestSpec();
        spec.requestCode = requestCode;
        spec.url = url;
        // input is sent as issue_list.
        spec.parameters = CommonUtils.mapOf("issue_list", input);
        spec.requestMethod = Request.Method.GET;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    public void generateNumbers(int requestCode,  ResultCallback listener, HashMap<String, String> arg) {
        String url = ApiUrlBuilder.getInstance().secureApiUrl("/v8/zhinenggui/generatenumbers");
        RequestSpec spec = new RequestSpec();
        spec.requestCode = requestCode;
        spec.url = url;
        // The caller's map becomes the parameters as is, with nothing added, so the spec and the
        // caller hold the same map object.
        spec.parameters = arg;
        spec.requestMethod = Request.Method.GET;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }

    public void getToolsList(int requestCode, ResultCallback listener) {
        String url = ApiUrlBuilder.getInstance().secureApiUrl("/v7/assist_tools/gettools/n7xingcai");
        RequestSpec spec = new RequestSpec();
        spec.requestCode = requestCode;
        spec.url = url;
        spec.requestMethod = Request.Method.GET;
        spec.resultType = 3;
        spec.responseListener = listener;
        execute(spec);
    }
}
