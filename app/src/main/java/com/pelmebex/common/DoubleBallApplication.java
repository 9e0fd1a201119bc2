/*
 * Sets up the app process at startup and gives the rest of the code a static handle to the
 * Application. `attachBaseContext` installs MultiDex first. `onCreate` then stores the instance
 * and stops early in any process whose name differs from the package name. Only the main process
 * continues through `initSdks`, `initCore`, push, praise, the cache directory and the analytics
 * and feedback SDKs. Inside `initSdks`, preferences are initialised and loaded before any
 * preference is read. `User.restore` runs before the restored user is tracked.
 */
package com.pelmebex.common;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.Process;
import android.support.multidex.MultiDex;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.pelmebex.advertisement.AdOnlineSettings;
import com.pelmebex.common.link.PreloadManager;
import com.pelmebex.core.analytics.AnalyticsTracker;
import com.pelmebex.core.base.UsageGroup;
import com.pelmebex.core.datahandler.OnlineConfigManager;
import com.pelmebex.core.datahandler.config.CrashHandler;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.ApiPathMap;
import com.pelmebex.core.util.CacheUtils;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.HttpInitializer;
import com.pelmebex.core.util.Logger;
import com.pelmebex.core.util.PrefsManager;
import com.pelmebex.core.util.PraiseUtil;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.kotlin.stats.Analytics;
import com.pelmebex.push.PushManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 程序的Application类
 */
public class DoubleBallApplication extends Application {
    /**
     * 上下文变量
     */
    private static DoubleBallApplication instance;
    public static boolean isDebugBuild = false;
    public static String cacheDir;

    public static boolean isInitialized = false;

    public DoubleBallApplication() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the process check, so `getContext()` and `getInstance()` return this
        // object in every process, including those that skip the setup below.
        instance = this;

        String processName = CommonUtils.getProcessName(Process.myPid(), this);
        // Any process whose name is not exactly the package name returns here and gets none of the
        // SDK, push, cache or analytics setup.
        if (!this.getPackageName().equals(processName)) {
            return;
        }

        initSdks(this);
        initCore(this);
        PushManager.getInstance().init(this);
        PraiseUtil.init(this);
        initCacheDir();

        // When this cached flag is true, the crash handler is registered.
        boolean isDevelopMode = CacheUtils.getCacheBoolean(this, "develop_mode_cache");

        UsageGroup.getInstance().init(this);
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(instance, "YOUR_UMENG_APPKEY", CommonUtils.getChannel(instance)));
        if (isDevelopMode) {
            MobclickAgent.a(false);
            CrashHandler.getInstance().register(this);
        }
        FeedbackAPI.init(this, CommonUtils.getMetaDataValue(this, "ALICLOUD_KEY", ""), CommonUtils.getMetaDataValue(this, "ALICLOUD_SECRET", ""));

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before `onCreate`, so classes in secondary dex files can already be loaded when
        // `onCreate` starts.
        MultiDex.install(this);
    }

    private void initCore(Context context) {
        AnalyticsTracker.getInstance().init(context);
        AnalyticsTracker.getInstance().start();
    }

    private final void initSdks(Context context) {
        // Read from the manifest's debuggable flag. It drives `Logger`, `SysInfo.init` and the
        // info dump below.
        boolean isDebugBuild = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        PrefsManager prefsManager = PrefsManager.getInstance();
        // `init` must come before `load`, and `load` before the `getBoolean` call in the try
        // block, or the preference lookups would run on an unloaded store.
        prefsManager.init(context);
        Logger.enabled = isDebugBuild;
        prefsManager.load();

        //诸葛统计
        try {
            // Any exception thrown in this block is printed and startup carries on.
            if (PrefsManager.getInstance().getBoolean("is_need_open_debug", false)) {
                com.zhuge.analysis.b.a.a().c();
                com.zhuge.analysis.b.a.a().b();
            }
            com.zhuge.analysis.b.a.a().a(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        SysInfo.init(context, isDebugBuild);
        OnlineConfigManager.getInstance().init(context);
        AdOnlineSettings.getInstance().loadCache();

        // A non-debuggable build still turns logging on when the default install channel reads
        // "debug".
        if (!isDebugBuild && "debug".equals(SysInfo.installChannelDefault)) {
            Logger.enabled = true;
        }

        HttpInitializer.getInstance().init(context);
        // Creates the legacy sync manager before the cookie manager is used, then lets WebViews
        // accept cookies.
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().setAcceptCookie(true);

        User.restore(context);
        // Tracking runs only when `restore` produced a current user.
        if (User.getCurrent() != null) {
            Analytics.INSTANCE.trackUser(this, User.getCurrent());
        }
        ApiPathMap.init(context);

        // Preloading runs on a separate thread so it does not block `onCreate`. Nothing waits for
        // it to finish.
        new Thread() {
            @Override
            public void run() {
                PreloadManager.getInstance().preload();
            }
        }.start();

        CommonUtils.updateLotteryConfig(getApplicationContext());

        if (isDebugBuild) {
            logAppInfo();
        }

        SysInfo.recordAppOpen();
        SysInfo.fetchLiveUrls();
    }

    private final void logAppInfo() {
        Logger.verbose("setting", "\n");
        Logger.verbose("setting", "\n");
        Logger.verbose("setting", "######################## APPLICATION INFORMATION ############################");
        Logger.verbose("setting", "\n");
        Logger.verbose("setting", CommonUtils.dumpObject(SysInfo.class));
        Logger.verbose("setting", "\n");
        Logger.verbose("setting", "\n");
        Logger.verbose("setting", CommonUtils.dumpObject(OnlineConfigManager.getInstance()));
        Logger.verbose("setting", "\n");
        final User curUser = User.getCurrent();
        if (curUser != null) {
            Logger.debug("setting", "Current user logged in with id " + curUser.id);
        }
        Logger.verbose("setting", "###################### EDD APPLICATION INFORMATION ##########################");
        Logger.verbose("setting", "\n");
        Logger.verbose("setting", "\n");
    }

    /**
     * Sets `cacheDir` to `<external storage>/Android/data/<package>/cache`. If storage is not
     * mounted, or `mkdirs` fails, `cacheDir` keeps its previous value, which is null on first run.
     */
    public void initCacheDir() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File fileDir = new File(Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + this.getPackageName() + "/cache");
            if (!fileDir.exists()) {
                if (fileDir.mkdirs())
                    cacheDir = fileDir.getAbsolutePath();
            } else {
                cacheDir = fileDir.getAbsolutePath();
            }
        }
    }

    /** The same as getInstance. */
    public static Context getContext() {
        return instance;
    }

    /**
     * Returns null until `onCreate` has run.
     */
    public static DoubleBallApplication getInstance() {
        return instance;
    }

}
