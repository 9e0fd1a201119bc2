/*
 * Makes a message id by decrementing a counter kept in app-private shared preferences and
 * returning it as a string.
 */
package com.pelmebex.publish;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelmebex.common.DoubleBallApplication;

/**
 * 生成messageId
 */
public class MessageIdGenerator {

    public static String nextMessageId() {
        SharedPreferences sp = DoubleBallApplication.getInstance().getApplicationContext().
                getSharedPreferences("community_essage_key", Context.MODE_PRIVATE);

        SharedPreferences.Editor ed = sp.edit();
        // With no stored value the default -1 applies, so the first id is "-2", then "-3", and so
        // on.
        int messageId = sp.getInt("community_essage_id", -1);
        messageId = messageId - 1;
        ed.putInt("community_essage_id", messageId);
        ed.apply();
        ed.commit();
        return "" + messageId;
    }
}
