/*
 * Models an expert profile and turns two JSON response shapes into lists of experts. parseExperts
 * reads expert fields from each "data" element and marks an expert followed when its user_id
 * matches an id in "followed_experts". parseExpertsWithProfile reads name and icon from a nested
 * "user" object and the other fields from "profile", and marks every expert it returns as
 * followed. Both return experts in the order of the "data" array.
 */
package com.pelmebex.common.model.expert;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Expert {
    private String name;
    private String icon;
    private int fansCount;
    private boolean followed;// 是否被关注
    private String descriptions;
    private String userId;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public String getDescriptions() {
        return descriptions;
    }

    public void setDescriptions(String descriptions) {
        this.descriptions = descriptions;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    /**
     * Requires both the "data" and "followed_experts" arrays; each "data" element must be a JSON
     * object and each followed id a JSON integer, since the casts fail otherwise. Missing scalar
     * keys fall back to "" or 0.
     */
    public static List<Expert> parseExperts(JSONObject jsonObject) throws JSONException {
        List<Expert> experts = new ArrayList<>();

        JSONArray inDataArray = jsonObject.optJSONArray("data");
        JSONArray inFollowedArray = jsonObject.optJSONArray("followed_experts");

        for (int i = 0; i < inDataArray.length(); i++) {
            JSONObject object = (JSONObject) inDataArray.get(i);

            Expert expert = new Expert();
            String name = object.optString("name");

            String icon = object.optString("icon");
            String descriptions = object.optString("descriptions");
            int fansCount = object.optInt("fans_count");
            String userId = object.optString("user_id");
            // A linear search per expert: each integer id is turned into its decimal string and
            // compared with user_id, so user_id "42" matches followed id 42 and ends the search;
            // an empty user_id never matches.
            for (int j = 0; j < inFollowedArray.length(); j++) {
                int innerId = (Integer) inFollowedArray.get(j);
                if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(String.valueOf(innerId))) {
                    if (userId.equals(String.valueOf(innerId))) {
                        expert.setFollowed(true);
                        break;
                    }
                }
            }

            // A name that reads as the literal text "null" is stored as an empty string instead.
            expert.setName("null".equals(name) ? "" : name);
            expert.setFansCount(fansCount);
            expert.setDescriptions(descriptions);
            expert.setIcon(icon);
            expert.setUserId(userId);

            experts.add(expert);
        }
        return experts;
    }


    /**
     * Each "data" element holds a "user" and a "profile" object. If "user" is absent, name and
     * icon stay null; "profile" is read without a null check, so it must be present.
     */
    public static List<Expert> parseExpertsWithProfile(JSONObject jsonObject) throws JSONException {
        List<Expert> experts = new ArrayList<>();

        JSONArray inDataArray = jsonObject.optJSONArray("data");

        for (int i = 0; i < inDataArray.length(); i++) {
            Expert expert = new Expert();
            JSONObject dataObject = (JSONObject) inDataArray.get(i);

            JSONObject user = dataObject.optJSONObject("user");
            JSONObject profile = dataObject.optJSONObject("profile");
            if(null != user){
                String name = user.optString("name");
                String icon = user.optString("icon");
                expert.setName("null".equals(name) ? "" : name);
                expert.setIcon(icon);
            }
            int fanscount = profile.optInt("fans_count");
            String descriptions = profile.optString("descriptions");
            String userId = profile.optString("user_id");

            expert.setFansCount(fanscount);
            expert.setDescriptions(descriptions);
            expert.setUserId(userId);
            // Every expert from this response shape is flagged as followed, whatever its fields
            // say.
            expert.setFollowed(true);
            experts.add(expert);
        }
        return experts;
    }

}
