/*
 * Static helpers shared across the app: starting activities, app stores and web pages, showing
 * toasts and dialogs, reading device and network identity, building query strings and hashes, and
 * dispatching advertisement clicks. Most methods are independent and take a Context for every
 * Android service they touch. The only cached state is the device UUID, which is kept in a static
 * field and also persisted to the default shared preferences, so it is computed at most once per
 * install. Toast helpers can be called from any thread because they re-post themselves to the main
 * looper. The ad handler ties many helpers together: it reports the click, then picks a launch,
 * download, market or web path by the item's type.
 */
package com.pelmebex.core.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.pelmebex.activity.CommonFeedBackWebViewActivity;
import com.pelmebex.activity.InformationWebViewActivity;
import com.pelmebex.activity.WebViewActivity;
import com.pelmebex.activity.WebViewForPayActivity;
import com.pelmebex.advertisement.self.AdItem;
import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.common.adapter.LiveMessageListAdapter;
import com.pelmebex.common.fragment.WXAttentionLeatFragment;
import com.pelmebex.common.live.LiveMsg;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.common.util.LogUtil;
import com.pelmebex.common.util.ResourceUtil;
import com.pelmebex.common.widget.NameToast;
import com.pelmebex.common.widget.TopToast;
import com.pelmebex.core.R;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiUrlBuilder;
import com.pelmebex.core.datahandler.AppConfig;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.datahandler.VolleyErrorUserWithUserVisibleMessage;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.download.AppDownloader;
import com.pelmebex.core.download.NotificationDownloadTask;
import com.pelmebex.core.util.apache.IOUtils;
import com.pelmebex.core.view.CommonDialog;
import com.pelmebex.core.view.TipNumber;
import com.pelmebex.core.view.webview.WebviewFragment;
import com.pelmebex.login.LoginManager;
import com.pelmebex.push.PushManager;
import com.pelmebex.rank.ExpertsPredictionDetailsFragment;
import com.pelmebex.appinfo.ShareInfo;
import com.pelmebex.share.WeixinUtil;
import com.permission.util.PermissionChecker;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds only static members; the single mutable static fields are the UUID cache and a check-time
 * field.
 */
public class CommonUtils {
    /**
     * start activity with specified component class and extra data.
     *
     * @param context the context to start activity
     * @param cls     the name of activity class to start
     * @param extras  the extra data list to pass to activity in the form of
     *                (key1,value1,key2,value2,key3,value3,...)
     */
    public static void startActivityWithExtras(Context context, Object cls, Bundle extrasBundle, String... extras) {
        // The component is always resolved inside the caller's own package, so cls must name a
        // class of this app.
        String packageName = context.getPackageName();
        String className = null;
        // cls may be either a fully qualified class-name string or a Class object; any other type,
        // including null, throws a RuntimeException before any intent is built.
        if (cls instanceof String) {
            className = (String) cls;
        } else if (cls instanceof Class<?>) {
            className = ((Class<?>) cls).getName();
        } else {
            throw new RuntimeException("Invalid parameter " + cls);
        }
        startComponentActivity(context, packageName, className, extrasBundle, extras);
    }

    /**
     * start activity with specified component package name and component name
     *
     * @param context       the context to start activity
     * @param packageName   the package name of component to start
     * @param componentName the class name of component to start
     * @param extras        the extra data list to pass to activity in the form of
     *                      (key1,value1,key2,value2,key3,value3,...)
     */
    public static void startComponentActivity(Context context, String packageName, String componentName, Bundle extrasBundle, String... extras) {
        // The explicit component bypasses intent resolution, so only that exact activity can be
        // started.
        ComponentName cn = new ComponentName(packageName, componentName);
        Intent i = new Intent();
        i.setComponent(cn);
        // The bundle is copied in first, so a string pair in extras with the same key overrides a
        // value from the bundle.
        if (extrasBundle != null) {
            i.putExtras(extrasBundle);
        }
        if (extras != null && extras.length != 0) {
            // The index advances twice per iteration, once inside the call and once in the loop
            // header, so extras are read as key/value pairs; ("a","1","b","2") puts a=1 then b=2,
            // and an odd count throws ArrayIndexOutOfBoundsException on the last key.
            for (int j = 0; j < extras.length; j++) {
                i.putExtra(extras[j++], extras[j]);
            }
        }
        // Starting an activity from a non-Activity context, such as the application or a service,
        // requires a new task; Activity callers keep the current task.
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }

