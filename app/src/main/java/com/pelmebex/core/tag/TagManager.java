/*
 * Keeps the device's push topic subscriptions in line with values stored in PrefsManager.
 * restoreTags runs on each app start: it subscribes a random group tag set that is built once and
 * then reused, and it swaps the previous last-use tag for one chosen from the elapsed time. setTag
 * and removeTag each pair a prefs write or removal with a MiPushClient subscribe or unsubscribe,
 * keyed by a type code. syncGetuiTags then reads back what those calls stored and sends it to the
 * GETUI SDK in one batch.
 */
package com.pelmebex.core.tag;

import android.content.Context;
import android.text.TextUtils;

import com.igexin.sdk.Tag;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.Logger;
import com.pelmebex.core.util.PrefsManager;
import com.pelmebex.core.util.TimeUtil;
import com.pelmebex.push.PushManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

public class TagManager {
    //省份对应的tag
    private static HashMap<String, String> provinceTags = new HashMap<String, String>() {{
        put("北京", "g_p_beijing");
        put("天津", "g_p_tianjin");
        put("上海", "g_p_shanghai");
        put("重庆", "g_p_chongqing");
        put("山东", "g_p_shandong");
        put("江苏", "g_p_jiangsu");
        put("安徽", "g_p_anhui");
        put("浙江", "g_p_zhejiang");
        put("福建", "g_p_fujian");
        put("广东", "g_p_guangdong");
        put("广西", "g_p_guangxi");
        put("海南", "g_p_hainan");
        put("湖北", "g_p_hubei");
        put("湖南", "g_p_hunan");
        put("河南", "g_p_henan");
        put("江西", "g_p_jiangxi");
        put("河北", "g_p_hebei");
        put("山西", "g_p_shanxi");
        put("内蒙古", "g_p_neimenggu");
        put("宁夏", "g_p_ningxia");
        put("新疆", "g_p_xinjiang");
        put("青海", "g_p_qinghai");
        put("陕西", "g_p_shanxi2");
        put("甘肃", "g_p_gansu");
        put("四川", "g_p_sichuan");
        put("云南", "g_p_yunnan");
        put("贵州", "g_p_guizhou");
        put("西藏", "g_p_xizang");
        put("辽宁", "g_p_liaoning");
        put("吉林", "g_p_jilin");
        put("黑龙江", "g_p_heilongjiang");
        put("台湾", "g_p_taiwan");
        put("香港", "g_p_xianggang");
        put("澳门", "g_p_aomen");
    }};
    private static TagManager instance = null;
    private PrefsManager prefs;

    private TagManager() {
        prefs = PrefsManager.getInstance();
    }

    /**
     * The instance is created lazily on the first call and shared after that.
     */
    public static TagManager getInstance() {
        if (instance == null) {
            instance = new TagManager();
        }
        return instance;
    }

    //每次打开app后，都需要重新设置一次tags
    public void restoreTags(Context context) {
        //设置公共标签
        setTag(context, buildGroupTag(), 0);

        //先删除上次设置的时间tag，再设置
        removeTag(context, prefs.getString("key_last_use_tag_name"), 2);
        setTag(context, getLastUseTimeTag(), 2);
    }

    private String getLastUseTimeTag() {
        String tag = "g_last_3";//3day
        // diff is the current time in milliseconds minus the stored long under that key. A
        // negative diff matches no branch and keeps the "g_last_3" default. For example, a diff of
        // 5 days falls in [3, 7) days and gives "g_last_7".
        long diff = System.currentTimeMillis() - PrefsManager.getInstance().getLongValue("__vct_x3412x__");
        if (diff >= 0 && diff < TimeUtil.DAY * 3) {
            tag = "g_last_3";
        } else if (diff >= TimeUtil.DAY * 3 && diff < TimeUtil.DAY * 7) {
            tag = "g_last_7";
        } else if (diff >= TimeUtil.DAY * 7 && diff < TimeUtil.DAY * 15) {
            tag = "g_last_15";
        } else if (diff >= TimeUtil.DAY * 15 && diff < TimeUtil.DAY * 30) {
            tag = "g_last_30";
        } else if (diff >= TimeUtil.DAY * 30) {
            tag = "g_last_long";
        }
        return tag;
    }

