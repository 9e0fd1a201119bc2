// Stand-in for the Xiaomi push SDK class com.xiaomi.mipush.sdk.PushMessageReceiver: the broadcast receiver an app
// subclasses to get its messages. The push server is played by the test: it broadcasts passThroughIntent(...) or
// commandIntent(...) (action com.xiaomi.mipush.RECEIVE_MESSAGE, limited to the app's package), and onReceive hands
// them to the callbacks as the SDK does.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    private static final String KEY_CONTENT = "mipush_content";
    private static final String KEY_COMMAND = "mipush_command";
    private static final String KEY_ARGUMENTS = "mipush_command_arguments";
    private static final String KEY_RESULT_CODE = "mipush_result_code";

    /** A pass-through message with the given content. */
    public static Intent passThroughIntent(Context context, String content) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(KEY_CONTENT, content);
        return intent;
    }

    /** The result of a command, e.g. ("register", 0, regId). */
    public static Intent commandIntent(Context context, String command, long resultCode, String... arguments) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(KEY_COMMAND, command);
        intent.putExtra(KEY_RESULT_CODE, resultCode);
        intent.putStringArrayListExtra(KEY_ARGUMENTS, new ArrayList<String>(Arrays.asList(arguments)));
        return intent;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            return;
        }
        if (intent.hasExtra(KEY_COMMAND)) {
            MiPushCommandMessage message = new MiPushCommandMessage();
            message.setCommand(intent.getStringExtra(KEY_COMMAND));
            message.setCommandArguments(intent.getStringArrayListExtra(KEY_ARGUMENTS));
            message.setResultCode(intent.getLongExtra(KEY_RESULT_CODE, 0L));
            if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand())) {
                onReceiveRegisterResult(context, message);
            }
            onCommandResult(context, message);
        } else {
            MiPushMessage message = new MiPushMessage();
            message.setContent(intent.getStringExtra(KEY_CONTENT));
            onReceivePassThroughMessage(context, message);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