    public static boolean isPackageInstalled(String clientPackage, Context context) {
        // Any lookup failure, not just a missing package, is reported as not installed.
        try {
            context.getPackageManager().getPackageInfo(clientPackage, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean openAppMarketDetail(final String clientPackage, String marketPackage, Context context) {
        // The market URI names the app to show; when marketPackage is empty the system picks any
        // store that handles the scheme.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + clientPackage));
        if (!TextUtils.isEmpty(marketPackage)) {
            intent.setPackage(marketPackage);
        }
        // Returns false instead of throwing when no installed app can handle the intent, letting
        // callers try the next store.
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean openMarketChooser(final String clientPackage, String appTitle, Context context) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + clientPackage));
        try {
            // Wrapping in a chooser lets the user pick among all installed stores; the title
            // labels that chooser.
            context.startActivity(Intent.createChooser(intent, appTitle));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean openUriWithFirstHandler(String uri, Context context) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(uri));
        // Only activities that accept the default category are considered, which matches what a
        // plain startActivity would resolve.
        List<ResolveInfo> matchingActivities = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        Iterator<ResolveInfo> it = matchingActivities.iterator();
        // The first match is taken as returned by the package manager and pinned by class name, so
        // no chooser appears; with no match nothing starts and false is returned.
        if (it.hasNext()) {
            ResolveInfo info = it.next();
            ActivityInfo activityInfo = info.activityInfo;
            intent.setClassName(activityInfo.packageName, activityInfo.name);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    public static String getMetaDataValue(Context context, String key, String defaultValue) {
        Object value = null;
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo appInfo;
        try {
            // Reads the application-level meta-data block of the manifest for the running package.
            appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                value = appInfo.metaData.get(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            return defaultValue;
        }
        // Meta-data values may be stored as numbers or booleans, so toString is used; an integer
        // entry of 5 comes back as "5", and an absent key yields the default.
        return (value == null) ? defaultValue : value.toString();
    }

    public static String readAssetText(String filename, Context context) {
        String answer = null;
        InputStream stream = null;
        try {
            stream = context.getAssets().open(filename);
            // The whole asset is read into one string; on IOException the trace is printed and
            // null is returned.
            answer = IOUtils.toString(stream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on both success and failure; closeQuietly also copes with a stream that was
            // never opened.
            IOUtils.closeQuietly(stream);
        }
        return answer;
    }

    /**
     * Fetch content of the specified url by http get.
     *
     * @param url the url to fetch
     * @return the content of the url page as string
     * @throws IOException when error occurred
     */
    public static String fetchUrlContent(String url) throws IOException {
        Logger.debug("network", "Request url: " + url);
        // Blocks the calling thread for the full request, so it must not be called from the main
        // thread; fetchInBackground wraps it for that reason.
        return IOUtils.toString(new URL(url));
    }

    public static void showToastById(final int id, final Context context) {
        // A zero resource id is treated as no message and skipped instead of letting getString
        // fail.
        if (context == null || id == 0)
            return;
        showToast(context.getString(id), context);
    }

    public static void showToast(final String message, final Context context) {
        if (context == null)
            return;
        // Toasts must be shown from the main thread; off-main callers post a runnable that
        // re-enters this method on the main looper, where the second branch runs.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.showToast(message, context);
                }
            });
        } else {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToastCentered(final String message, final Context context) {
        if (context == null)
            return;
        // Same thread hop as showToast, so the method is callable from background work.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.showToastCentered(message, context);
                }
            });
        } else {
            Toast t = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            // Placed at the top, centred horizontally and 200 pixels down rather than the default
            // bottom position.
            t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);
            t.show();
        }
    }

    /**
     * 主要创建一个列表标签，把key和value封装成Bundle对象，然后返回
     *
     * @param params param1,value1,param2,value2,param3,value3,...etc
     */
    public static Bundle bundleOf(String... params) {
        Bundle out = new Bundle();
        // The index is advanced inside the statement, and Java evaluates the arguments left to
        // right, so each step reads params[i] as key and params[i+1] as value; an odd count throws
        // on the missing value.
        for (int i = 0; i < params.length; ) {
            out.putString(params[i++], params[i++]);
        }
        return out;
    }

    /**
     * Create map according to key value pairs
     */
    public static HashMap<String, String> mapOf(String... params) {
        // Capacity is sized to the number of pairs; ("a","1","b","2") gives capacity 2 and map
        // {a=1, b=2}. A repeated key keeps the later value.
        HashMap<String, String> out = new HashMap<String, String>(params.length / 2);
        for (int i = 0; i < params.length; ) {
            String key = params[i++];
            String value = params[i++];
            out.put(key, value);
        }
        return out;
    }

    public static String joinPath(String... segments) {
        StringBuilder sb = new StringBuilder();
        for (String s : segments) {
            int len = sb.length();
            // A slash is inserted between segments only when the text so far does not already end
            // with one, so ("a/", "b") and ("a", "b") both give "a/b".
            if (len > 0 && sb.charAt(len - 1) != '/') {
                sb.append('/');
            }
            // A single leading slash on a segment is dropped to avoid doubling; each segment must
            // be non-empty, since its first character is read.
            if (s.charAt(0) == '/') {
                sb.append(s, 1, s.length());
            } else {
                sb.append(s);
            }
        }
        return sb.toString();
    }

    /**
     * Returns the varargs as an array.
     */
    public static <T> T[] arrayOf(T... args) {
        // The varargs array is returned as is, so the caller receives the same array the compiler
        // built.
        return args;
    }

    public static int[] intArrayOf(int... values) {
        return values;
    }

    /**
     * get device uuid
     */
    private static String cachedUuid;

    /**
     * Returns the in-memory value after the first successful call, skipping the preference read.
     */
    public static final String getUuid(Context context) {
        if (cachedUuid != null) {
            return cachedUuid;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String uuid = prefs.getString("__uuid_0012_umeng_", null);
        if (uuid != null) {
            // The stored text is parsed and reformatted, so a malformed stored value raises
            // IllegalArgumentException rather than being returned.
            uuid = UUID.fromString(uuid).toString();
            cachedUuid = uuid;
        } else {
            // The fingerprint concatenates identifiers that may each be empty or null; a null
            // piece is appended as the text "null", which still gives a stable input on the same
            // device.
            StringBuilder fingerprint = new StringBuilder("-");
            fingerprint.append(getDeviceId(context));
            fingerprint.append(getWifiMacAddress(context));
            fingerprint.append(getAndroidId(context));
            fingerprint.append(Build.MANUFACTURER);
            fingerprint.append(Build.PRODUCT);
            fingerprint.append(Build.MODEL);
            UUID id = null;
            try {
                // nameUUIDFromBytes derives a name-based (MD5) UUID, so the same fingerprint
                // always yields the same UUID string.
                id = UUID.nameUUIDFromBytes(fingerprint.toString().getBytes("utf8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (id != null) {
                cachedUuid = id.toString();
                // Persisting the result means later calls reuse it even if any of the underlying
                // identifiers change afterwards.
                prefs.edit().putString("__uuid_0012_umeng_", cachedUuid).apply();
            } else {
                // When hashing fails the literal "null" is cached in memory but not saved, so a
                // later process run will try again.
                cachedUuid = "null";
            }
        }
        return cachedUuid;
    }

    /**
     * get sha1 of the signature
     */
    public static String getSignatureSha1(Context context) throws PackageManager.NameNotFoundException, NoSuchAlgorithmException, CertificateException {
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        // Only the first signing certificate of the package is hashed.
        byte[] cert = packageInfo.signatures[0].toByteArray();

        InputStream input = new ByteArrayInputStream(cert);
        CertificateFactory factory = CertificateFactory.getInstance("X509");
        // The certificate is re-parsed so that its canonical encoded form, not the raw signature
        // bytes, is digested.
        X509Certificate x509Cert = (X509Certificate) factory.generateCertificate(input);

        byte[] publicKey = null;
        MessageDigest md = MessageDigest.getInstance("SHA1");
        publicKey = md.digest(x509Cert.getEncoded());

        // convert to hex string
        StringBuilder hexString = new StringBuilder(publicKey.length * 2);
        for (int i = 0; i < publicKey.length; i++) {
            // toHexString sign-extends bytes, so a byte 0xAB gives "ffffffab" and is cut to its
            // last two characters, while 0x0A gives "a" and is left-padded to "0a"; both are
            // upper-cased, yielding output such as "AB:0A:...".
            String tmp = Integer.toHexString(publicKey[i]);
            int l = tmp.length();
            if (l == 1)
                tmp = "0" + tmp;
            if (l > 2)
                tmp = tmp.substring(l - 2, l);
            hexString.append(tmp.toUpperCase());
            // Colons separate bytes, and none is appended after the last one.
            if (i != publicKey.length - 1)
                hexString.append(':');
        }
        return hexString.toString();
    }

    public static String md5Hex(String data) {
        // Null and empty input both return an empty string without hashing.
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // The text is encoded with the platform default charset before hashing, then turned into
        // hex by ByteUtils.
        byte[] d = md5.digest(data.getBytes());
        return ByteUtils.toHexString(d);
    }

    public static String dumpObject(Object object) {
        // Collections are expanded item by item, each item dumped recursively with its index as a
        // header.
        if (object instanceof Collection<?>) {
            StringBuilder sb = new StringBuilder();
            sb.append("\n#### Dump items in ").append(object.getClass().getName()).append('\n');
            int idx = 0;
            for (Object o : (Collection<?>) object) {
                sb.append("### item ").append(idx++).append('\n');
                sb.append(dumpObject(o)).append('\n');
            }
            return sb.toString();
        } else {
            StringBuilder sb = new StringBuilder();
            StringBuilder sbStatic = new StringBuilder();
            StringBuilder sbInstance = new StringBuilder();
            Class<?> cls;
            // Passing a Class dumps that class's fields; any other object dumps the fields of its
            // runtime class.
            if (object instanceof Class<?>) {
                cls = (Class<?>) object;
            } else {
                cls = object.getClass();
            }
            sb.append(cls.getName());
            sb.append(" {");
            sb.append('\n');
            // getFields returns only public fields, including inherited public ones, so private
            // state is not shown.
            Field[] fields = cls.getFields();
            for (Field field : fields) {
                try {
                    // Static and instance fields are collected into separate buffers so the output
                    // lists all statics before instances.
                    boolean isStatic = Modifier.isStatic(field.getModifiers());
                    StringBuilder dst = isStatic ? sbStatic : sbInstance;
                    dst.append(field.getName())
                            .append(": ")
                            .append(field.get(object))
                            .append('\n');
                } catch (IllegalAccessException e) {
                }
            }
            // A section header is written only when that section has at least one field.
            if (sbStatic.length() != 0) {
                sb.append("## static field ##\n");
                sb.append(sbStatic.toString());
            }
            if (sbInstance.length() != 0) {
                sb.append("\n## instance field ##\n");
                sb.append(sbInstance.toString());
            }
            sb.append("}");
            return sb.toString();
        }
    }

    public static boolean copyToClipboard(String value, Context context) {
        try {
            // The framework clipboard moved to android.content in API 11; older releases use the
            // text-package manager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                android.content.ClipboardManager cm = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("Copied", value));
            } else {
                final android.text.ClipboardManager cm = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(value);
            }
            // Any failure, such as a missing clipboard service, is reported as false instead of
            // propagating.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void setClickListenerById(View root, int id, View.OnClickListener clickListener) {
        // A null root or a missing child id is silently ignored, so the call can be made before
        // the layout exists.
        if (root == null)
            return;
        View v = root.findViewById(id);
        if (v != null) {
            v.setOnClickListener(clickListener);
        }
    }

    public static void setTextIfNotEmpty(Object object, String text) {
        // The argument is cast unconditionally, so a non-null value of another type throws
        // ClassCastException; an empty text leaves the current text in place.
        TextView tv = (TextView) object;
        if (tv != null && !TextUtils.isEmpty(text)) {
            tv.setText(text);
        }
    }

    public static void setSpannedText(Object obj, Spanned text) {
        TextView tv = (TextView) obj;
        if (tv != null) {
            tv.setText(text);
        }
    }

    public static void setTextById(Object object, int id, String text) {
        // Only Activity and View roots are handled; any other object is ignored, and the found
        // view must be a TextView.
        if (object instanceof Activity) {
            ((TextView) ((Activity) object).findViewById(id)).setText(text);
        } else if (object instanceof View) {
            ((TextView) ((View) object).findViewById(id)).setText(text);
        }
    }

    public static void setVisibilityOf(View root, int visibility) {
        if (root != null) {
            root.setVisibility(visibility);
        }
    }

    public static void setChildVisibility(View root, int id, int visibility) {
        if (root != null) {
            View v = root.findViewById(id);
            if (v != null) {
                v.setVisibility(visibility);
            }
        }
    }

    /**
     * Change the visibility for all views.
     *
     * @return true if there are views changed,
     */
    public static boolean setVisibilityAll(int visibility, View... array) {
        // Both branches apply the same rule; the result is true when at least one view actually
        // had its visibility changed.
        if (array.length == 1) {
            boolean changed = false;
            if (array[0].getVisibility() != visibility) {
                array[0].setVisibility(visibility);
                changed = true;
            }
            return changed;
        } else {
            boolean changed = false;
            for (View v : array) {
                if (v.getVisibility() != visibility) {
                    v.setVisibility(visibility);
                    changed = true;
                }
            }
            return changed;
        }
    }

    public static void createShortcut(Class<? extends Activity> cls, String label, int drawable, Context cxt) {
        Intent shortcutIntent = new Intent();
        shortcutIntent.setClass(cxt, cls);
        // The shortcut target is the given activity started as a launcher entry point.
        shortcutIntent.setAction("android.intent.action.MAIN");
        shortcutIntent.addCategory("android.intent.category.LAUNCHER");

        // The shortcut is requested through a broadcast to the home screen; whether it is honoured
        // depends on the launcher installed.
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // Asks the launcher not to create a second copy if a shortcut with the same name already
        // exists.
        intent.putExtra("duplicate", false);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(cxt, drawable);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        cxt.sendBroadcast(intent);
    }

    public static String getStringSafe(Bundle bundle, String key, String dv) {
        try {
            // A null bundle or any other lookup failure falls back to dv.
            return bundle.getString(key, dv);
        } catch (Exception e) {
        }
        return dv;
    }

    public static Boolean getBooleanOr(Bundle bundle, String key, Boolean dv) {
        // dv is unboxed for the primitive lookup, so it must not be null.
        return bundle.getBoolean(key, dv);
    }

    /**
     * 通过QQ打开指定key的二维码页面
     */
    public static boolean openQqQrScan(String key, Context cxt) {
        Intent intent = new Intent();
        // The key is appended as the final parameter of an already percent-encoded URL and is not
        // itself encoded.
        intent.setData(Uri
                .parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            // Returns false when no installed app handles this URI scheme.
            cxt.startActivity(intent);
            return true;
        } catch (Exception exp) {
        }
        return false;
    }

    public static void launchAppByPackage(String packageName, Context context) {
        PackageInfo pi;
        try {
            // Confirms the package exists; a missing package prints the trace and returns without
            // launching anything.
            pi = context.getPackageManager().getPackageInfo(packageName, 0);

            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(pi.packageName);

            // Lists activities of that package that declare the launcher category; the first
            // returned is used.
            List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(resolveIntent, 0);

            ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
            // With no launcher activity the method does nothing.
            if (ri != null) {
                String p = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                ComponentName cn = new ComponentName(p, className);
                intent.setComponent(cn);
                context.startActivity(intent);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }


    }

    /**
     * 获取IP地址
     */
    public static String getLocalIpAddress(Context context, boolean wifi) {
        String ipaddress = "";
        try {
            // When wifi is true and Wi-Fi is off, the radio is switched on before reading, which
            // needs the change-Wi-Fi-state permission.
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled() && wifi) {
                wifiManager.setWifiEnabled(true);
            }
            WifiInfo wifiinfo = wifiManager.getConnectionInfo();
            int ip = wifiinfo.getIpAddress();
            // A zero address means there is no Wi-Fi IP; throwing sends control to the interface
            // scan below.
            if (ip == 0) {
                throw new SocketException("no wifi address");
            }

            // The Wi-Fi address int is in little-endian order, so 0x0100A8C0 formats as
            // 192.168.0.1.
            ipaddress = (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
        } catch (Exception e) {
            e.printStackTrace();
            //wifi下获取失败，则获取网络下的ip
            try {
                // The break only leaves the inner loop, so scanning continues over every interface
                // and the last interface with a non-loopback address wins; that address may be
                // IPv6.
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            ipaddress = inetAddress.getHostAddress();
                            break;
                        }
                    }
                }
            } catch (SocketException e1) {
                e.printStackTrace();
            }
        }
        return ipaddress;
    }

    public static void setClickListenerAll(View root, View.OnClickListener listener, int... ids) {
        // Any null argument or an empty id list returns early; ids not present under root are
        // skipped.
        if (root == null || listener == null || ids == null || ids.length <= 0)
            return;
        for (int id : ids) {
            View v = root.findViewById(id);
            if (v != null) {
                v.setOnClickListener(listener);
            }
        }
    }

    public static String getLotteryLogoUrl(String lotteryKey) {
        // Builds a fixed CDN path by inserting the lottery key before the square image suffix.
        return "http://cdn.example/static/lottery/logo/" + lotteryKey + ".square.jpg";
    }

    public static String joinObjects(Object[] array) {
        StringBuilder sb = new StringBuilder();
        // Every element is stringified, so a null element throws NullPointerException.
        for (Object o : array) {
            sb.append(o.toString()).append(", ");
        }
        if (sb.length() > 0) {
            // Removes the trailing ", " left after the last element; ["a","b"] gives "a, b" and an
            // empty array gives "".
            sb.setLength(sb.length() - 2);
        }
        return sb.toString();
    }

    public static String joinStrings(Collection<String> c) {
        String join = "";
        for (String s : c) {
            // The separator is decided by whether the result is still empty, so leading empty
            // strings add no comma: ["", "x", "y"] gives "x,y".
            if (TextUtils.isEmpty(join)) {
                join += s;
            } else {
                join += "," + s;
            }
        }
        return join;
    }

    public static void installApk(File file, Context context) {
        Intent intentar = new Intent(Intent.ACTION_VIEW);
        intentar.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentar.setAction(Intent.ACTION_VIEW);
        // From API 24 file URIs may not cross app boundaries, so the APK is exposed through this
        // app's FileProvider with a temporary read grant.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            intentar.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority is the package name plus ".provider" and must match the provider
            // declared in the manifest.
            Uri uri = FileProvider.getUriForFile(context, SysInfo.packageName + ".provider", file);
            intentar.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            // Older releases accept a plain file URI pointing at the APK.
            intentar.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(intentar);
    }

    private static long lastCheckTime = 0;

    /**
     * 创建工具栏图标
     */
    public static ImageView createToolIcon(final Context cxt, final String lotteryKey, final View.OnClickListener listener) {
        ImageView img = new ImageView(cxt);
        img.setImageResource(R.drawable.icon_mynums_more);
        img.setBackgroundResource(R.drawable.bg_lottery_item_tools);
        // Wrap-content size with a 20-pixel left margin, given in raw pixels, not dp.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        lp.leftMargin = 20;
        img.setLayoutParams(lp);

        img.setPadding(15, 20, 15, 20);

        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The flag is computed at click time from the lottery key and tells the popup
                // whether the key is outside the three trend kinds.
                DialogHelper.showPopWindow(cxt, CommonUtils.isNotTrendType(lotteryKey), listener);

            }
        });

        return img;
    }

    public static boolean isNotTrendType(String lotteryKey) {
        // True only when none of the special, position or group trend checks match the key.
        if (!TrendUtil.isSpecialTrend(lotteryKey) && !TrendUtil.isPositionTrend(lotteryKey) && !TrendUtil.isGroupTrend(lotteryKey)) {
            return true;
        }
        return false;
    }

    /**
     * 生成工具图标
     */
    public static ImageView createToggleToolIcon(final Context cxt, final String lotteryKey, final boolean toggleState, final View.OnClickListener listener) {
        ImageView img = new ImageView(cxt);
        img.setImageResource(R.drawable.icon_mynums_more);
        img.setBackgroundResource(R.drawable.bg_lottery_item_tools);
        // Same layout as createToolIcon but without the left margin.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        img.setLayoutParams(lp);

        img.setPadding(15, 20, 15, 20);

        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The toggle state captured when the icon was built is passed on every click;
                // later changes need a new icon.
                DialogHelper.showNumberSelectionPopWindow(cxt, lotteryKey, toggleState, listener);
            }
        });

        return img;
    }

    /**
     * 创建TAB
     */
    public static void buildFragmentTabs(Context context, ViewGroup tabWidget, boolean tipMessage, int tipStyle, int tipMessageColor,
                                         ArrayList<FragmentSpec> tabData, View.OnClickListener mOnClickTabListener) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Each inflation attaches one tab to tabWidget, and child i is read back as the new tab,
        // so tabWidget must be empty before the call.
        for (int i = 0; i < tabData.size(); ++i) {
            mInflater.inflate(R.layout.pager_tab_item_ex, tabWidget);
            LinearLayout tabItem = (LinearLayout) tabWidget.getChildAt(i);
            // The index tag lets the shared click listener tell which tab was pressed.
            tabItem.setTag(i);
            ImageView iconImage = (ImageView) tabItem.findViewById(R.id.icon);
            TextView tv = (TextView) tabItem.findViewById(R.id.title);
            tv.setText(tabData.get(i).title);

            Integer icon = tabData.get(i).icon;
            // A zero icon hides the image view; the Integer is unboxed here, so a null icon
            // throws.
            if (icon != 0) {
                iconImage.setVisibility(View.VISIBLE);
                iconImage.setImageResource(icon);
            } else {
                iconImage.setVisibility(View.GONE);
            }


            // Badge settings are applied now but the badge starts hidden until a count is shown
            // elsewhere.
            TipNumber tn = (TipNumber) tabItem.findViewById(R.id.tip_number);
            tn.showCount = tipMessage;
            tn.setTextColor(tipMessageColor);
            tn.tipStyle = tipStyle;
            tn.setVisibility(View.GONE);

            tabItem.setBackgroundResource(R.drawable.tab_bg_2);

            // Tab titles are fixed at 12 sp regardless of the layout's own size.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            tabItem.setOnClickListener(mOnClickTabListener);
        }
    }

    public static void showNetworkErrorDialog(Context context) {
        // A fixed network-error title, message and button text in Chinese.
        showCommonDialog(context, "出错了", "请检查网络后重试", "知道了");
    }

    /**
     * 显示通用弹出信息
     */
    public static void showCommonDialog(final Context cxt, String cptTitle, String message, String okText) {
        // Always passes true as the final option to CommonDialog.show.
        CommonDialog.show(cxt, cptTitle, message, okText, true);
    }

    /**
     * 显示简单的错误信息
     */
    public static void showErrorDialog(final Context cxt, String message) {
        // Same dialog as showCommonDialog with the fixed error title and button.
        CommonDialog.show(cxt, "出错了", message, "知道了", true);
    }

    /**
     * 根据一个片段创建参数，获取片段的类，创建片段实例
     */
    public static FragmentBase createFragment(ArrayList<FragmentSpec> tabData, int index) {
        final FragmentSpec fragmentSpec = tabData.get(index);
        FragmentBase frg = null;
        try {
            // className must name a FragmentBase subclass with a public no-argument constructor;
            // on reflection failure the trace is printed and frg stays null.
            frg = (FragmentBase) Class.forName(fragmentSpec.className).newInstance();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        Bundle fragArgs = new Bundle();
        // The spec itself travels in the arguments under a private key so the fragment can read
        // its own configuration.
        fragArgs.putParcelable("___kbs_fs___", fragmentSpec);
        if (fragmentSpec.args != null) {
            // The app class loader is set so that custom Parcelable values inside the spec's args
            // can be unmarshalled when merged.
            fragmentSpec.args.setClassLoader(DoubleBallApplication.class.getClassLoader());
            fragArgs.putAll(fragmentSpec.args);
        }
        frg.setArguments(fragArgs);
        return frg;
    }


    public static void toggleSoftKeyboard(View view, boolean hide) {
        // Works from any view; hiding uses the view's window token, showing asks the IME to focus
        // on this view.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (hide) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } else {
            imm.showSoftInput(view, 0);
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding needs a focused view with a window token; without one nothing happens.
        if (imm.isActive() && activity.getCurrentFocus() != null) {
            if (activity.getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    public static boolean isSoftKeyboardShown(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The result reflects only that an input method is active and a focused view is attached
        // to a window, not the measured keyboard height.
        if (imm.isActive() && activity.getCurrentFocus() != null) {
            if (activity.getCurrentFocus().getWindowToken() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dummy handler all unhandled error such as network error, wrapped exception, etc.
     *
     * @param obj error object
     * @return true if error is messaged.
     */
    /** Whether the app may write to external storage (WRITE_EXTERNAL_STORAGE granted). */
    public static boolean hasStoragePermission(Context context) {
        // Uses the support-library check, which returns GRANTED on releases before runtime
        // permissions.
        return android.support.v4.content.ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    /** The same as DialogHelper.showUserBannedDialog. */
    public static boolean showUserBannedDialog(Context context, Object error) {
        return DialogHelper.showUserBannedDialog(context, error);
    }

    public static boolean handleError(Context context, Object obj) {
        // Only Throwables are handled; any other object returns false without showing a dialog.
        if (obj instanceof Throwable) {
            ((Throwable) obj).printStackTrace();
            String msg = ((Throwable) obj).getMessage();
            // A missing message becomes empty so it can be appended to the texts below.
            if (msg == null)
                msg = "";
            // The most specific types are checked first; in Volley ServerError is a subclass of
            // VolleyError, so swapping those branches would route server errors to the network
            // message.
            if (obj instanceof VolleyErrorUserWithUserVisibleMessage) {
                CommonUtils.showCommonDialog(context, "出错了", msg, "确定");
            } else if (obj instanceof ServerError) {
                CommonUtils.showCommonDialog(context, "出错了", "对不起，暂时无法完成您的请求。请确定您已经升级到最新版本，或稍后再试。\n\n" + msg, "确定");
            } else if (obj instanceof VolleyError) {
                CommonUtils.showCommonDialog(context, "出错了", "请检查您的网络是否连通，并且您已经升级到最新版本。\n\n" + msg, "确定");
            } else {
                CommonUtils.showCommonDialog(context, "出错了", "对不起，暂时无法完成您的请求。请确定您已经升级到最新版本，或稍后再试。\n\n" + msg, "确定");
            }
            // True tells the caller that a dialog was shown.
            return true;
        }
        return false;
    }

    public static void showNotification(int notificationId, int icon, Bitmap largeIcon, String title, String message, String ticker, RemoteViews rv, PendingIntent resultPendingIntent, boolean ongoing, Context cxt) {
        // Forwards id, pending intent, texts and icons to the NotificationHelper singleton.
        NotificationHelper.getInstance().showNotification(cxt, notificationId, resultPendingIntent, message, title, ticker, icon, largeIcon);
    }


    public static final void fetchInBackground(final String url) {
        // Runs the blocking fetch on a new thread; the response is discarded and any failure is
        // only printed.
        new Thread() {
            @Override
            public void run() {
                try {
                    fetchUrlContent(url);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public final static String getLauncherActivityName(final Context context) {
        PackageManager pm = context.getPackageManager();
        final Intent launcher = new Intent(Intent.ACTION_MAIN, null);
        launcher.setPackage(context.getPackageName());
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Queries launcher-category activities of this package only.
        List<ResolveInfo> acts = pm.queryIntentActivities(launcher, 0);
        // Sorting by display label makes the choice stable when several launcher activities exist;
        // the first one is returned, or null when there is none.
        Collections.sort(acts, new ResolveInfo.DisplayNameComparator(pm));
        for (ResolveInfo info : acts) {
            return info.activityInfo.name;
        }
        return null;
    }

    /**
     * 在一个原始的URL基础上添加查询参数。
     *
     * @param url       原始url
     * @param nameValue key-value pair, 必须为偶数
     * @return 拼接完毕的url
     */
    public static final String appendQueryParams(String url, String... nameValue) {
        StringBuilder sb = new StringBuilder(url);
        // Picks '?' for a URL without a query and '&' otherwise, so parameters are added to any
        // existing query.
        if (url.indexOf('?') == -1) {
            sb.append('?');
        } else {
            sb.append('&');
        }
        for (int i = 0; i < nameValue.length; i++) {
            try {
                // Pairs are read as name/value with a double index step; names are appended as
                // given while values are URL-encoded.
                String name = nameValue[i++];
                String val = nameValue[i];
                // A null value becomes an empty parameter, such as "b=".
                if (val == null)
                    val = "";
                sb.append(name)
                        .append('=')
                        .append(URLEncoder.encode(val, "utf8"))
                        .append('&');
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (nameValue.length > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    public static final String appendQueryMap(String url, Map<String, String> nameValue) {
        // A null or empty map returns the URL untouched, so no separator is added.
        if (nameValue == null || nameValue.size() == 0)
            return url;
        Map<String, String> sorted;
        // Parameters are ordered by key so the same map always yields the same URL; {b=x, a=y}
        // gives "?a=y&b=x".
        if (!(nameValue instanceof TreeMap<?, ?>)) {
            sorted = new TreeMap<String, String>(nameValue);
        } else {
            sorted = nameValue;
        }
        StringBuilder sb = new StringBuilder(url);
        if (url.indexOf('?') == -1) {
            sb.append('?');
        } else {
            sb.append('&');
        }

        for (Map.Entry<String, String> e : sorted.entrySet()) {
            String val;
            String name = e.getKey();
            val = e.getValue();
            if (val == null)
                val = "";
            try {
                // An encoding failure empties that value but keeps its name in the query.
                val = URLEncoder.encode(val, "utf8");
            } catch (Exception ex) {
                ex.printStackTrace();
                val = "";
            }
            sb.append(name)
                    .append('=')
                    .append(val)
                    .append('&');
        }
        // Drops the trailing '&' left after the last entry; the map is non-empty here, so at least
        // one is present.
        sb.setLength(sb.length() - 1);
        return sb.toString();
    }

    public static final String getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives "no"; an empty type name gives "NO".
        if (activeNetInfo == null) {
            return "no";
        }
        final String typeName = activeNetInfo.getTypeName();

        // Otherwise the platform's type name is lower-cased, for example "wifi" or "mobile".
        return (TextUtils.isEmpty(typeName)) ? "NO" : typeName.toLowerCase();
    }

    public static HashSet<String> splitToSet(String str, String separator) {
        // Every character of separator counts as a delimiter and empty tokens are skipped, so
        // "a,,b,a" with "," gives {a, b}.
        StringTokenizer t = new StringTokenizer(str, separator);
        HashSet<String> output = new HashSet<String>(t.countTokens());
        while (t.hasMoreElements()) {
            String tok = t.nextToken();
            if (!TextUtils.isEmpty(tok)) {
                output.add(tok);
            }
        }
        return output;
    }

    /**
     * 通过pid获得正在运行的进程名
     */
    public static String getProcessName(int pid, Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = am.getRunningAppProcesses();

        // Scans the processes visible to this app and returns the name for the matching pid, or
        // null.
        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcessInfoList) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return null;
    }

    /**
     * Extract verification code (at least 4 digits) from (Chinese) text.
     *
     * @param text Chinese or english message body
     * @return the extracted code
     */
    public static String extractVerificationCode(String text) {
        // Digits are looked for only when the text contains the Chinese keyword for verification
        // code.
        if (text != null && text.indexOf("验证码") != -1) {
            Pattern p = Pattern.compile("([0-9]+)");
            Matcher m = p.matcher(text);
            while (m.find()) {
                int c = m.groupCount();
                // The pattern has one group; the first digit run of at least four digits is
                // returned, so "12 then 345678" yields "345678".
                for (int i = 0; i < c; ++i) {
                    String code = m.group(i + 1);
                    if (code.length() >= 4) {
                        return code;
                    }
                }
            }
        }
        return null;
    }

    public static String formatPhoneNumber(String phone) {
        if (phone != null && phone.length() >= 11) {
            int l = phone.length();
            // Splits into a prefix and two four-character blocks counted from the end:
            // "13812345678" becomes "138 1234 5678"; shorter input is returned unchanged.
            phone = phone.substring(0, l - 8) + " " +
                    phone.substring(l - 8, l - 4) + " " +
                    phone.substring(l - 4, l);
        }
        return phone;
    }

    /**
     * Test if the length of the text is in the range.
     *
     * @param text the text to test
     * @param min  the minimum length, -1 if don't care about the minimum length.
     * @param max  the maximum length, -1 if don't care about the maximum length.
     * @return true if text length is in range.
     */
    public static boolean lengthInRange(String text, int min, int max) {
        if (text == null) {
            return false;
        }
        int len = text.length();
        // -1 disables a bound: ("abc", 2, -1) is true, ("abc", 4, 10) is false, and null text is
        // always false.
        return (min == -1 || len >= min) && (max == -1 || len <= max);
    }

    /**
     * Ensure the operation is in UI thread.
     */
    public static void assertMainThread() {
        // Comparing loopers identifies the main thread; off-main calls throw at once.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new RuntimeException("Invalid access, not in UI thread");
        }
    }

    public static String getDateString() {
        Calendar calendar = Calendar.getInstance();
        // Calendar months start at zero, hence the +1; no zero padding is applied, so the fifth
        // day of March prints as year-3-5.
        return calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE);
    }

    public static Typeface getIconTypeface(Context ctx) {
        // A new Typeface is loaded from the asset on every call.
        return Typeface.createFromAsset(ctx.getAssets(), "iconfont.ttf");
    }

    public static void applyIconTypeface(Context ctx, TextView tv) {
        tv.setTypeface(getIconTypeface(ctx));
    }

    /**
     * Apply icon typeface to the textview specified by id.
     *
     * @param ctx  Context object
     * @param root root view
     * @param id   id of text view to apply icon typeface to.
     */
    public static void applyIconTypefaceById(Context ctx, View root, int id) {
        // The view found by id must be a TextView; the cast fails otherwise.
        applyIconTypeface(ctx, (TextView) root.findViewById(id));
    }

    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     *
     * @param dp      A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @param context Context to get resources and device specific display metrics
     * @return An int value to represent px equivalent to dp depending on device density
     */

    public static int dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5.
        return (int) (dp * displayMetrics.density + 0.5f);
    }

    private static byte[] sha256Bytes(String str) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        md.reset();
        // The string is encoded with the platform default charset before hashing.
        return md.digest(str.getBytes());
    }

    public static String sha256Hex(String str) {
        byte[] digest = sha256Bytes(str);
        // BigInteger with signum 1 reads the digest as positive, and the width 64 (32 bytes times
        // 2) zero-pads so leading zero bytes are kept in the upper-case hex.
        return String.format("%0" + (digest.length * 2) + "X", new BigInteger(1, digest));
    }

    @SuppressWarnings("MissingPermission")
    public static String getDeviceId(Context context) {
        String id = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any failure, such as a missing phone permission, leaves the empty string; the
            // telephony call itself may still return null.
            id = tm != null ? tm.getDeviceId() : "";
        } catch (Throwable e) {
            // may not have permission
        }
        return id;
    }

    @SuppressWarnings("MissingPermission")
    public static String getWifiMacAddress(Context context) {
        String id = "";
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                WifiInfo info = wifi.getConnectionInfo();
                if (info != null) {
                    // Returns whatever address the platform reports for the current Wi-Fi
                    // connection, or empty on any failure.
                    id = info.getMacAddress();
                }
            }
        } catch (Throwable e) {

        }
        return id;
    }

    public static String getIpAddress2(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // Only a connected active network is examined; otherwise null is returned.
        if (activeNetInfo != null && activeNetInfo.isConnected()) {
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                try {
                    // On mobile data the first non-loopback IPv4 address across all interfaces is
                    // returned.
                    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                        NetworkInterface intf = en.nextElement();
                        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress()) {
                                if (inetAddress instanceof Inet4Address) {
                                    return inetAddress.getHostAddress();
                                }
                            }
                        }
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                }
            } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int ipAddress = wifiInfo.getIpAddress();
                // On Wi-Fi the address comes from the Wi-Fi connection info; other network types
                // return null.
                return formatIpAddress(ipAddress);
            }
        }
        return null;
    }

    public static String formatIpAddress(int ipAddress) {
        // The int stores the lowest byte first, so 0x0100A8C0 becomes 192.168.0.1.
        return (ipAddress & 0xFF) + "." +
                ((ipAddress >> 8) & 0xFF) + "." +
                ((ipAddress >> 16) & 0xFF) + "." +
                (ipAddress >> 24 & 0xFF);
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        String id = "";
        try {
            // Any failure leaves the empty string.
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {

        }
        return id;
    }

    public static String encodeForm(HashMap<String, String> params) {
        List<NameValuePair> urlParameters = new ArrayList<>(params.size());
        for (Map.Entry<String, String> entry : params.entrySet()) {
            urlParameters.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        // Produces an application/x-www-form-urlencoded body in UTF-8; {a="1 2"} gives "a=1+2",
        // and pair order follows HashMap iteration.
        return URLEncodedUtils.format(urlParameters, "utf-8");
    }


    //验证邮箱
    public static boolean isValidEmail(String email) {
        // Requires a word-character local part and a domain with at least one dot-separated
        // suffix.
        return Pattern.matches("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", email);
    }

    /**
     * 检查是否是WIFI网络
     */
    public static boolean isWifiConnected(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // Only the type of the active network is checked, not whether it is connected.
        return (info != null && info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    // 验证手机号
    public static boolean isValidPhone(String phone) {
        // The length is checked before compiling the pattern, so wrong lengths are rejected
        // cheaply.
        if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
            // Eleven characters starting with 1, the second from the bracketed class, then nine
            // digits.
            String check = "^[1][3,4,5,7,8][0-9]{9}$";
            Pattern regex = Pattern.compile(check);
            Matcher matcher = regex.matcher(phone);
            return matcher.matches();
        } else {
            return false;
        }
    }

    /**
     * 返回网络连接状态
     * 在AndroidManifest中添加
     * <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE" />
     * <uses-permission android:name="android.permission.INTERNET" />
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isNetworkAvail = false;
        // The service comes from the application singleton, so the context argument is not read.
        ConnectivityManager connectivity = (ConnectivityManager) DoubleBallApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            if (networkInfo != null) {
                isNetworkAvail = networkInfo.isAvailable();
            }
        }
        return isNetworkAvail;
    }

    public static String getNetworkName(Context ctx) {
        String netType = "未知网络";

        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            int nType = activeNetInfo.getType();
            if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = "WIFI";
            } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                int networkType = activeNetInfo.getSubtype();
                TelephonyManager mTelephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                boolean isNetworkRoaming = mTelephonyManager.isNetworkRoaming();
                // Only a non-roaming LTE link counts as 4G; a roaming LTE link falls through to
                // the final branch and reports 2G.
                if (networkType == TelephonyManager.NETWORK_TYPE_LTE && !isNetworkRoaming) {
                    netType = "4G";
                } else if (networkType == TelephonyManager.NETWORK_TYPE_UMTS
                        || networkType == TelephonyManager.NETWORK_TYPE_HSDPA
                        || networkType == TelephonyManager.NETWORK_TYPE_EVDO_0 && !isNetworkRoaming) {
                    netType = "3G";
                } else if (networkType == TelephonyManager.NETWORK_TYPE_GPRS
                        || networkType == TelephonyManager.NETWORK_TYPE_EDGE
                        || networkType == TelephonyManager.NETWORK_TYPE_CDMA && !isNetworkRoaming) {
                    netType = "2G";
                } else {
                    netType = "2G";
                }
            } else {
                netType = "未知网络";
            }
        }
        return netType;
    }

    public static String stackTraceToString(Throwable e) {
        StringWriter out = new StringWriter();
        PrintWriter ptt = new PrintWriter(out);
        try {
            // Writes the full trace, including causes, into the in-memory writer.
            e.printStackTrace(ptt);
            return out.toString();
        } finally {
            // Closing in finally still runs after the return value has been taken.
            ptt.close();
        }
    }


    /**
     * 广告处理统一函数
     *
     * @param context 上下文
     * @param adItem  广告对象
     */
    public static void handleAdClick(final Context context, final AdItem adItem) {
        if (adItem != null) {

            // The click is reported before any type-specific handling; the callback ignores both
            // success and error.
            MangoApi.getInstance().reportAdEntry(0, adItem.id, "click", new ResultCallback() {
                @Override
                public void onSuccess(int tag, Object res, Object cookie) {
                }

                @Override
                public boolean onError(int tag, Object error, Object cookie) {
                    return false;
                }
            });

            String adType = adItem.type;
            if ("apk".equals(adType)) {
                // An installed app is launched directly; otherwise a download is started according
                // to confirmMode.
                if (CommonUtils.isPackageInstalled(adItem.packageName, context)) {
                    launchAppByPackage(adItem.packageName, context);
                } else {
                    String title = TextUtils.isEmpty(adItem.title) ? "确认下载" : adItem.title;
                    String details = TextUtils.isEmpty(adItem.description) ? "确认下载并安装此应用？" : adItem.description;
                    // "dialog" asks first and downloads only on the OK button, "toast" informs and
                    // downloads, and any other mode downloads silently.
                    if (adItem.confirmMode.equals("dialog")) {
                        DialogHelper.showDownloadConfirmDialog(context, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (v.getId() == R.id.btn_ok) {
                                    showToast("已经开始下载此应用", context);
                                    downloadAd(context, adItem);
                                }
                            }
                        }, title, details);

                    } else if (adItem.confirmMode.equals("toast")) {
                        showToast("已经开始下载此应用", context);
                        downloadAd(context, adItem);
                    } else {
                        downloadAd(context, adItem);
                    }
                }
            } else if ("url".equals(adType)) {
                // Both paths open the same web page spec; open mode 1 adds a flag marking the page
                // as opened from an ad.
                if (adItem.openMode == 1) {
                    FragmentLauncher.launch(context, WebviewFragment.newWebSpec(adItem.url, adItem.title, true, true, false, true)
                            .putBoolean("ksenfp_c0032_", true).putParcelable("web_key_aditem", adItem)
                            .putBoolean("key_from_ad", true));

                } else {
                    FragmentLauncher.launch(context, WebviewFragment.newWebSpec(adItem.url, adItem.title, true, true, false, true)
                            .putBoolean("ksenfp_c0032_", true).putParcelable("web_key_aditem", adItem));

                }
            } else if ("url_browser_sys".equals(adType)) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                try {
                    intent.setData(Uri.parse(adItem.url));
                    // The application context has no task of its own, so a new task is needed
                    // there.
                    if (context instanceof DoubleBallApplication) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error("log", "this url is bad ");
                    return;
                }
            } else if ("android_market".equals(adType)) {
                boolean marketOpened = false;
                if (adItem.markets != null) {
                    String marketPackage;
                    // Tries each listed store in order and stops at the first one that opens; if
                    // none opens, a chooser over all stores is shown.
                    for (int i = 0; i < adItem.markets.size(); ++i) {
                        marketPackage = AppDownloader.getInstance().getMarketPackage(adItem.markets.get(i));
                        if (openAppMarketDetail(adItem.packageName, marketPackage, context)) {
                            marketOpened = true;
                            break;
                        }
                    }
                }
                if (!marketOpened) {
                    openMarketChooser(adItem.packageName, "选择应用商店", context);
                }
            } else if ("custom".equals(adType)) {
                Intent intent = new Intent();
                intent.setData(Uri.parse(adItem.url));
                // The ad URL is wrapped in an intent and handled by the same routing as push
                // messages.
                PushManager.handleIntent(context, intent, true);
            } else if ("weixin".equals(adType)) {
                IWXAPI api = WXAPIFactory.createWXAPI(context, SysInfo.weixinAppId, false);
                boolean isWeixinInstalled = api.isWXAppInstalled();
                if (isWeixinInstalled) {
                    DialogHelper.showWeixinTipDialog(context, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.btn_ok) {
                                try {
                                    Intent intent = new Intent();
                                    // On OK the chat app's launcher screen is opened explicitly,
                                    // then a toast shows the account name and copies it to the
                                    // clipboard.
                                    ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                                    intent.setAction(Intent.ACTION_MAIN);
                                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setComponent(cmp);
                                    context.startActivity(intent);
                                    // The account name comes from the ad's url field, with a
                                    // built-in name when that is empty.
                                    String title = TextUtils.isEmpty(adItem.url) ? "示例公众号" : adItem.url;
                                    showCustomToast(context, "公众号:" + title + "\n(已复制，可粘贴到搜索框快速查找)", title);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, TextUtils.isEmpty(adItem.description) ? "公众号已复制，打开微信后点击添加朋友->公众号->粘贴所复制的公众号，最后点击搜索按钮即可" : adItem.description);
                    EventLogger.logEventWithValues("WEIXIN", context, new String[]{"name", "微信"});
                } else {
                    showToast("微信未安装", context);
                }
            } else if ("weixin_scan_sub".equals(adType)) {
                // Needs both an image and an account value; otherwise the ad is reported as
                // withdrawn.
                if (adItem != null && !TextUtils.isEmpty(adItem.imageUrl) && !TextUtils.isEmpty(adItem.url)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("imagepath", adItem.imageUrl);
                    bundle.putString("publicsignal", adItem.url);
                    bundle.putString("type", adItem.type);
                    bundle.putInt("alert_time", adItem.alertTime);
                    FragmentLauncher.launch(context, WXAttentionLeatFragment.class, bundle);
                    EventLogger.logEventWithValues("WEIXIN_SCAN_SUB", context, new String[]{"name", "微信扫描"});
                } else {
                    showToast("此广告已下架", context);
                }
            } else if ("weixin_scan".equals(adType)) {
                boolean isWeixinInstalled = isWeixinInstalled(context);
                if (isWeixinInstalled) {
                    if (!TextUtils.isEmpty(adItem.imageUrl)) {
                        try {
                            // download the QR code in the background, then handle it on the main thread
                            io.reactivex.Observable.just(adItem.imageUrl)
                                    .map(new Function<String, Bitmap>() {
                                        @Override
                                        public Bitmap apply(String s) {
                                            return BitmapUtils.downloadBitmap(s, context);
                                        }
                                    })
                                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Bitmap>() {
                                        @Override
                                        public void accept(Bitmap bitmap) {
                                            try {
                                                if (bitmap != null) {
                                                    String name = "qx_code.jpg";
                                                    // The scanner is opened only after the code image is
                                                    // saved, so the user can pick it from the gallery.
                                                    boolean saveSuccess = BitmapUtils.saveBitmapToGallery(context, bitmap, name);
                                                    if (saveSuccess) {
                                                        // The top toast lasts alertTime seconds, with 6 used
                                                        // when that is zero or less.
                                                        showTopToast(context.getResources().getString(R.string.toast_attention_saoma), context, adItem.alertTime);
                                                        openWeixinScan(context);
                                                        EventLogger.logEvent("WEICHAT_GONGZHONGHAO", context);
                                                    }
                                                } else {
                                                    showToast("下载图片失败", context);
                                                }
                                            } catch (Exception e) {
                                                showToast("获取图片失败", context);
                                            }
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) {
                                            showToast("下载图片失败", context);
                                        }
                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showToast("此广告已下架", context);
                    }
                } else {
                    showToast(ResourceUtil.getString(R.string.no_open_weixin), context);
                }
            } else if ("weixin_search".equals(adType)) {
                // Unlike the scan-subscribe type only the account value is required; the image
                // path may be empty.
                if (adItem != null && !TextUtils.isEmpty(adItem.url)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("imagepath", adItem.imageUrl);
                    bundle.putString("publicsignal", adItem.url);
                    bundle.putString("type", adItem.type);
                    bundle.putInt("alert_time", adItem.alertTime);
                    FragmentLauncher.launch(context, WXAttentionLeatFragment.class, bundle);
                    EventLogger.logEventWithValues("WEIXIN_SEARCH", context, new String[]{"name", "微信查找"});
                } else {
                    showToast("此广告已下架", context);
                }
            } else {
                // An unknown type is treated as needing a newer app version.
                showToast("请升级到最新版本", context);
                return;
            }
        }
    }

    /**
     * 后台下载广告的APK
     */
    private static void downloadAd(Context context, AdItem adItem) {
        // The network is checked first so no task is queued while offline.
        if (!isNetworkAvailable(context)) {
            showToast("请检查网络连接", context);
            return;
        }
        // The file name is the MD5 of the URL plus ".apk", so the same URL always maps to the same
        // local file.
        NotificationDownloadTask task = new NotificationDownloadTask.Builder()
                .context(context).fileName(md5Hex(adItem.url) + ".apk").url(adItem.url)
                .packageName(adItem.packageName).iconUrl(adItem.iconUrl).title(adItem.title)
                .adId(adItem.id).build();
        // The toast is shown only when the downloader accepts the task.
        if (AppDownloader.getInstance().enqueue(task)) {
            showToast("当前正在下载", context);
        }
    }

    /**
     * 通用下载apk
     */
    public static void downloadAdFromUrl(Context context, AdItem adItem, String downUrl) {
        if (adItem != null) {
            // The file name is derived from downUrl rather than the ad's own URL, and no ad id is
            // attached to the task.
            NotificationDownloadTask task = new NotificationDownloadTask.Builder().context(context)
                    .fileName(md5Hex(downUrl) + ".apk").url(downUrl).packageName(adItem.packageName)
                    .iconUrl(adItem.iconUrl).title(adItem.title).build();
            // The task must pass its own validity check before being enqueued; there is no network
            // check here.
            if (task.isValid() && AppDownloader.getInstance().enqueue(task)) {
                showToast("当前正在下载", context);
            }
        }
    }

    @SuppressLint("ResourceType")
    private static void showCustomToast(Context context, CharSequence content, final String name) {
        if (context != null) {
            // The name is copied before the toast is shown, so the text mentioned in the message
            // is already on the clipboard.
            copyToClipboard(name, context);
            View toastRoot = LayoutInflater.from(context).inflate(R.layout.view_toast, null);
            TextView tvName = (TextView) toastRoot.findViewById(R.id.tv_toast_name);
            tvName.setText(content);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(toastRoot);
            // Anchored top-right, 20 pixels from the edge and 50 dp down.
            toast.setGravity(Gravity.RIGHT | Gravity.TOP, 20, dpToPx(context, 50));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From API 24 the NameToast widget shows the content for 3500 ms instead of the
                // custom toast.
                NameToast.show(context, content, 3500);
            } else {
                toast.show();
            }
        }
    }

    public static String getChannel(Context context) {
        // Reads the channel from manifest meta-data, falling back to "unknow".
        return getMetaDataValue(context, "UMENG_CHANNEL", "unknow");
    }


    /**
     * 获取屏幕的宽度
     */
    public static int getScreenWidth(Activity activity) {
        WindowManager wm = activity.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        Display defaultDisplay = wm.getDefaultDisplay();
        // Reports the default display size as the window manager sees it.
        defaultDisplay.getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 获取屏幕的高度
     */
    public static int getScreenHeight(Activity activity) {
        WindowManager wm = activity.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        Display defaultDisplay = wm.getDefaultDisplay();
        defaultDisplay.getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 弹出一个webview
     */
    public static void openWebView(Context context, String url) {
        // The URL is passed through secureApiUrl before the web fragment is launched with its
        // flags.
        FragmentLauncher.launch(context, new FragmentSpec(WebviewFragment.class).putString("url",
                ApiUrlBuilder.getInstance().secureApiUrl(url)).setFlag(false).putBoolean("ksenfp_c0032_", true)
                .putBoolean("KUWTAST_c0032_", true));
    }

    /**
     * 弹出 客服页面（带有APP头部信息）
     */
    public static void openFeedback(Context context, String url) {
        Intent intent = new Intent(context, CommonFeedBackWebViewActivity.class);
        intent.putExtra("url", url);
        // Only the application context needs a new task; activity callers keep the current one.
        if (context instanceof DoubleBallApplication) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 弹出一个webview
     */
    public static void openInformationPage(Context context, String url, Bundle bundle) {
        Intent intent = new Intent(context, InformationWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("bundle", bundle);
        // The extra bundle travels nested under its own key rather than merged into the intent
        // extras.
        context.startActivity(intent);
    }

    /**
     * 弹出一个webview
     */
    public static void openPayPage(Context context, String url, String title, int requestCode) {
        // context must be a FragmentLauncher, since the result-returning start goes through it;
        // other types throw ClassCastException.
        Intent intent = new Intent(context, WebViewForPayActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        ((FragmentLauncher) context).startActivityForResult(intent, requestCode);
    }

    /**
     * 打开专家预测详情页面
     */
    public static void openExpertPredict(Context context, String lotteryKey, int id, String reason) {
        // Delegates with an empty prediction id.
        openExpertPredictDetail(context, lotteryKey, id, reason, "");
    }

    /**
     * 打开专家预测详情页面
     */
    public static void openExpertPredictDetail(Context context, String lotteryKey, int id, String reason, String predict_id) {
        EventLogger.logEvent("ZHUANJIACAIZHONGXIANGQING", context);
        Bundle bundle = new Bundle();
        // The numeric id is sent as a string in the bundle.
        bundle.putString("master_id", id + "");
        bundle.putString("lottery_key", lotteryKey);
        bundle.putString("reason", reason);
        bundle.putString("predict_id", predict_id);
        // The detail spec is passed to LoginManager.openIfLoggedIn instead of being launched
        // directly.
        LoginManager.getInstance().openIfLoggedIn(context, new FragmentSpec(ExpertsPredictionDetailsFragment.class).withArguments(bundle));
    }

    /**
     * 检查摄像头权限
     */
    @SuppressLint("NewApi")
    public static boolean checkCameraPermission(Context context) {
        Camera c = null;
        boolean b = true;
        // From API 23 the runtime permission state is checked directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            b = checkPermissions(context, "android.permission.CAMERA");
        } else {
            try {
                // Before API 23, opening the camera and re-applying its parameters is the probe:
                // any exception means no access.
                c = Camera.open();
                c.setParameters(c.getParameters());
                b = true;
            } catch (Exception e) {
                b = false;
            }
            // The camera is released right away so the probe does not keep it locked for other
            // users.
            if (c != null) {
                try {
                    c.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return b;
    }


    /**
     * 存储权限
     */
    @SuppressLint("NewApi")
    public static boolean checkStoragePermission(Context context) {
        boolean b = checkPermissions(context, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (!b) {
            // A denied result also shows a toast asking the user to enable storage access.
            showToast("请您打开读取存储文件权限", context);
        }
        return b;
    }

    /**
     * 判断微信是否安装
     */
    public static boolean isWeixinInstalled(Context context) {
        // A fresh API instance is created for each check with the configured app id.
        IWXAPI api = WXAPIFactory.createWXAPI(context, SysInfo.weixinAppId, false);
        return api.isWXAppInstalled();
    }

    /**
     * Deep copy a serializable object
     */
    public static <T> T deepCopy(T src) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ObjectOutputStream oo = new ObjectOutputStream(bo);
        // src and every object it references must be Serializable; the copy is built by writing to
        // memory and reading back.
        oo.writeObject(src);

        ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
        ObjectInputStream oi = new ObjectInputStream(bi);
        return (T) oi.readObject();
    }

    /**
     * Check permission.
     */
    public static boolean hasPermission(Context context, String permission) {
        // Checks the grant against this app's own package through the package manager.
        return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 打开微信扫一扫
     */
    public static void openWeixinScan(Context cxt) {
        try {
            // When the chat app is missing the launch intent is null, and the exception from using
            // it leads to the toast below.
            Intent intent = cxt.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
            intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
            cxt.startActivity(intent);
        } catch (Exception ex) {
            showToast(ResourceUtil.getString(R.string.no_open_weixin), cxt);
            return;
        }
    }

    public static String filterLiveMsgType(String lotteryKey) {
        // Only the three live keys are kept; every other key maps to "other", and a null key
        // throws.
        if (!(lotteryKey.equals(LiveMsg.SHUANGSEQIU_KEY) || lotteryKey.equals(LiveMsg.DALETOU_KEY) || lotteryKey.equals(LiveMsg.FUCAI3D_KEY))) {
            return "other";
        } else {
            return lotteryKey;
        }
    }

    public static void handleLiveMsg(LiveMessageListAdapter mLiveMessageListAdapter, LiveMsg pinnedMsg) {
        // Types 0, 1 and 2 set the pinned message, type 3 clears it, and other types are ignored.
        if (pinnedMsg.type == 0 ||
                pinnedMsg.type == 2 ||
                pinnedMsg.type == 1) {
            if (mLiveMessageListAdapter != null) {
                mLiveMessageListAdapter.setPinnedMsg(pinnedMsg);
            }
        } else if (pinnedMsg.type == 3) {
            if (mLiveMessageListAdapter != null) {
                mLiveMessageListAdapter.removePinnedMsg();
            }
        }
    }

    /**
     * 检测获取彩种信息，缓存过期时同步
     */
    public static void updateLotteryConfig(Context cxt) {
        SharedPreferences pref = PrefsManager.getInstance().getPreferences();
        // The stored timestamp is compared with the configured cache lifetime to decide whether a
        // refresh is due.
        if (TimeUtil.isExpired(pref, "__klcut_o00134oms__",
                AppConfig.getInstance().cacheTimeMillis)) { // Expired
            Logger.debug("setting", "Going to update lottery config from server.");
            MangoApi.getInstance().getLotteryConfig(0, null, true);
            // The timestamp is marked only when online, so a refresh attempted offline is tried
            // again on the next call.
            if (isNetworkAvailable(cxt)) {
                TimeUtil.markUpdated(pref, "__klcut_o00134oms__");
            }
        } else {
            Logger.debug("setting", "Not going to update lottery config from server, time not expired since last update.");
        }
    }


    public static String readAssetFile(Context context, String PathFileName) {
        String str = "";
        InputStream is = null;
        try {
            is = context.getResources().getAssets().open(PathFileName);
            // The buffer is sized from available() and filled with a single read; on failure an
            // empty string is returned, unlike readAssetText which returns null.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            str = new String(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(is);
        }

        return str;
    }

    /**
     * 直接打开微信公众号
     */
    public static void openWeixinChat(Context context, String officialAccount) {
        if (WeixinUtil.isAvailable(context)) {
            // The account name is copied first so the user can paste it into the chat app's
            // search.
            copyToClipboard(officialAccount, context);
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
            context.startActivity(intent);
        } else {
            showToast(ResourceUtil.getString(R.string.no_open_weixin), context);
        }
    }


    /**
     * 显示自定义top toast
     *
     * @param message  提示内容
     * @param context  上下文
     * @param duration 时长(秒)(如果为0，则默认时长6s)
     */
    @SuppressLint("NewApi")
    public static void showTopToast(final String message, final Context context, final int duration) {
        if (context != null) {
            final int tempDuration;
            // Zero or negative durations fall back to six seconds.
            if (duration <= 0) {
                tempDuration = 6;
            } else {
                tempDuration = duration;
            }
            View toast = LayoutInflater.from(context).inflate(R.layout.toast_top_layout, null);
            TextView textView = (TextView) toast.findViewById(R.id.toast_text);
            textView.setText(message);
            final Toast toastStart = new Toast(context);
            toastStart.setView(toast);
            toastStart.setDuration(tempDuration * 1000);
            // The vertical offset scales with screen height: 1920 pixels gives 1920 * 130 / 1280 =
            // 195; context must be an Activity for this cast.
            toastStart.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, getScreenHeight((Activity) context) * 130 / 1280);
            final Timer timer = new Timer();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                TopToast.show(context, message, tempDuration * 1000);
            } else {
                // Before API 24, the first timer calls show every millisecond from the start,
                // keeping the toast on screen past the standard toast length.
                timer.schedule(new TimerTask() {
                    public void run() {
                        toastStart.show();
                    }
                }, 0, 1);

                // The second timer cancels both the toast and the repeating timer once the
                // duration has elapsed.
                new Timer().schedule(new TimerTask() {
                    public void run() {
                        toastStart.cancel();
                        timer.cancel();
                    }
                }, tempDuration * 1000);
            }
        }
    }


    public static String buildFeedbackInfo(Context context) {
        User user = User.getCurrent();
        // A logged-out state gives a placeholder name and user id "0".
        String userName = user == null ? "未登录用户" : user.getUserInfo().getName();
        String userId = user == null ? "0" : String.valueOf(user.id);
        String deviceId = SysInfo.deviceId;

        String newVersionStr = "操作系统版本:" + "Android";
        String softwareName = "软件版本号:" + SysInfo.versionName + "(" + SysInfo.versionCode + ")";
        String time = "当前系统时间:" + TimeUtil.currentTime();

        String devicesModel = "手机型号:" + SysInfo.deviceModel;
        String systemVersion = "手机系统版本:" + SysInfo.sdkVersion;
        String appName = "软件名称:" + SysInfo.appLabel + "(" + SysInfo.packageName + ")";

        String network = "网络情况:" + CommonUtils.getNetworkName(context);
        String ip = "IP地址:" + CommonUtils.getIpAddress2(context);
        String channel = "渠道:" + SysInfo.installChannel;

        // All fields are joined into one line of labelled values separated by runs of spaces.
        String info = "用户名:" + userName + "       " +
                "用户ID:" + userId + "       " +
                "设备号:" + deviceId + "       " +
                newVersionStr + "     " +
                softwareName + "       " +
                time + "      " +
                devicesModel + "       " +
                systemVersion + "       " +
                appName + "       " +
                network + "       " +
                ip + "       " +
                channel;
        return info;
    }


    /**
     * 打开客服页面
     */
    public static void openCustomerService(final Context context) {
        // 部分应用使用阿里的反馈服务
        if (SysInfo.packageName.equals("com.pelmebex.kaijiang") || SysInfo.packageName.equals("com.wangcai.prediction") || SysInfo.packageName.equals("pailiefive.main")) {
            // Listed package names open the feedback SDK's activity instead of the web chat.
            FeedbackAPI.openFeedbackActivity();
        } else {
            String baseUrl;
            // Each package name selects its own chat base URL, with a default for the rest.
            if ("com.pelmebex.n11x5".equals(SysInfo.packageName)) {
                baseUrl = "https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM_N11X5&source=2";
            } else if ("com.wangcai.prediction".equals(SysInfo.packageName)) {
                baseUrl = "https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM_PREDICTION&source=2";
            } else {
                baseUrl = "https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM_DEFAULT&source=2";
            }
            User user = User.getCurrent();
            // The partner id combines user id and package name for logged-in users, and package
            // name plus device id otherwise.
            String partnerId = user == null ? SysInfo.packageName + SysInfo.deviceId : String.valueOf(user.getUserInfo().getId()) + SysInfo.packageName;
            String uname = user == null ? "未知用户" : user.name;
            String tel = user == null ? "无" : user.getUserProfile().getPhone();
            String realname = SysInfo.appLabel;

            // Every appended value is URI-encoded, and the full device report from
            // buildFeedbackInfo goes in the remark parameter.
            baseUrl += "&partnerId=" + Uri.encode(partnerId) + "&uname=" + Uri.encode(uname) + "&tel=" + Uri.encode(tel) + "&realname=" + Uri.encode(realname + "   " + SysInfo.installChannel + "   "
                    + SysInfo.versionName + "   " + SysInfo.versionCode) + "&remark=" + Uri.encode(CommonUtils.buildFeedbackInfo(context));
            CommonUtils.openFeedback(context, baseUrl);
        }
    }

    /**
     * 判断qq是否安装
     */
    public static boolean isQqInstalled(Context context) {
        boolean installed = false;
        // Scans every installed package for the exact package name and stops at the first match.
        List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);
        if (packageInfoList != null) {
            for (int i = 0; i < packageInfoList.size(); i++) {
                String pn = packageInfoList.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    installed = true;
                    break;
                }
            }
        }
        return installed;
    }

    public static void openUrl(String url) {
        // An empty URL does nothing; a URL no app can open is logged instead of thrown.
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            try {
                intent.setData(Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                DoubleBallApplication.getInstance().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("log", "this url is bad ");
                return;
            }
        }
    }

    //打开官网
    public static void openOfficialWebsite() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        try {
            // The promo code is appended as the f query parameter of the site address.
            intent.setData(Uri.parse("https://official.example/?f=" + SysInfo.promoCode));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DoubleBallApplication.getInstance().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("log", "this url is bad ");
            return;
        }
    }

    public static void showInfoDialog(String title, String targetUrl, String page, String summary, Activity activity){
        try {
            // Any failure while building or showing the share dialog is only printed.
            ShareInfo shareInfo = new ShareInfo(page, title, summary, targetUrl);
            DialogHelper.showShareDialog(activity,shareInfo);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    //判断是否有权限
    public static boolean checkPermissions(Context context, String... permissions) {
        // Delegates to PermissionChecker, which receives all listed permissions.
        return PermissionChecker.hasPermissions(context, permissions);
    }
    /**
     * 我的套餐
     */
    public static void openMyTaocan(Context context) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // The page path is resolved through secureApiUrl, and two flags below ask the web activity
        // to add session and app data.
        intent.putExtra("url", ApiUrlBuilder.getInstance().secureApiUrl("html/mytaocan"));
        if (context instanceof DoubleBallApplication) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("NEED_SSID", true);
        intent.putExtra("NEED_APPFLAG", true);
        context.startActivity(intent);
    }
}
