/*
 * Holds at most one pending community post, persists it as JSON in the cache under community_key,
 * and publishes it to the server. sendMessage marks the post as sending (state 0), saves it and
 * broadcasts it on RxBus, then publishes it if asked. Publishing uploads images first, fetches a
 * server timestamp when the post has a position, and passes this instance to publishSocial as the
 * callback. onSuccess broadcasts the server's copy with state 1 and clears the slot; handleError
 * marks the post failed (state 2), broadcasts it and saves it. checkPendingState runs on creation
 * and on reads, drops expired or published posts, and turns other unfinished ones into failed
 * ones.
 */
package com.pelmebex.publish;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.common.live.LiveMsg;
import com.pelmebex.common.live.LivePosition;
import com.pelmebex.common.live.LivePrediction;
import com.pelmebex.core.analytics.AnalyticsTracker;
import com.pelmebex.core.datahandler.AppConfig;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.domain.UserInfo;
import com.pelmebex.core.util.CacheUtils;
import com.pelmebex.core.util.FileUtils;
import com.pelmebex.doubleball.RxBus;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostPublisher implements ResultCallback {
    /**
     * The single pending post: restoreCache and saveToCache set it, and clearPending sets it to
     * null.
     */
    private LiveMsg pendingMsg;
    /**
     * Created eagerly when the class is first used. The constructor reads the cache through
     * DoubleBallApplication.getInstance(), so the application must already be available at that
     * point.
     */
    private static PostPublisher instance = new PostPublisher();

    private PostPublisher() {
        restoreCache();
    }

    /**
     * Re-runs the state rules on every read, except while the post is being sent (state 0), so an
     * expired or already published post is dropped before a caller sees it.
     */
    public LiveMsg getPendingMsg() {
        if (pendingMsg == null || pendingMsg.state != 0) {
            checkPendingState();
        }
        return pendingMsg;
    }

    public static PostPublisher getInstance() {
        return instance;
    }

    private void restoreCache() {
        String cache = CacheUtils.getCacheString(DoubleBallApplication.getInstance().getApplicationContext(), "community_key");
        if (!TextUtils.isEmpty(cache)) {
            pendingMsg = fromJson(cache);
        }
        // toJson does not store state, so a restored post carries LiveMsg's default state. Unless
        // that default is 1 or 2, this call immediately marks the post failed with errorType 101.
        checkPendingState();
    }

    private void checkPendingState() {
        if (pendingMsg != null) {
            pendingMsg.cached = true;
            // A cached post older than 12 hours is dropped
            long publishTimeoutThreshold = 12 * 3600 * 1000;
            if (System.currentTimeMillis() - pendingMsg.publishTime > publishTimeoutThreshold) {
                clearPending(false);
            } else if (pendingMsg.state == 1) {
                clearPending(false);
            } else if (pendingMsg.state != 2) {
                // Any other state means the send never finished, so the post becomes a failed one
                // with the same generic tip and type 101 that handleError uses, and is saved
                // again.
                pendingMsg.state = 2;
                pendingMsg.errorType = 101;
                pendingMsg.errorTip = "\u8be5\u5e16\u53d1\u5e03\u5931\u8d25\uff0c\u70b9\u51fb\u6b64\u5904\u91cd\u65b0\u53d1\u5e03";
                pendingMsg.abnormal = true;
                saveToCache(pendingMsg);
            }
        }
    }

    /**
     * A null msg is ignored. saveToCache makes msg the pending post before the next lines touch
     * pendingMsg, so the abnormal reset applies to msg itself. With publish false, the post is
     * only saved and broadcast.
     */
    public void sendMessage(LiveMsg msg, boolean publish) {
        if (msg != null) {
            msg.state = 0;
            msg.cached = true;
            saveToCache(msg);
            pendingMsg.abnormal = false;
            RxBus.getInstance().post(msg);

            // Posts of type 3 also show a short toast.
            if (msg.type == 3) {
                Toast.makeText(DoubleBallApplication.getInstance(),
                        "\u5df2\u53d1\u9001\uff0c\u5ba1\u6838\u901a\u8fc7\u540e\uff0c\u5c06\u5728\u201c\u4e2d\u5956\u540d\u4eba\u5802\u201d\u4e2d\u663e\u793a\u3002",
                        Toast.LENGTH_SHORT).show();
            }
            if (publish) {
                publishMessage(msg);
            }
        }
    }

    public void publishMessage(LiveMsg msg) {
        // msg.images must be non-null. An empty list skips the upload and posts with an empty
        // image string.
        dispatchPublish(msg, !msg.images.isEmpty());
    }

    private void dispatchPublish(LiveMsg msg, boolean containImages) {
        if (containImages) {
            uploadImages(msg);
        } else {
            postToServer(msg, "");
        }
    }

    private void postToServer(final LiveMsg msg, final String images) {
        Log.e("lsy", "predict_data ====" + msg.preString);
        // With a position, the server timestamp is fetched first and passed as a string together
        // with longitude, latitude and landmarker; without a position, those four arguments are
        // empty strings. Both paths use msg.hashCode() as the request id.
        if (msg.position != null) {
            MangoApi.getInstance().getSocialTimestamp(msg.hashCode(), new ResultCallback() {
                @Override
                public void onSuccess(int requestId, Object result, Object tag) {
                    // optInt gives 0 when the timestamp is missing, which becomes the string 0.
                    String timestamp = "" + ((JSONObject) result).optInt("timestamp");
                    String landmarker = msg.position.landmarker;
                    String latitude = "" + msg.position.latitude;
                    String longitude = "" + msg.position.longitude;
                    MangoApi.getInstance().publishSocial(msg.hashCode(), instance, msg.content, msg.preString,
                            images, longitude, latitude, landmarker, timestamp, "" + msg.type, msg.winInfo, msg.winName, msg.lotteryKey);
                }

                @Override
                public boolean onError(int requestId, Object result, Object tag) {
                    // A failed timestamp request is handled the same way as a failed publish.
                    handleError(result.toString());
                    return false;
                }
            });
        } else {
            MangoApi.getInstance().publishSocial(msg.hashCode(), instance, msg.content, msg.preString, images,
                    "", "", "", "", "" + msg.type, msg.winInfo, msg.winName, msg.lotteryKey);
        }
    }

    private void saveToCache(LiveMsg msg) {
        // Replaces any earlier pending post, because there is only one slot.
        pendingMsg = msg;
        pendingMsg.cached = true;
        CacheUtils.putCacheString(DoubleBallApplication.getInstance().getApplicationContext(), "community_key", toJson(msg));
    }

    public void clearAndNotify() {
        clearPending(true);
    }

    public void clearPending(boolean notify) {
        pendingMsg = null;
        // Writing an empty value makes restoreCache skip the entry on the next start.
        CacheUtils.putCacheString(DoubleBallApplication.getInstance().getApplicationContext(), "community_key", "");
        if (notify) {
            // With notify, a bare LiveMsg with state 3 is broadcast so listeners learn that the
            // pending post is gone.
            LiveMsg msg = new LiveMsg();
            msg.state = 3;
            RxBus.getInstance().post(msg);
        }
    }

    /**
     * Requires msg.user and msg.images to be non-null. On a JSONException it returns an empty
     * string, which the cache then holds as no post.
     */
    private String toJson(LiveMsg msg) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", msg.type);
            root.put("lottery_key", msg.lotteryKey);
            // abnormal is written under both isa and isabnormality; fromJson reads both, and the
            // later read wins.
            root.put("isa", msg.abnormal);
            JSONObject userObj = new JSONObject();
            userObj.put("icon", msg.user.getIcon());
            userObj.put("name", msg.user.getName());
            userObj.put("id", msg.user.getId());
            root.put("user", userObj);
            JSONArray imagesArray = new JSONArray();
            for (int i = 0; i < msg.images.size(); i++) {
                imagesArray.put(msg.images.get(i));
            }
            root.put("images", imagesArray);
            JSONObject locObj = new JSONObject();
            LivePosition position = msg.position;
            if (position != null) {
                locObj.put("landmarker", position.landmarker);
                locObj.put("latitude", position.latitude);
                locObj.put("longitude", position.longitude);
            }
            root.put("location", locObj);
            root.put("publish_time", msg.publishTime);
            root.put("content", msg.content);
            root.put("score", msg.score);
            root.put("issue", msg.issue);
            root.put("award", msg.award);
            root.put("name", msg.winName);
            root.put("prestring", msg.preString);
            root.put("isclientmessage", msg.clientMessage);
            root.put("win_info", msg.winInfo);
            root.put("id", msg.id);
            root.put("isabnormality", msg.abnormal);
            root.put("erro_tip", msg.errorTip);
            root.put("error_type", msg.errorType);
            root.put("iscache", msg.cached);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return root.toString();
    }

    /**
     * Missing keys fall back to the opt defaults. A JSONException, from the root or from
     * preString, returns null and clears the cache with a state-3 broadcast.
     */
    private LiveMsg fromJson(String json) {
        LiveMsg msg = new LiveMsg();
        try {
            JSONObject root = new JSONObject(json);
            msg.type = root.optInt("type");
            msg.lotteryKey = root.optString("lottery_key");
            msg.abnormal = root.optBoolean("isa");
            UserInfo user = new UserInfo();
            JSONObject userJson = root.optJSONObject("user");
            if (userJson != null) {
                user.setName(userJson.optString("name"));
                user.setIcon(userJson.optString("icon"));
                user.setId(userJson.optInt("id"));
            }
            msg.user = user;
            ArrayList<String> images = new ArrayList<>();
            JSONArray imagesJson = root.optJSONArray("images");
            if (imagesJson != null) {
                for (int i = 0; i < imagesJson.length(); i++) {
                    images.add(imagesJson.optString(i));
                }
            }
            msg.images = images;
            msg.publishTime = root.optLong("publish_time");
            msg.content = root.optString("content");
            msg.preString = root.optString("prestring");
            if (!TextUtils.isEmpty(msg.preString)) {
                // preString itself holds the prediction as JSON, so malformed text here discards
                // the whole restored post.
                msg.prediction = LivePrediction.fromJson(new JSONObject(msg.preString));
            }
            // position is restored only when a non-empty location was stored, so a restored post
            // without one skips the timestamp path in postToServer.
            LivePosition position = new LivePosition();
            JSONObject locationJson = root.optJSONObject("location");
            if (locationJson != null && locationJson.length() > 0) {
                position.longitude = locationJson.optDouble("longitude");
                position.latitude = locationJson.optDouble("latitude");
                position.landmarker = locationJson.optString("landmarker");
                msg.position = position;
            }
            msg.score = root.optString("score");
            msg.issue = root.optString("issue");
            msg.award = root.optString("award");
            msg.winName = root.optString("name");
            msg.clientMessage = root.optBoolean("isclientmessage");
            msg.id = root.optString("id");
            msg.winInfo = root.optString("win_info");
            msg.abnormal = root.optBoolean("isabnormality");
            msg.errorTip = root.optString("erro_tip");
            msg.errorType = root.optInt("error_type");
            msg.cached = root.optBoolean("iscache");
        } catch (JSONException e) {
            msg = null;
            clearAndNotify();
        }
        return msg;
    }

    /**
     * The server's copy of the post is broadcast with state 1 (and pinnedState 1: the server's lists
     * hold it now), then the pending post is cleared without the state-3 notice.
     */
    @Override
    public void onSuccess(int requestId, Object result, Object tag) {
        AnalyticsTracker.getInstance().trackEvent("none", "process_graph", "publish_success");
        // The server's copy comes from the result's message object. clearPending below runs even
        // when LiveMsg.fromJson yields null.
        LiveMsg msg = LiveMsg.fromJson(((JSONObject) result).optJSONObject("message"));
        if (msg != null) {
            msg.state = 1;
            msg.cached = false;
            msg.pinnedState = 1;
            RxBus.getInstance().post(msg);
        }
        clearPending(false);
    }

    @Override
    public boolean onError(int requestId, Object result, Object tag) {
        handleError(result.toString());
        return true;
    }

    private void handleError(String result) {
        String errorTip;
        int errorType;
        AnalyticsTracker.getInstance().trackEvent("none", "process_graph", "publish_fail");
        // Codes are matched as substrings of the error text in this order, and the first match
        // wins. 40002 and 40004 map to type 102, 40003 and 40005 to 103, and 40007 to 104.
        // Anything else maps to 101, including the empty text the uploader passes.
        if (result.contains("40002")) {
            errorTip = "\u60a8\u5df2\u88ab\u7981\u8a00\uff0c\u8bf7\u89e3\u7981\u4e4b\u540e\u518d\u6b21\u5c1d\u8bd5";
            errorType = 102;
        } else if (result.contains("40003")) {
            errorTip = "\u60a8\u5df2\u53d1\u5e03\u76f8\u540c\u5185\u5bb9\uff0c\u70b9\u51fb\u6b64\u5904\u518d\u6b21\u7f16\u8f91";
            errorType = 103;
        } else if (result.contains("40004")) {
            errorTip = "\u4eca\u65e5\u53d1\u5e16\u6b21\u6570\u5df2\u8fbe\u4e0a\u9650\uff0c\u660e\u5929\u518d\u6765\u53d1\u5e03";
            errorType = 102;
        } else if (result.contains("40005")) {
            errorTip = "\u8be5\u5e16\u5b57\u6570\u4e0d\u8db3\uff0c\u70b9\u51fb\u6b64\u5904\u518d\u6b21\u7f16\u8f91";
            errorType = 103;
        } else if (result.contains("40007")) {
            errorTip = "\u9700\u7ed1\u5b9a\u624b\u673a\u53f7\u624d\u53ef\u53d1\u5e03";
            errorType = 104;
        } else {
            errorTip = "\u8be5\u5e16\u53d1\u5e03\u5931\u8d25\uff0c\u70b9\u51fb\u6b64\u5904\u91cd\u65b0\u53d1\u5e03";
            errorType = 101;
        }
        // With no pending post, for example after it was cleared, only the analytics event is
        // recorded.
        if (pendingMsg != null) {
            pendingMsg.state = 2;
            pendingMsg.errorTip = errorTip;
            pendingMsg.errorType = errorType;
            pendingMsg.abnormal = true;
            RxBus.getInstance().post(pendingMsg);
            saveToCache(pendingMsg);
        }
    }

    public String getPublishKey() {
        return MessageIdGenerator.nextMessageId();
    }

    /**
     * Compresses on a new background thread. The callback runs on that thread and only when a file
     * was produced, so it is never called on failure.
     */
    public void compressImage(final String path, final CompressCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File compressed = null;
                try {
                    compressed = Compressor.getInstance(DoubleBallApplication.getInstance().getApplicationContext()).compressToFile(new File(path));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null && compressed != null) {
                    callback.onCompressed(compressed.getAbsolutePath());
                }
            }
        }).start();
    }

    public boolean hasPendingMsg() {
        return pendingMsg != null;
    }

    private void uploadImages(final LiveMsg msgToPublish) {
        // The token request uses the post's hashCode as its id. A null response does nothing
        // further: no error is reported and the post stays in state 0.
        MangoApi.getInstance().getQiniuAuth(msgToPublish.hashCode(), new ResultCallback() {
            @Override
            public void onSuccess(int requestId, Object result, Object tag) {
                JSONObject json = (JSONObject) result;
                if (json != null) {
                    // A missing token becomes an empty string, and surrounding whitespace is
                    // trimmed.
                    String token = json.optString("token", "").trim();
                    ImageUploader uploader = new ImageUploader(token, msgToPublish.images, msgToPublish.hashCode());
                    uploader.setCallback(new UploadCallback() {
                        @Override
                        public void onUploaded(String images) {
                            postToServer(msgToPublish, images);
                        }
                    });
                    // run is called directly on the thread that delivered this callback; each
                    // upload reports back through its own completion handler.
                    uploader.run();
                }
            }

            @Override
            public boolean onError(int requestId, Object result, Object tag) {
                handleError(result.toString());
                return false;
            }
        });
    }

    public interface CompressCallback {
        void onCompressed(String path);
    }

    public interface UploadCallback {
        void onUploaded(String images);
    }

    /**
     * Inner class, so a failed upload can call the enclosing handleError. It uploads each local
     * file under a key built in the constructor and reports the comma-joined URLs once every
     * upload has succeeded.
     */
    class ImageUploader implements Runnable {
        int msgId;
        String token;
        ArrayList<String> localPaths;
        /**
         * remoteKeys[i] is the key for localPaths[i], and the reordering in run depends on that
         * index match.
         */
        ArrayList<String> remoteKeys = new ArrayList<>();
        Configuration configuration = AppConfig.getInstance().uploadConfiguration();
        UploadManager uploadManager = new UploadManager(configuration);
        ArrayList<String> uploadedUrls = new ArrayList<>();
        StringBuffer resultBuffer = new StringBuffer();
        /**
         * Set by the first failed upload. Later completions then return at once, so the error is
         * reported once and the callback never fires.
         */
        boolean aborted = false;
        private UploadCallback callback;

        public ImageUploader(String token, ArrayList<String> localPaths, int msgId) {
            this.msgId = msgId;
            this.token = token;
            this.localPaths = localPaths;
            for (int i = 0; i < localPaths.size(); i++) {
                String localPath = localPaths.get(i);
                // FileUtils here is com.pelmebex.core.util.FileUtils from the imports, which
                // shadows this package's FileUtils. Keys take the form yyyyMMdd/<md5 of file>.jpg,
                // so the same file gives the same key on the same day.
                String format = new SimpleDateFormat("yyyyMMdd")
                        .format(System.currentTimeMillis());
                String key = format + "/" + FileUtils.fileMd5(new File(localPath)) + ".jpg";
                remoteKeys.add(key);
            }
        }

        public void setCallback(UploadCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            for (int i = 0; i < localPaths.size(); i++) {
                String filePath = localPaths.get(i);
                String cloudKey = remoteKeys.get(i);
                uploadManager.put(filePath, cloudKey, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        if (aborted) {
                            return;
                        }
                        if (info.isOK()) {
                            // The public URL is the configured prefix followed by the key.
                            String url = AppConfig.getInstance().uploadUrlPrefix + key;
                            uploadedUrls.add(url);
                        } else {
                            aborted = true;
                            handleError("");
                            return;
                        }
                        // Completions can arrive in any order, so only the one that brings the
                        // count up to the number of files builds the result.
                        if (uploadedUrls.size() == localPaths.size()) {
                            // Put the uploaded URLs back into the order of the local files
                            ArrayList<String> sortedList = new ArrayList<>();
                            // Each key is matched to the URL that contains it. For example, keys
                            // ka and kb completing as kb then ka give uploadedUrls of prefix+kb,
                            // prefix+ka, and a sortedList of prefix+ka, prefix+kb.
                            for (int i = 0; i < remoteKeys.size(); i++) {
                                String remoteKey = remoteKeys.get(i);
                                for (int j = 0; j < uploadedUrls.size(); j++) {
                                    String uploadedUrl = uploadedUrls.get(j);
                                    if (uploadedUrl.contains(remoteKey)) {
                                        sortedList.add(uploadedUrl);
                                        break;
                                    }
                                }
                            }
                            // Joins the URLs with commas and no trailing comma, which gives
                            // prefix+ka,prefix+kb for the example above.
                            for (int m = 0; m < sortedList.size(); m++) {
                                resultBuffer.append(sortedList.get(m));
                                if (m < sortedList.size() - 1) {
                                    resultBuffer.append(",");
                                }
                            }
                            String images = resultBuffer.toString();
                            if (callback != null) {
                                callback.onUploaded(images);
                            }
                        }
                    }
                }, null);
            }
        }
    }
}