    //存储的tag不为空时沿用上次的tag，没有则重新随机生成tag组合
    private String buildGroupTag() {
        // Once setTag(type 0) has stored the result, later launches return that same string, so a
        // device keeps its random buckets.
        String tags = prefs.getString("key_group_tag_name", null);
        if (tags == null) {
            // This produces a string such as "g2_1;g5_3;g10_7;", with one bucket from each of the
            // 2-, 5- and 10-way splits and a trailing separator.
            StringBuilder sb = new StringBuilder();
            sb.append(randomGroupTag(2)).append(";");
            sb.append(randomGroupTag(5)).append(";");
            sb.append(randomGroupTag(10)).append(";");
            tags = sb.toString();
        }
        return tags;
    }

    //定义随机公共Tag分配的规则
    private String randomGroupTag(int groupNum) {
        // The remainder keeps the bucket in 0..groupNum-1. For example, groupNum 5 yields one of
        // "g5_0" through "g5_4".
        return "g" + groupNum + "_" + (Math.abs(new Random().nextInt())) % groupNum;
    }

    /**
     * The type codes are 0 for the semicolon-separated group tags (each one subscribed), 1 for
     * master (only a boolean flag is stored), 2 for the last-use time tag and 3 for province. Any
     * other type only logs.
     */
    public void setTag(Context context, String tagName, int type) {
        if (type == 0) {
            prefs.putString("key_group_tag_name", tagName);
            for (String tag : CommonUtils.splitToSet(tagName, ";")) {
                MiPushClient.subscribe(context, tag, null);
            }
        } else if (1 == type) {
            prefs.putBoolean("key_master_tag_name", true);
            MiPushClient.subscribe(context, tagName, null);
        } else if (2 == type) {
            prefs.putString("key_last_use_tag_name", tagName);
            MiPushClient.subscribe(context, tagName, null);
        } else if (3 == type) {
            prefs.putString("key_province_tag_name", tagName);
            MiPushClient.subscribe(context, tagName, null);
        }
        Logger.debug("push", "Setting a tag , name is " + tagName);
    }

    /**
     * Mirrors setTag. The prefs entry is dropped along with the unsubscribe.
     */
    public void removeTag(Context context, String oldTag, int type) {
        // For type 0, oldTag is split on ";" the same way setTag splits it, so each group tag is
        // unsubscribed.
        if (type == 0) {
            prefs.remove("key_group_tag_name");
            for (String tag : CommonUtils.splitToSet(oldTag, ";")) {
                MiPushClient.unsubscribe(context, tag, null);
            }
        } else if (1 == type) {
            prefs.remove("key_master_tag_name");
            MiPushClient.unsubscribe(context, oldTag, null);
        } else if (2 == type) {
            prefs.remove("key_last_use_tag_name");
            MiPushClient.unsubscribe(context, oldTag, null);
        } else if (3 == type) {
            prefs.remove("key_province_tag_name");
            MiPushClient.unsubscribe(context, oldTag, null);
        }
        Logger.debug("push", "remove a tag , name is " + oldTag);
    }

    /**
     * Runs only for GETUI. It collects every tag setTag recorded and sends them in one call.
     * Master is sent as the fixed "g_master" because only a flag is stored.
     */
    public void syncGetuiTags(Context context) {
        if (PushManager.getInstance().getPushType() == PushManager.PushType.GETUI) {
            ArrayList<String> tags = new ArrayList<String>();
            PrefsManager prefs = PrefsManager.getInstance();
            String str = null;
            str = prefs.getString("key_group_tag_name");
            if (!TextUtils.isEmpty(str)) {
                tags.addAll(CommonUtils.splitToSet(str, ";"));
            }
            // The key is read with a false default, so the master tag is added only after
            // setTag(type 1) has run.
            boolean masterTag = prefs.getBoolean("key_master_tag_name", false);
            if (masterTag) {
                tags.add("g_master");
            }
            str = prefs.getString("key_province_tag_name");
            if (!TextUtils.isEmpty(str)) {
                tags.add(str);
            }
            str = prefs.getString("key_last_use_tag_name");
            if (!TextUtils.isEmpty(str)) {
                tags.add(str);
            }
            // Sorting gives a stable order, whatever order the tags were collected in.
            Collections.sort(tags);
            Tag[] tagParam = new Tag[tags.size()];
            int i = 0;
            for (String tag : tags) {
                Tag t = new Tag();
                t.setName(tag);
                tagParam[i++] = t;
            }

            // The second argument is the current time in milliseconds as a string. The result code
            // is only logged here.
            int result = com.igexin.sdk.PushManager.getInstance().setTag(context, tagParam, "" + System.currentTimeMillis());
            Logger.debug("push", "Setting tag result :" + result + "." + "Tags are: " + tags);
        }
    }

}
