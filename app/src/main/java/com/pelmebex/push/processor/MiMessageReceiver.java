/*
 * Receives Xiaomi push SDK callbacks and forwards their results to PushManager. A pass-through
 * message's content is parsed by PushManager.parseMessage, tagged with source "push" and handed to
 * handleMessage. A successful "register" result from either onCommandResult or
 * onReceiveRegisterResult passes the first command argument to updatePushToken as the registration
 * id. The notification click and arrival callbacks do nothing.
 */
package com.pelmebex.push.processor;

import android.content.Context;
import android.text.TextUtils;

import com.pelmebex.core.util.Logger;
import com.pelmebex.push.PushManager;
import com.pelmebex.push.message.PushMessageBase;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * 小米push receiver
 * 
 */
public class MiMessageReceiver extends PushMessageReceiver {

    /** 用于接收消息 */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {



        // Content may be null or empty; TextUtils.isEmpty skips both, so such messages are dropped
        // without a log line.
        String rawMsg = message.getContent();



        // Any Throwable from parsing or handling is caught and logged here, so the SDK callback
        // always returns normally.
        try {
            if (!TextUtils.isEmpty(rawMsg)) {
                Logger.debug("GetuiSdk"," xiaomi push  ====> Received message:\n" + rawMsg);

                PushMessageBase messageBase = PushManager.parseMessage(rawMsg);
                // A null result from parseMessage drops the message silently.
                if (messageBase != null) {
                    messageBase.source = "push";
                    PushManager.getInstance().handleMessage(messageBase, context);
                }
            }

        } catch (Throwable x) {
            Logger.debug("GetuiSdk","xiaomi push ====>Failed handling message");
            x.printStackTrace();
        }
    }

    /** 通知被当前app点击 */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    /** 通知到达(当前app接收时) */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    /** 用于获取命令执行结果 */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The registration id is the first command argument, or null when the list is null or
        // empty; for arguments ["abc"] it is "abc". A null id can still reach updatePushToken.
        String regId = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // Only result code 0 forwards the id; any other code is ignored without logging.
            if (message.getResultCode() == 0L) {
                Logger.debug("GetuiSdk","mi deviceId from onCommandResult:" + regId);
                PushManager.getInstance().updatePushToken(context, regId);
            }
        }
    }

    /** 用于接受注册信息(regId) */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String regId = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        // Same handling as onCommandResult, so updatePushToken can receive the id from either
        // callback.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                Logger.debug("GetuiSdk","mi deviceId from onReceiveRegisterResult:" + regId);
                PushManager.getInstance().updatePushToken(context, regId);
            }
        }
    }
}
