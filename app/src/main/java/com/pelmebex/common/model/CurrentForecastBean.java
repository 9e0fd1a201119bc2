/*
 * Turns a prediction reply's JSON into one bean: parse first unwraps the optional data envelope,
 * then copies scalar fields, the optional share block and three arrays into nested holder types.
 * Missing keys fall back to org.json defaults, so absent strings become empty strings and absent
 * ints become 0, except the two status fields, which fall back to -1. The list fields start as
 * empty ArrayLists and parse only appends to them, so parse never leaves them null. CurPredictBean
 * alone is Parcelable, so single predicted lines can be passed on by themselves.
 */
package com.pelmebex.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An expert's current prediction for a lottery (/v7/rank/curpredict, /v7/rank/userpredictdetail):
 * the issue state, the buy or paid state, the prediction items and, once bought, the numbers.
 */
public class CurrentForecastBean {
    public String issue;
    public String latestIssue;
    /** -1 unknown, 0 numbers not published yet, 1 published */
    public int issueStatus;
    /** -1 unknown, 0 numbers visible, 1 hidden until paid */
    public int numberStatus;
    /** 0 not paid, 1 paid */
    public int payStatus;
    /** the drawn numbers of the issue, "01,02,...", empty before the draw */
    public String kjData;
    /** the lottery code that the numbers belong to */
    public String ballNumbers;
    public String awardText;
    public int drawn;
    public int hit;
    public int paid;
    public int purchased;
    public int showCheck;
    public ShareInfo shareInfo;
    /**
     * Initialised here so a bean made directly, not through parse, also has non-null lists.
     */
    public ArrayList<Issue> issues = new ArrayList<>();
    public ArrayList<PredictItem> predictions = new ArrayList<>();
    public ArrayList<CurPredictBean> curPredictList = new ArrayList<>();

    /**
     * A null argument returns a bean with every field at its Java default, so issueStatus and
     * numberStatus are 0 there, not the -1 that a reply missing those keys gives.
     */
    public static CurrentForecastBean parse(JSONObject json) {
        // the reply's envelope {status, data} as ApiRequest hands it on
        if (json != null && json.optJSONObject("data") != null) json = json.optJSONObject("data");
        // If data is missing or is not an object, optJSONObject gives null and the outer object
        // itself is read as the bean.
        CurrentForecastBean bean = new CurrentForecastBean();
        if (json == null) return bean;
        bean.issue = json.optString("issue");
        bean.latestIssue = json.optString("latest_issue");
        // Fallback -1 keeps a missing key apart from a real 0; e.g. a reply without issue_status
        // yields -1, one with issue_status 0 yields 0.
        bean.issueStatus = json.optInt("issue_status", -1);
        bean.numberStatus = json.optInt("number_status", -1);
        bean.payStatus = json.optInt("pay_status");
        bean.kjData = json.optString("kj_data");
        bean.ballNumbers = json.optString("ball_numbers");
        bean.awardText = json.optString("award_text");
        bean.drawn = json.optInt("drawn");
        bean.hit = json.optInt("hit");
        bean.paid = json.optInt("paid");
        bean.purchased = json.optInt("purchased");
        bean.showCheck = json.optInt("show_check");
        // shareInfo stays null when share_info is missing or not an object, so readers must check
        // it.
        JSONObject share = json.optJSONObject("share_info");
        if (share != null) {
            bean.shareInfo = new ShareInfo();
            bean.shareInfo.title = share.optString("title");
            bean.shareInfo.content = share.optString("content");
            bean.shareInfo.imageUrl = share.optString("image_url");
            bean.shareInfo.url = share.optString("url");
        }
        JSONArray array = json.optJSONArray("issues");
        // The null check sits in the loop condition, so a missing array simply leaves the list
        // empty.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            Issue issue = new Issue();
            issue.id = o.optLong("id");
            issue.title = o.optString("title");
            bean.issues.add(issue);
        }
        array = json.optJSONArray("predictions");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            PredictItem item = new PredictItem();
            item.id = o.optLong("id");
            item.weekRank = o.optInt("week_rank");
            item.monthRank = o.optInt("month_rank");
            item.recentIssues = o.optString("recent_issues");
            item.hitIssues = o.optString("hit_issues");
            item.rank = o.optString("rank");
            item.winStreak = o.optInt("win_streak");
            item.numbers = o.optString("numbers");
            // These two use a null fallback, so a missing key gives null rather than the empty
            // string the other optString calls give.
            item.subNumbers = o.optString("sub_numbers", null);
            item.mark = o.optString("mark", null);
            bean.predictions.add(item);
        }
        array = json.optJSONArray("cur_predict_list");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            CurPredictBean p = new CurPredictBean();
            // title, redNumbers and blueNumbers also fall back to null; the other fields use the
            // empty-string and 0 defaults.
            p.title = o.optString("title", null);
            p.status = o.optInt("status");
            p.name = o.optString("name");
            p.mode = o.optInt("mode");
            p.combined = o.optString("combined");
            p.flag = o.optInt("flag");
            p.redNumbers = o.optString("red_numbers", null);
            p.blueNumbers = o.optString("blue_numbers", null);
            p.issue = o.optString("issue");
            bean.curPredictList.add(p);
        }
        return bean;
    }

    /**
     * Plain holder filled from share_info; each of its four strings is empty when its key is
     * absent.
     */
    public static class ShareInfo {
        public String title;
        public String content;
        public String imageUrl;
        public String url;
    }

    /** One issue tab of the detail page. */
    public static class Issue {
        public long id;
        public String title;
    }

    /** The expert's standing in one prediction (play type) and its numbers. */
    public static class PredictItem {
        public long id;
        public int weekRank;
        public int monthRank;
        public String recentIssues;
        public String hitIssues;
        public String rank;
        public int winStreak;
        public String numbers;
        public String subNumbers;
        public String mark;
    }

    /** One predicted line: its play name and the red / blue numbers, or a combined text. */
    public static class CurPredictBean implements Parcelable {
        public String title;
        /** 1 hit */
        public int status;
        public String name;
        /** 1 combined text, else red and blue numbers */
        public int mode;
        public String combined;
        public int flag;
        public String redNumbers;
        public String blueNumbers;
        public String issue;

        public CurPredictBean() {
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them: title, status, name, mode,
         * combined, flag, redNumbers, blueNumbers, issue; a new field must be added at the same
         * place in both.
         */
        protected CurPredictBean(Parcel in) {
            title = in.readString();
            status = in.readInt();
            name = in.readString();
            mode = in.readInt();
            combined = in.readString();
            flag = in.readInt();
            redNumbers = in.readString();
            blueNumbers = in.readString();
            issue = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeInt(status);
            dest.writeString(name);
            dest.writeInt(mode);
            dest.writeString(combined);
            dest.writeInt(flag);
            dest.writeString(redNumbers);
            dest.writeString(blueNumbers);
            dest.writeString(issue);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<CurPredictBean> CREATOR = new Creator<CurPredictBean>() {
            @Override
            public CurPredictBean createFromParcel(Parcel in) {
                return new CurPredictBean(in);
            }

            @Override
            public CurPredictBean[] newArray(int size) {
                return new CurPredictBean[size];
            }
        };
    }
}
