// Stand-in for the obfuscated runtime-permission request builder (PermissionGen-like) com.b.a.a, doing its real work:
// a.a(activity).a(requestCode).a(permissions...).a() asks, through ActivityCompat.requestPermissions, for those of
// the permissions not granted yet (nothing is asked when all are granted).
package com.b.a;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class a {
    private final Activity activity;
    private int requestCode;
    private String[] permissions = new String[0];

    private a(Activity activity) {
        this.activity = activity;
    }

    /** with(activity) */
    public static a a(Activity activity) {
        return new a(activity);
    }

    /** requestCode(code) */
    public a a(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /** permissions(...) */
    public a a(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /** request() */
    public void a() {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }
}
