/*
 * Gathers a post from the Intent that opened PublishActivity and from the activity's inputs,
 * checks it, and hands it to PostPublisher. parseIntent must run before loadData, which draws the
 * UI for the post type from the state parseIntent set. Results for predictions, photos, login and
 * issues update the same lists, and submit builds a LiveMsg from them. photos is the list handed
 * to the activity's showPhotos, so every change here is followed by refreshPhotos. A passed
 * message overrides the Intent's type, adds its images, and is reused by submit.
 */
package com.pelmebex.publish;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.pelmebex.common.fragment.CommunityTypeFragment;
import com.pelmebex.common.fragment.LiveLotteryTypePredictionFragment;
import com.pelmebex.common.live.LiveMsg;
import com.pelmebex.common.live.LivePosition;
import com.pelmebex.common.live.LivePrediction;
import com.pelmebex.common.model.LocationBean;
import com.pelmebex.common.model.SendAwardBean;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.login.LoginActivity;

import java.util.ArrayList;

import mango.common.navigation.FragmentLauncher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter of PublishActivity. Type 0 is a post (with a prediction when "result" is given),
 * 2 a lottery-ticket photo (晒彩票), 3 an award (晒奖). The post goes to PostPublisher, which keeps
 * it as the pending post until the server has it.
 */
public class PublishView {
    /** Photos a post may carry. */
    public static final int MAX_PHOTOS = 9;

    private final PublishActivity activity;
    private int type;
    private String lotteryKey = "";
    private long rbAmount;
    private SendAwardBean award;
    private LiveMsg message;
    /**
     * predictions holds each prediction's raw JSON text, and predictionItems holds its parsed form
     * at the same index. addPrediction changes both together so the indices stay aligned.
     */
    private final ArrayList<String> predictions = new ArrayList<>();
    private final ArrayList<LivePrediction> predictionItems = new ArrayList<>();
    private final ArrayList<String> photos = new ArrayList<>();
    /**
     * Filled by loadData for award posts; onGradeSelected indexes into it.
     */
    private final ArrayList<String> grades = new ArrayList<>();
    private LocationBean publicLocation;
    private LocationBean privateLocation;
    /**
     * The location sent with the post; null means none is shown. setPublicLocation selects its
     * location by default.
     */
    private LocationBean selectedLocation;
    /**
     * Set by the activity before the camera starts, and read back when request 101 returns.
     */
    private String cameraPath;

    public PublishView(PublishActivity activity) {
        this.activity = activity;
    }

    public void parseIntent(Intent intent) {
        type = intent.getIntExtra("type", 0);
        // A missing extra is replaced by "", so lotteryKey is never null when passed on to pickers
        // and the message.
        lotteryKey = intent.getStringExtra("lottery_key");
        if (lotteryKey == null) {
            lotteryKey = "";
        }
        rbAmount = intent.getLongExtra("rbAmount", 0);
        award = (SendAwardBean) intent.getSerializableExtra("data");
        message = intent.getParcelableExtra("message");
        String result = intent.getStringExtra("result");
        if (!TextUtils.isEmpty(result)) {
            // Passing -1 appends rather than replaces.
            addPrediction(result, -1);
        }
        ArrayList<String> images = intent.getStringArrayListExtra("images");
        if (images != null) {
            photos.addAll(images);
        }
        // A passed message takes precedence. Its type overrides the "type" extra, and its images
        // are merged after the Intent's without duplicates, so images [a] and message images [a,
        // b] give [a, b].
        if (message != null) {
            type = message.type;
            for (String image : message.images) {
                if (!photos.contains(image)) {
                    photos.add(image);
                }
            }
        }
    }

