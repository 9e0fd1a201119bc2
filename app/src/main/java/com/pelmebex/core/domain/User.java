/*
 * Represents the signed-in account and keeps the process-wide current user in a static field.
 * fromJson builds a User from a JSON response and sets the sid cookie, but it leaves current
 * unchanged. restore rebuilds a User from the config preferences and then sets both current and
 * the cookie. save writes a subset of fields to those preferences, and clear wipes them, resets
 * current and removes every cookie. The Parcel constructor and writeToParcel must keep one field
 * order so a User survives parceling.
 */
package com.pelmebex.core.domain;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.pelmebex.core.datahandler.ApiUrlBuilder;

import org.json.JSONObject;

public class User implements Parcelable {

    public String id = "";
    public String name = "";
    public String token = "";
    public String icon = "";
    public String sessionId = "";
    public boolean hasPassword = false, attended = false;

    private UserInfo userInfo;
    private UserProfile userProfile;
    private UserIdno userIdno;
    private UserVIP userVip;
    /**
     * Shared across the app, and in this class only restore and clear assign it; fromJson does
     * not.
     */
    public static User current = null;

    public static User getCurrent() {
        return current;
    }

    /**
     * Reports login purely by whether current is non-null.
     */
    public static boolean isLoggedIn() {
        return current != null;
    }

    public User() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: five strings, two flag bytes,
     * then the info, profile, id number and VIP parcelables. Changing one side without the other
     * misreads every later field.
     */
    protected User(Parcel in) {
        id = in.readString();
        name = in.readString();
        token = in.readString();
        icon = in.readString();
        sessionId = in.readString();
        hasPassword = in.readByte() != 0;
        attended = in.readByte() != 0;
        userInfo = in.readParcelable(UserInfo.class.getClassLoader());
        userProfile = in.readParcelable(UserProfile.class.getClassLoader());
        userIdno = in.readParcelable(UserIdno.class.getClassLoader());
        userVip = in.readParcelable(UserVIP.class.getClassLoader());
    }


    public static User fromJson(JSONObject json) {

        User user = new User();
        // Each nested object is parsed from its own key, so an absent key passes null to that
        // nested fromJson.
        UserProfile userProfile1 = UserProfile.fromJson(json.optJSONObject("profile"));
        UserInfo userInfo1 = UserInfo.fromJson(json.optJSONObject("user"));
        UserIdno userIdno1 = UserIdno.fromJson(json.optJSONObject("id_no"));
        UserVIP userVIP = UserVIP.fromJson(json.optJSONObject("vip"));

        user.userVip = userVIP;
        user.userIdno = userIdno1;
        user.userProfile = userProfile1;
        user.userInfo = userInfo1;
        user.sessionId = json.optString("sid");
        user.token = json.optString("token");
        user.hasPassword = json.optBoolean("has_password");

        // icon, name and id are copied from the nested user object, so they mirror userInfo rather
        // than any top-level field.
        user.icon = userInfo1.getIcon();
        user.name = userInfo1.getName();
        user.id = String.valueOf(userInfo1.getId());
        user.attended = json.optBoolean("attend", false);

        //set cookie
        CookieManager cookieManager = CookieManager.getInstance();
        // Attaches sid=<sessionId> to the URL that ApiUrlBuilder.s0Url builds from a single empty
        // segment, so requests through the WebView cookie store carry this session.
        cookieManager.setCookie(ApiUrlBuilder.getInstance().s0Url(new String[]{""}), "sid=" + user.sessionId);

        return user;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public UserIdno getUserIdno() {
        return userIdno;
    }

    /**
     * Needs both userInfo and userProfile to be set. Only name, icon, id, v_tag, phone, sid, token
     * and haspass go into the private config preferences, and commit writes them synchronously.
     */
    public static void save(Context context, User user) {

        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("name", user.userInfo.getName());
        editor.putString("icon", user.userInfo.getIcon());
        editor.putString("id", String.valueOf(user.userInfo.getId()));
        editor.putInt("v_tag", user.userInfo.getVTag());
        editor.putString("phone", user.userProfile.getPhone());
        editor.putString("sid", user.sessionId);
        editor.putString("token", user.token);
        editor.putBoolean("haspass", user.hasPassword);
        editor.commit();
    }

    public static User restore(Context context) {
        User user = null;

        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        String id = settings.getString("id", null);
        String sid = settings.getString("sid", null);

        // A user is rebuilt only when both id and sid are non-empty; otherwise the method returns
        // null and current keeps its value.
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(sid)) {
            user = new User();

            // Keys that save does not write, such as fans_count, label or create_time, read as the
            // defaults given here when they are absent.
            UserProfile userProfile = new UserProfile(settings.getInt("fans_count", 0),
                    settings.getInt("user_id", 0),
                    settings.getString("description", ""),
                    settings.getInt("follow_count", 0),
                    settings.getString("label", ""),
                    settings.getString("phone", ""),
                    settings.getInt("ups", 0));

            // id was stored as the decimal string of getId, so parsing it restores the integer;
            // for example, "42" becomes 42.
            UserInfo userInfo = new UserInfo(settings.getInt("v_tag", 0),
                    settings.getLong("create_time", 0l),
                    Integer.parseInt(settings.getString("id", "0")),
                    settings.getString("icon", ""),
                    settings.getString("name", ""),
                    settings.getBoolean("isFollowed", false),
                    settings.getBoolean("isUpped", false));

            user.userProfile = userProfile;
            user.userInfo = userInfo;

            user.icon = userInfo.getIcon();
            user.name = userInfo.getName();
            user.id = String.valueOf(userInfo.getId());

            user.sessionId = settings.getString("sid", "");
            user.token = settings.getString("token", "");
            user.hasPassword = settings.getBoolean("haspass", false);

            // This is the only path in the class that sets current to a non-null user, and the
            // cookie is set afterwards so the saved session is sent again.
            current = user;

            //set cookie
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setCookie(ApiUrlBuilder.getInstance().s0Url(new String[]{""}), "sid=" + user.sessionId);
        }
        return user;
    }

    public static void clear(Context context) {

        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Empties the whole config file, not only the keys save wrote, and commit applies the
        // change before current is reset.
        editor.clear();
        editor.commit();

        current = null;

        //clear cookie
        CookieManager cookieManager = CookieManager.getInstance();
        // removeAllCookie drops every cookie in the store, not just the sid cookie.
        cookieManager.removeAllCookie();
    }

    @Override
    public String toString() {
        return "User{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", token='" + token + '\'' +
                ", icon='" + icon + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", hasPassword=" + hasPassword +
                ", userInfo=" + userInfo +
                ", userProfile=" + userProfile +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(token);
        dest.writeString(icon);
        dest.writeString(sessionId);
        dest.writeByte((byte) (hasPassword ? 1 : 0));
        dest.writeByte((byte) (attended ? 1 : 0));
        dest.writeParcelable(userInfo, flags);
        dest.writeParcelable(userProfile, flags);
        dest.writeParcelable(userIdno, flags);
        dest.writeParcelable(userVip, flags);
    }

    /**
     * createFromParcel delegates to the protected Parcel constructor, and newArray allocates an
     * empty array of the requested size.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {

        @Override
        public User[] newArray(int size) {
            return newUserArray(size);
        }

        @Override
        public User createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public User readFromParcel(Parcel in) {
            return new User(in);
        }

        public User[] newUserArray(int size){
            return new User[size];
        }
    };
}
