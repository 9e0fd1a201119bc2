/*
 * Shows the about screen with the app version and a back button, and hides a description block
 * when the "need_show_des" argument is false. Two hidden tap gestures, one on the logo and one on
 * a test view, each flip a cached boolean flag after five quick taps and toast the new state. The
 * logo gesture also turns a crash handler on or off and flips a separate debug preference. The tap
 * counters and timestamps are instance fields, so a partial run is lost when the fragment is
 * recreated.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.config.CrashHandler;
import com.pelmebex.core.util.CacheUtils;
import com.pelmebex.core.util.PrefsManager;
import com.pelmebex.core.util.SysInfo;
import com.umeng.analytics.MobclickAgent;

public class AboutFragment extends FragmentBase implements android.view.View.OnClickListener{
	
	private ImageView logoView;
	private ImageView backButton;
    /**
     * Time of the last counted logo tap in epoch milliseconds; at 0 the gap is huge, so the first
     * tap always starts a new run at count 1.
     */
    private long lastLogoClickTime = 0;
    /**
     * Taps in the current logo run; set to 1 after a gap of two seconds or more, and back to 0
     * once the fifth tap fires the toggle.
     */
    private int logoClickCount = 0;
    private TextView versionText;
    private View openTestView;
    /**
     * Timestamp and counter for the test view, kept apart from the logo's, so taps on the two
     * views never add up.
     */
    private long lastTestClickTime = 0;
    private int testClickCount = 0;

    /**
     * Defaults to true so the description stays visible when the fragment gets no arguments.
     */
    private boolean showDescription = true;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_about, container, false);
		logoView = (ImageView) root.findViewById(R.id.logo);
        openTestView = root.findViewById(R.id.opentestbtn);
		logoView.setOnClickListener(this);
        openTestView.setOnClickListener(this);
        versionText = (TextView) root.findViewById(R.id.version);
        versionText.setText("版本：" + SysInfo.versionName);
		backButton = (ImageView) root.findViewById(R.id.backBtn);
		backButton.setOnClickListener(this);

        Bundle arguments = getArguments();
        if(arguments != null) {
            // A missing key also yields true; only an explicit false hides the description.
            showDescription = arguments.getBoolean("need_show_des", true);
        }

        if(showDescription == false) {

            View extUI = root.findViewById(R.id.des);
            extUI.setVisibility(View.GONE);
        }
		
		return root;
	}

    @Override
    public String getDefaultPageName() {
        return "about";
    }

    @Override
	public void onClick(View v) {
		if(v.getId() == R.id.backBtn) {
			getActivity().finish();
		} else if(v.getId() == R.id.logo) {
            long now;
            // Each tap less than 2000 ms after the previous one extends the run. For example, taps
            // at 0, 1.5, 3, 4.5 and 6 seconds reach five and toggle, while a 2.5 second pause
            // restarts counting at 1.
            if((now = System.currentTimeMillis()) - lastLogoClickTime < 2000) {
                lastLogoClickTime = now;
                logoClickCount++;
                if(logoClickCount == 5) {
                    // toggle develop mode
                    logoClickCount = 0;
                    // Reads, inverts and writes the cached flag, then reads it back, so the toast
                    // and the crash handler choice follow the stored value.
                    boolean current = CacheUtils.getCacheBoolean(DoubleBallApplication.getInstance().getApplicationContext(), "develop_mode_cache");
                    CacheUtils.putCacheBoolean(DoubleBallApplication.getInstance().getApplicationContext(), "develop_mode_cache", !current);
                    if(CacheUtils.getCacheBoolean(DoubleBallApplication.getInstance().getApplicationContext(), "develop_mode_cache")) {
                        // Entering developer mode turns off Umeng's uncaught-exception capture and
                        // registers CrashHandler with the application; leaving it only unregisters
                        // CrashHandler.
                        MobclickAgent.setCatchUncaughtExceptions(false);
                        Toast.makeText(getActivity(), "进入开发者模式", Toast.LENGTH_SHORT).show();
                        CrashHandler.getInstance().register(DoubleBallApplication.getInstance());
                    } else {
                        Toast.makeText(getActivity(), "退出开发者模式", Toast.LENGTH_SHORT).show();
                        CrashHandler.getInstance().unregister();
                    }

                    // Flipped on every developer toggle, independently of the cached develop-mode
                    // value, so the two flags only stay in step if they started equal.
                    boolean isNeedOpenDebug = PrefsManager.getInstance().getBoolean("is_need_open_debug", false);
                    PrefsManager.getInstance().putBoolean("is_need_open_debug", !isNeedOpenDebug);
                }
            } else {
                lastLogoClickTime = now;
                logoClickCount = 1;
            }
        } else if(v.getId() == R.id.opentestbtn) {
            long nowTime;
            // Same rule as the logo: five taps, each less than two seconds apart.
            if((nowTime = System.currentTimeMillis()) - lastTestClickTime < 2000) {
                lastTestClickTime = nowTime;
                testClickCount++;
                if(testClickCount == 5) {
                    // toggle test button
                    testClickCount = 0;
                    // Only the cached "OPEN_TEST_KEY" value and a toast change here.
                    boolean current = CacheUtils.getCacheBoolean(DoubleBallApplication.getInstance().getApplicationContext(), "OPEN_TEST_KEY");
                    CacheUtils.putCacheBoolean(DoubleBallApplication.getInstance().getApplicationContext(), "OPEN_TEST_KEY", !current);
                    if(CacheUtils.getCacheBoolean(DoubleBallApplication.getInstance().getApplicationContext(), "OPEN_TEST_KEY")) {
                        Toast.makeText(getActivity(), "测试按钮打开", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "测试按钮关闭", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                lastTestClickTime = nowTime;
                testClickCount = 1;
            }
        }
	}
}