    public void loadData() {
        // Each photo cell is a square a quarter of the screen wide; 1080 px gives 270.
        int photoWidth = activity.getResources().getDisplayMetrics().widthPixels / 4;
        activity.showPhotos(photos, photoWidth, photoWidth, true);
        if (type == 2) {
            activity.showPhotoRequirement();
        } else if (type == 3) {
            // Without an award the title falls back to "晒奖". The second flag is true only when the
            // award carries a code.
            activity.showAwardMode(award != null ? award.name : "晒奖", award != null && !TextUtils.isEmpty(award.code), true);
            // The order here is the index onGradeSelected receives from the picker.
            grades.add("一等奖");
            grades.add("二等奖");
            grades.add("三等奖");
            grades.add("其他");
            activity.showGradePicker(grades);
        } else {
            activity.showPredictionMode(!predictions.isEmpty(), buildPredictionDesc());
            activity.showPredictions(predictionItems);
            // The "again" control shows only while no prediction has been chosen.
            activity.setAgainVisible(predictions.isEmpty());
        }
        // Editing a message restores its text fields. Empty ones leave the views as they are.
        if (message != null) {
            activity.setContentText(message.content);
            if (!TextUtils.isEmpty(message.score)) {
                activity.setScoreText(message.score);
            }
            if (!TextUtils.isEmpty(message.issue)) {
                activity.setIssueText(message.issue);
            }
            if (!TextUtils.isEmpty(message.award)) {
                activity.setGradeText(message.award);
            }
        }
    }

    /**
     * Describes only the first prediction, with rbAmount as the count: issue "123" with 5 gives
     * "第123期 共5注".
     */
    private String buildPredictionDesc() {
        if (predictionItems.isEmpty()) {
            return "";
        }
        LivePrediction prediction = predictionItems.get(0);
        return "第" + prediction.issue + "期 共" + rbAmount + "注";
    }

