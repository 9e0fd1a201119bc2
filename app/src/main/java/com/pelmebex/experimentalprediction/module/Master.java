/*
 * Gson models for one master entry as the server returns it, with nested achievement, issue, honor
 * and prediction objects. Each @SerializedName maps a JSON key to its field, and @Expose marks the
 * field for Gson setups that include only annotated fields. Counts such as revNum, favoriteCount
 * and fansCount are kept as strings, so any arithmetic on them needs parsing first. Only Predict
 * is Parcelable, so it is the one type here that can be put into a Bundle or Intent directly.
 */
package com.pelmebex.experimentalprediction.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Master {
    @SerializedName("id")
    @Expose
    public String masterId;

    @SerializedName("name")
    @Expose
    public String masterName;

    @SerializedName("icon")
    @Expose
    public String masterIcon;

    @SerializedName("is_master")
    @Expose
    public int isMaster;

    @SerializedName("rev_num")
    @Expose
    public String revNum;

    @SerializedName("rec_rea")
    @Expose
    public String recommendReason;

    @SerializedName("is_predicted")
    @Expose
    public int isPredicted;

    @SerializedName("favs_num")
    @Expose
    public String favoriteCount;

    @SerializedName("fans_num")
    @Expose
    public String fansCount;

    @SerializedName("bet_ach")
    @Expose
    public String betAchievement;

    @SerializedName("rec_ach")
    @Expose
    public RecAchievement recAchievement;

    /**
     * This "extra" is a MasterIssue, while MasterDetail2 uses the same key name at its top level
     * for a different type.
     */
    @SerializedName("extra")
    @Expose
    public MasterIssue extra;

    @SerializedName("honors")
    @Expose
    public List<Honor> honors;

    @SerializedName(value = "predicts")
    @Expose
    public List<Predict> predicts;

    @Override
    public String toString() {
        // Nested values print through their own toString. RecAchievement, MasterIssue and Honor
        // don't override it, so they appear as class name plus hash.
        return "Master{" +
                "id='" + masterId + '\'' +
                ", name='" + masterName + '\'' +
                ", icon='" + masterIcon + '\'' +
                ", isMaster=" + isMaster +
                ", revNum='" + revNum + '\'' +
                ", recRea='" + recommendReason + '\'' +
                ", isPredict=" + isPredicted +
                ", favsNum='" + favoriteCount + '\'' +
                ", fansNum='" + fansCount + '\'' +
                ", betAch='" + betAchievement + '\'' +
                ", recAch=" + recAchievement +
                ", extra=" + extra +
                ", honors=" + honors +
                ", predicts=" + predicts +
                '}';
    }

    /**
     * Unlike the string counts in Master, these values are typed numbers, and a key missing from
     * the JSON leaves the Java default of 0.
     */
    public static class RecAchievement {
        @SerializedName("rank_change")
        @Expose
        public int rankChange;

        @SerializedName("pub_time")
        @Expose
        public long pubTime;

        @SerializedName("predict_name")
        @Expose
        public String predictName;

        @SerializedName("hit_rate")
        @Expose
        public double hitRate;

        @SerializedName("rank")
        @Expose
        public int rank;
    }

    public static class MasterIssue {

        @SerializedName("issue")
        @Expose
        public String issue;

        @SerializedName("admin_ord_num")
        @Expose
        public String adminOrdNum;

        @SerializedName("admin_rev_num")
        @Expose
        public String adminRevNum;

        @SerializedName("def_pre_ids")
        @Expose
        public String defPreIds;

        @SerializedName("max_id")
        @Expose
        public String maxId;
    }

    public static class Honor {

        @SerializedName("icon")
        @Expose
        public String icon;

        @SerializedName("honor_text")
        @Expose
        public String honorText;

        @SerializedName("count")
        @Expose
        public String count;

        @SerializedName("issues")
        @Expose
        public List<HonorIssue> issues;

        @SerializedName("times")
        @Expose
        public String times;

        public static class HonorIssue {

            @SerializedName("p_name")
            @Expose
            public String predictName;

            @SerializedName("issue")
            @Expose
            public String issue;
        }
    }

    /**
     * Predict is filled both by Gson from JSON keys and from a Parcel. writeToParcel and the
     * Parcel constructor must handle the fields in exactly the same order and with the same types,
     * or every later value is read shifted.
     */
    public static class Predict implements Parcelable {
        @SerializedName("m")
        @Expose
        public String match;
        @SerializedName("n")
        @Expose
        public String number;
        @SerializedName("max_m")
        @Expose
        public String maxMatch;
        @SerializedName("predict_id")
        @Expose
        public String predictId;
        @SerializedName("predict_name")
        @Expose
        public String predictName;
        @SerializedName("pre_data")
        @Expose
        public String preData;
        @SerializedName("rank")
        @Expose
        public String rank;
        @SerializedName("is_new")
        @Expose
        public int isNew;
        @SerializedName("is_ball")
        @Expose
        public int isBall;

        @SerializedName("pre_data_new")
        @Expose
        public List<PredictData> preDataNew;

        /**
         * Mirror of writeToParcel, so a new field must go in at the same position in both methods.
         */
        protected Predict(Parcel in) {
            match = in.readString();
            number = in.readString();
            maxMatch = in.readString();
            predictId = in.readString();
            predictName = in.readString();
            preData = in.readString();
            rank = in.readString();
            isNew = in.readInt();
            isBall = in.readInt();
            // PredictData must supply its own CREATOR. A null preDataNew written by writeTypedList
            // comes back here as null, not as an empty list.
            preDataNew = in.createTypedArrayList(PredictData.CREATOR);
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no special content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(match);
            dest.writeString(number);
            dest.writeString(maxMatch);
            dest.writeString(predictId);
            dest.writeString(predictName);
            dest.writeString(preData);
            dest.writeString(rank);
            dest.writeInt(isNew);
            dest.writeInt(isBall);
            dest.writeTypedList(preDataNew);
        }

        /**
         * Parcel uses this to rebuild single Predict instances and arrays of them.
         */
        public static final Creator<Predict> CREATOR = new Creator<Predict>() {
            @Override
            public Predict createFromParcel(Parcel in) {
                return new Predict(in);
            }

            @Override
            public Predict[] newArray(int size) {
                return new Predict[size];
            }
        };
    }
}
