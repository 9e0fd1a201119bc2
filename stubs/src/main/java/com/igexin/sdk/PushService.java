// Stand-in for the Getui push SDK class com.igexin.sdk.PushService: the service an app subclasses for the SDK to run in.
// Nothing runs in it here.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