    /**
     * A position inside the list replaces that entry, and any other, such as -1, appends. Text
     * that is not valid JSON is logged, and neither list changes.
     */
    private void addPrediction(String result, int position) {
        try {
            LivePrediction prediction = LivePrediction.fromJson(new JSONObject(result));
            if (position >= 0 && position < predictions.size()) {
                predictions.set(position, result);
                predictionItems.set(position, prediction);
            } else {
                predictions.add(result);
                predictionItems.add(prediction);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onAddPredictionResult(Intent data) {
        // Keeps the previous amount when the result carries none.
        rbAmount = data.getLongExtra("rbAmount", rbAmount);
        addPrediction(data.getStringExtra("result"), -1);
        refreshPredictions();
    }

    public void onChangePredictionResult(Intent data) {
        rbAmount = data.getLongExtra("rbAmount", rbAmount);
        int position = -1;
        try {
            // The position may come back as a string, as selectPrediction sends it, or as an int.
            // A missing string becomes "null", which fails to parse and falls through to the int
            // lookup. That defaults to -1, which appends.
            position = Integer.parseInt(String.valueOf(data.getStringExtra("position")));
        } catch (NumberFormatException e) {
            position = data.getIntExtra("position", -1);
        }
        addPrediction(data.getStringExtra("result"), position);
        refreshPredictions();
    }

    /**
     * Repeats the prediction part of loadData, except that the item list is not handed over again.
     */
    private void refreshPredictions() {
        activity.showPredictionMode(!predictions.isEmpty(), buildPredictionDesc());
        activity.setAgainVisible(predictions.isEmpty());
    }

    /**
     * requestCode 10 picks a new prediction: the type list first, as the room opens it, whose
     * picker hands the result back here. 11 changes the one at position.
     */
    public void selectPrediction(int requestCode, int position) {
        Bundle args = new Bundle();
        // An out-of-range position falls back to picking a new prediction, even for request code
        // 11.
        if (requestCode == 11 && position >= 0 && position < predictions.size()) {
            args.putBoolean("update_key", true);
            // Sent as a string; onChangePredictionResult parses it back.
            args.putString("position", String.valueOf(position));
            args.putString("select_number", predictions.get(position));
            args.putString("ik_flag_for_prediction", predictionItems.get(position).type);
            FragmentLauncher.launchForResult(activity, requestCode, LiveLotteryTypePredictionFragment.class, args);
        } else {
            args.putString("lotteryKey", lotteryKey);
            FragmentLauncher.launchForResult(activity, requestCode, CommunityTypeFragment.class, args);
        }
    }

    public void onPhotoClick(int position) {
        // Only the trailing add cell, at position photos.size(), opens the gallery. Clicks on
        // existing photos do nothing here.
        if (position >= photos.size()) {
            if (photos.size() >= MAX_PHOTOS) {
                activity.showToast("最多上传" + MAX_PHOTOS + "张图片");
                return;
            }
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // 102 is the gallery code that onPhotoResult handles.
            activity.startActivityForResult(intent, 102);
        }
    }

    public void removePhoto(int position) {
        // Out-of-range positions are ignored.
        if (position >= 0 && position < photos.size()) {
            photos.remove(position);
            activity.refreshPhotos();
        }
    }

    /**
     * 101 camera (photo at cameraPath), 102 gallery (content uri), 104 a path handed back in
     * "path".
     */
    public void onPhotoResult(Intent data, int requestCode) {
        String path = null;
        if (requestCode == 101) {
            // The camera result uses the stored path, so data is not read here.
            path = cameraPath;
        } else if (requestCode == 102 && data != null && data.getData() != null) {
            path = getPath(data.getData());
        } else if (requestCode == 104 && data != null) {
            path = data.getStringExtra("path");
        }
        // Empty paths, and any photo past MAX_PHOTOS, are dropped without a message.
        if (!TextUtils.isEmpty(path) && photos.size() < MAX_PHOTOS) {
            photos.add(path);
            activity.refreshPhotos();
        }
    }

    /**
     * File URIs are used as they are, and other URIs are resolved through the DATA column. When
     * there is no cursor, the URI path is used. A cursor with no row gives null, which
     * onPhotoResult skips.
     */
    private String getPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    public void onLoginResult(Intent data) {
        // Submits again only if the login succeeded; data is not read.
        if (User.isLoggedIn()) {
            submit();
        }
    }

    public void onBack() {
        // Leaving asks for confirmation when there is text or any photo. Chosen predictions alone
        // do not trigger it.
        if (!TextUtils.isEmpty(activity.getContent()) || !photos.isEmpty()) {
            activity.showExitConfirm();
        } else {
            activity.finish();
        }
    }

    public void onDialogConfirm() {
        activity.finish();
    }

    public void onLocationClick() {
        ArrayList<String> names = new ArrayList<>();
        names.add("不显示位置");
        if (publicLocation != null) {
            names.add(publicLocation.getName());
        }
        activity.setLocationOptions(names);
        activity.showLocationPicker();
    }

    public void onLocationSelected(int index) {
        // Index 0 is always "不显示位置". Any other index picks the public location, the only other
        // option onLocationClick offers.
        if (index == 0 || publicLocation == null) {
            selectedLocation = null;
            activity.setLocationText("不显示位置");
        } else {
            selectedLocation = publicLocation;
            activity.setLocationText(publicLocation.getName());
        }
    }

    public void setPublicLocation(LocationBean location) {
        publicLocation = location;
        // A new public location is also selected, so the post shows it unless the user picks
        // otherwise.
        selectedLocation = location;
    }

    public void setPrivateLocation(LocationBean location) {
        privateLocation = location;
    }

    public void onIssueClick() {
        activity.requestIssues(lotteryKey);
    }

    /**
     * The issues of the lottery: the first one is taken unless the user picked one.
     */
    public void onIssueResult(JSONObject json) {
        // Two reply shapes are handled: a "data" array of issues, or a single "issue" field.
        JSONArray list = json.optJSONArray("data");
        if (list != null && list.length() > 0) {
            JSONObject first = list.optJSONObject(0);
            // An issue already in the field is kept.
            if (first != null && TextUtils.isEmpty(activity.getIssue())) {
                activity.setIssueText(first.optString("issue"));
            }
        } else if (json.has("issue")) {
            activity.setIssueText(json.optString("issue"));
        }
    }

    public void onGradeSelected(int index) {
        if (index >= 0 && index < grades.size()) {
            activity.setGradeText(grades.get(index));
        }
    }

    public void onScoreFocusChange(boolean hasFocus) {
        if (!hasFocus) {
            String score = activity.getScore();
            // Drops a trailing dot when the field loses focus, so "12." becomes "12".
            if (!TextUtils.isEmpty(score) && score.endsWith(".")) {
                activity.setScoreText(score.substring(0, score.length() - 1));
            }
        }
    }

    public void resume() {
        // Turns submitting back on; submit disables it before sending.
        activity.setSubmitEnabled(true);
    }

    /**
     * Returns the live list rather than a copy, so changes made through it alter what submit
     * sends.
     */
    public ArrayList<String> getPhotos() {
        return photos;
    }

    public void submit() {
        // Checks run in this order: login (the login screen opens and onLoginResult retries),
        // network, any pending post, photos for types 2 and 3, a grade for type 3, and finally
        // non-empty content.
        if (!User.isLoggedIn()) {
            LoginActivity.start(activity, null);
            return;
        }
        if (!CommonUtils.isNetworkAvailable(activity)) {
            activity.showToast("网络不可用，请检查网络");
            return;
        }
        // Editing an existing message skips the pending-post check.
        if (PostPublisher.getInstance().hasPendingMsg() && message == null) {
            activity.showMessage("提示", "您还有一条帖子正在发布", "确定");
            return;
        }
        String content = activity.getContent();
        if ((type == 2 || type == 3) && photos.isEmpty()) {
            activity.showToast("请上传图片");
            return;
        }
        if (type == 3 && TextUtils.isEmpty(activity.getGrade())) {
            activity.showToast("请选择中奖等级");
            return;
        }
        // Any one of text, a photo or a prediction is enough.
        if (TextUtils.isEmpty(content) && photos.isEmpty() && predictions.isEmpty()) {
            activity.showToast("请输入内容");
            return;
        }
        // Disabled so repeated taps cannot send twice; resume enables it again.
        activity.setSubmitEnabled(false);
        // Reusing the passed message means its fields are overwritten in place.
        LiveMsg msg = message != null ? message : new LiveMsg();
        msg.type = type;
        msg.content = content;
        msg.lotteryKey = lotteryKey;
        msg.user = User.getCurrent().getUserInfo();
        msg.publishTime = System.currentTimeMillis();
        // A copy, so later changes to photos do not alter the message being sent.
        msg.images = new ArrayList<>(photos);
        if (!predictions.isEmpty()) {
            // Only the first prediction goes with the post.
            msg.preString = predictions.get(0);
            msg.prediction = predictionItems.get(0);
        }
        // A location without a point is not attached.
        if (selectedLocation != null && selectedLocation.getPoint() != null) {
            LivePosition position = new LivePosition();
            position.landmarker = selectedLocation.getName();
            position.latitude = selectedLocation.getPoint().getLatitude();
            position.longitude = selectedLocation.getPoint().getLongitude();
            msg.position = position;
        }
        if (type == 3) {
            msg.issue = activity.getIssue();
            msg.award = activity.getGrade();
            msg.score = activity.getScore();
            // Without an award, winName, keyName and winInfo keep whatever the message already
            // had.
            if (award != null) {
                msg.winName = award.name;
                msg.keyName = award.name;
                msg.winInfo = award.code;
            }
        }
        PostPublisher.getInstance().sendMessage(msg, true);
        // Finishes with RESULT_OK as soon as the post is handed off, without waiting for the
        // server.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    public void setCameraPath(String cameraPath) {
        this.cameraPath = cameraPath;
    }
}
