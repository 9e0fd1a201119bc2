/*
 * Turns a server JSON post into a live-feed message and carries it between Android components
 * through a Parcel. fromJson reads the post's fields, passes the like and comment counts to
 * PraiseManager and keeps what it returns, takes the praised flag from PraiseUtil by id, and
 * builds the nested LivePrediction from "predict_data". The Parcel constructor and writeToParcel
 * must list the same fields in the same order, and several run-time flags are left out of that
 * list. equals and hashCode compare posts by author, text, type and win fields rather than by id.
 */
package com.pelmebex.common.live;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelmebex.common.model.PraiseManager;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.datahandler.AdJsonParser;
import com.pelmebex.core.domain.UserInfo;
import com.pelmebex.core.util.PraiseUtil;
import com.pelmebex.lotteryinfo.LotteryBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveMsg implements Parcelable {

    public String id = "";

    public UserInfo user;

    public int priority;

    public long publishTime = 0, upTime = 0;

    /**
     * sourceType starts at 101 and fromJson never sets it, so it changes only when other code
     * assigns it or a Parcel copy carries another value.
     */
    public int commentCount = 0, thumbUpCount = 0, state = 0, shareCount = 0, sort =
        0, sourceType =
            101;

    public String topicId = "";

    public int type = 0;

    /**
     * The object fromJson read this post from, kept as given; it is not parcelled, so a copy read
     * back from a Parcel has it null.
     */
    public JSONObject json;

    /**
     * praised comes from PraiseUtil by id, not from the JSON; fromJson never sets isRead or isNew.
     */
    public boolean isAnonymous = false, isHidden = false, praised = false, isRead, isNew;

    public String content = "", extraInfo;

    /**
     * Image URLs from "images", holding only the non-empty entries in server order.
     */
    public ArrayList<String> images = new ArrayList<String>();

    public LivePrediction prediction;

    public LivePosition position;

    /**
     * Not parcelled, and fromJson leaves it empty.
     */
    public ArrayList<Object> tags = new ArrayList<>();

    public boolean isFollowed = false;

    /**
     * States the lists keep for the run: whether this user has reported the post, whether it is
     * locked (cannot be opened or reported), whether comments are off, and whether the pinned post
     * is published, so the server's first page already lists it (1). They are not parcelled.
     */
    public boolean reported, locked, commentDisabled;

    public int pinnedState;

    /**
     * A post this device is publishing (PostPublisher): cached while it is being sent, abnormal
     * when sending failed (errorType 101..104 with errorTip), clientMessage for the local copy,
     * preString the prediction JSON and winInfo the award text sent with it.
     */
    public boolean cached, abnormal, clientMessage;

    public int errorType;

    public String errorTip, preString, winInfo;

    /** How the detail page shows the post: the sender line and the original-size images. */
    public boolean showSender, showOriginal;

    public String senderName;

    public String deviceInfo = "";

    public ArrayList<UserInfo> users = new ArrayList<UserInfo>();

    public String award, score, issue, winName, awardText, winDesc;

    public String keyName;

    public boolean vip = false, isDeleted;

    public int isCheck;

    public boolean needRequest;

    public String lotteryKey = "other";

    public static final String SHUANGSEQIU_KEY = TrendUtil.getCodeByType(LotteryBase.LotteryType.SHUANGSEQIU),
        DALETOU_KEY = TrendUtil.getCodeByType(LotteryBase.LotteryType.DALETOU),
        FUCAI3D_KEY = TrendUtil.getCodeByType(LotteryBase.LotteryType.FUCAI3D);

    public LiveMsg() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, with each boolean as one byte
     * where non-zero means true. A field added to one method at a different position than in the
     * other shifts every later read.
     */
    protected LiveMsg(Parcel in) {
        id = in.readString();
        user = in.readParcelable(UserInfo.class.getClassLoader());
        content = in.readString();
        publishTime = in.readLong();
        upTime = in.readLong();
        images = in.createStringArrayList();
        prediction = in.readParcelable(LivePrediction.class.getClassLoader());
        commentCount = in.readInt();
        thumbUpCount = in.readInt();
        shareCount = in.readInt();
        sort = in.readInt();
        state = in.readInt();
        topicId = in.readString();
        type = in.readInt();
        isAnonymous = in.readByte() != 0;
        isHidden = in.readByte() != 0;
        praised = in.readByte() != 0;
        isFollowed = in.readByte() != 0;
        users = in.createTypedArrayList(UserInfo.CREATOR);
        deviceInfo = in.readString();
        vip = in.readByte() != 0;
        position = in.readParcelable(LivePosition.class.getClassLoader());
        needRequest = in.readByte() != 0;
        keyName = in.readString();
        award = in.readString();
        score = in.readString();
        issue = in.readString();
        winName = in.readString();
        isCheck = in.readInt();
        isDeleted = in.readByte() != 0;
        extraInfo = in.readString();
        isRead = in.readByte() != 0;
        awardText = in.readString();
        winDesc = in.readString();
        sourceType = in.readInt();
        lotteryKey = in.readString();
        priority = in.readInt();
        isNew = in.readByte() != 0;
    }

    public static final Creator<LiveMsg> CREATOR = new Creator<LiveMsg>() {
        @Override public LiveMsg createFromParcel(Parcel parcel) {
            return new LiveMsg(parcel);
        }

        @Override public LiveMsg[] newArray(int size) {
            return new LiveMsg[size];
        }
    };

    /**
     * Besides the run states, json, tags, the publishing fields, showSender, showOriginal and
     * senderName are not written, so a copy read back holds their defaults.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeParcelable(user, flags);
        out.writeString(content);
        out.writeLong(publishTime);
        out.writeLong(upTime);
        out.writeStringList(images);
        out.writeParcelable(prediction, flags);
        out.writeInt(commentCount);
        out.writeInt(thumbUpCount);
        out.writeInt(shareCount);
        out.writeInt(sort);
        out.writeInt(state);
        out.writeString(topicId);
        out.writeInt(type);
        out.writeByte((byte) (isAnonymous ? 1 : 0));
        out.writeByte((byte) (isHidden ? 1 : 0));
        out.writeByte((byte) (praised ? 1 : 0));
        out.writeByte((byte) (isFollowed ? 1 : 0));
        out.writeTypedList(users);
        out.writeString(deviceInfo);
        out.writeByte((byte) (vip ? 1 : 0));
        out.writeParcelable(position, flags);
        out.writeByte((byte) (needRequest ? 1 : 0));
        out.writeString(keyName);
        out.writeString(award);
        out.writeString(score);
        out.writeString(issue);
        out.writeString(winName);
        out.writeInt(isCheck);
        out.writeByte((byte) (isDeleted ? 1 : 0));
        out.writeString(extraInfo);
        out.writeByte((byte) (isRead ? 1 : 0));
        out.writeString(awardText);
        out.writeString(winDesc);
        out.writeInt(sourceType);
        out.writeString(lotteryKey);
        out.writeInt(priority);
        out.writeByte((byte) (isNew ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null object still yields a post with default fields (id "", content "", json null) rather
     * than null, so callers can use the result without a check.
     */
    public static LiveMsg fromJson(JSONObject json) {
        if (json == null) {
            return new LiveMsg();
        }

        LiveMsg item = new LiveMsg();
        item.json = json;
        item.needRequest = json.optBoolean("needrequest", false);
        item.id = json.optString("id", "");
        item.type = json.optInt("type", 0);

        item.position = AdJsonParser.parsePosition(json.optJSONObject("position"));

        item.deviceInfo = json.optString("device_info");

        item.topicId = json.optString("topic_id", "");
        item.user = UserInfo.fromJson(json.optJSONObject("user"));
        item.publishTime = json.optLong("publish_time", 0l);
        item.content = json.optString("content", "");
        item.upTime = json.optLong("up_time", 0L);
        item.thumbUpCount = json.optInt("thumb_up_count", 0);
        // The server count is passed to PraiseManager with the id, and the post keeps
        // PraiseManager's answer instead; comment_count goes the same way two lines below.
        item.thumbUpCount = PraiseManager.getInstance().getLikeCount(item.id, item.thumbUpCount);
        item.commentCount = json.optInt("comment_count", 0);
        item.commentCount = PraiseManager.getInstance().getCommentCount(item.id, item.commentCount);
        item.shareCount = json.optInt("share_count", 0);
        item.sort = json.optInt("sort", 0);
        item.state = json.optInt("state", 0);

        item.isCheck = json.optInt("is_check", 0);
        // optString without a default returns an empty string when "lottery_key" is absent,
        // replacing the "other" default; that default survives only for posts not built here or
        // built from null.
        item.lotteryKey = json.optString("lottery_key");

        // win_info is optional; without it award, issue, score and winName stay null, and that
        // null state still takes part in equals and hashCode.
        JSONObject awardInfo = json.optJSONObject("win_info");
        if (awardInfo != null) {
            item.award = awardInfo.optString("award");
            item.issue = awardInfo.optString("issue");
            item.score = awardInfo.optString("score");
            item.winName = awardInfo.optString("name");
        }
        item.keyName = json.optString("key_name");

        item.praised = PraiseUtil.isPraised(item.id);
        // Blank or whitespace-only content becomes "..." so the list has visible text; trim cannot
        // hit null because content came from optString with a default.
        if (TextUtils.isEmpty(item.content.trim())) {
            item.content = "...";
        }
        item.prediction = LivePrediction.fromJson(json.optJSONObject("predict_data"));
        // vip is set only when UserInfo.fromJson returned a user, and only an author id of 1 makes
        // it true.
        if (item.user != null) {
            item.vip = (item.user.getId() == 1);
        }

        // Any failure while reading images is printed and swallowed; images added before it stay,
        // and the post is still returned.
        try {
            JSONArray array = json.optJSONArray("images");
            if (null != array && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    String img = array.getString(i);
                    if (!TextUtils.isEmpty(img)) {
                        item.images.add(img);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return item;
    }

    /**
     * Two posts are equal when type, author, content and the four win fields match. id, counts and
     * times are ignored, so the same text by the same user under two ids compares equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        LiveMsg liveMsg = (LiveMsg) o;

        return type == liveMsg.type && (user != null ? user.equals(liveMsg.user)
            : liveMsg.user == null) && (content != null ? content.equals(liveMsg.content)
            : liveMsg.content == null) && (award != null ? award.equals(liveMsg.award)
            : liveMsg.award == null) && (score != null ? score.equals(liveMsg.score)
            : liveMsg.score == null) && (issue != null ? issue.equals(liveMsg.issue)
            : liveMsg.issue == null) && (winName != null ? winName.equals(liveMsg.winName)
            : liveMsg.winName == null);
    }

    /**
     * Built from exactly the fields equals compares, each null counted as 0 and combined with the
     * usual 31 multiplier, so equal posts share a hash.
     */
    @Override
    public int hashCode() {
        int result = user != null ? user.hashCode() : 0;
        result = 31 * result + (content != null ? content.hashCode() : 0);
        result = 31 * result + type;
        result = 31 * result + (award != null ? award.hashCode() : 0);
        result = 31 * result + (score != null ? score.hashCode() : 0);
        result = 31 * result + (issue != null ? issue.hashCode() : 0);
        result = 31 * result + (winName != null ? winName.hashCode() : 0);
        return result;
    }
}
