/*
 * Base fragment that reads a navigation FragmentSpec from its arguments on attach and uses it in
 * onViewCreated to set the title, hide the header or bind or hide the back button, through a
 * PageUiHelper created on first use. It reports page opens to Analytics and page start and end to
 * MobclickAgent across the lifecycle. Progress and error handling go to the host activity when it
 * is an ActivityBase; otherwise progress falls back to the helper. Subclasses override the empty
 * hooks for back presses, page tracking and visibility.
 */
package com.pelmebex.core.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.pelmebex.appinfo.ShareInfo;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.core.R;
import com.pelmebex.core.util.Logger;
import com.pelmebex.kotlin.stats.Analytics;
import com.umeng.analytics.MobclickAgent;

import mango.common.navigation.FragmentSpec;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentBase extends Fragment {
	/**
	 * Filled in onAttach and not null afterwards; a fresh FragmentSpec is used when the arguments
	 * carry none.
	 */
	protected FragmentSpec spec;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		Bundle arguments = getArguments();
		// Both missing arguments and a missing ___kbs_fs___ entry lead to the fresh default spec
		// below.
		spec = arguments != null ? (FragmentSpec) arguments.getParcelable("___kbs_fs___") : null;
		if (spec == null) {
			spec = new FragmentSpec();
		}
	}

	/**
	 * Must be set before onCreate for this name to be tracked; otherwise getDefaultPageName
	 * supplies the name.
	 */
	public String pageName;
	public JSONObject pageParams;

	/**
	 * When true, resumeIfNeeded replays onResume.
	 */
	public boolean resumePending = false;
	public boolean lazyLoaded = false;

	private long startTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// An explicit pageName takes precedence over getDefaultPageName. The chosen name is also
		// copied onto the host, which is cast to ActivityBase, so the host must be an ActivityBase
		// whenever a name is present.
		if (!TextUtils.isEmpty(pageName)) {
			Analytics.INSTANCE.trackPageOpen(pageName);
			((ActivityBase) getActivity()).pageName = pageName;
		} else if (!TextUtils.isEmpty(getDefaultPageName())) {
			Analytics.INSTANCE.trackPageOpen(getDefaultPageName());
			((ActivityBase) getActivity()).pageName = getDefaultPageName();
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// The page name is stored under the 页面名称 key in pageParams, which is created if null,
			// and sent along with it. With only a default name, a new params object holding that
			// key is sent instead.
			if (!TextUtils.isEmpty(pageName)) {
				if (pageParams != null) {
					pageParams.put("页面名称",
							TextUtils.isEmpty(pageName) ? "" : pageName);
				} else {
					pageParams = new JSONObject();
					pageParams.put("页面名称",
							TextUtils.isEmpty(pageName) ? "" : pageName);
				}
				Analytics.INSTANCE.trackPageOpen(pageName, pageParams);
			} else if (!TextUtils.isEmpty(getDefaultPageName())) {
				JSONObject params = new JSONObject();
				params.put("页面名称", TextUtils.isEmpty(getDefaultPageName()) ? ""
						: getDefaultPageName());
				Analytics.INSTANCE.trackPageOpen(getDefaultPageName(), params);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The view must contain R.id.shareBtn. The click wraps the captured title, summary and URL in
	 * a ShareInfo and opens the share dialog, printing any exception instead of letting it
	 * propagate.
	 */
	public void setupShareButton(View view, final String title,
			final String summary, final String targetUrl) {
		Button shareButton = (Button) view
				.findViewById(R.id.shareBtn);
		shareButton.setVisibility(View.VISIBLE);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					DialogHelper.showShareDialog(getActivity(),
							new ShareInfo("", title, summary, targetUrl));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 自定义标题和内容的分享入口
	 */
	public void setupShareButtonFull(View view, final String title,
			final String summary, final String targetUrl,
			final String extra) {
		// Same flow as setupShareButton, but uses the six-argument ShareInfo constructor so that
		// extra is carried along.
		Button shareButton = (Button) view
				.findViewById(R.id.shareBtn);
		shareButton.setVisibility(View.VISIBLE);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					DialogHelper.showShareDialog(getActivity(), new ShareInfo(
							"", "", title, summary, targetUrl, extra));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Logger.debug("fragment", "Starting fragment " + toString()
				+ " with class name " + this.getClass().getSimpleName());
		super.onViewCreated(view, savedInstanceState);
		// The header and back button are adjusted only when arguments exist; without arguments the
		// layout keeps its defaults, even though onAttach filled in a default spec.
		if (getArguments() != null) {
			if (spec.showHeader) {
				String title = spec.title;
				// An empty title leaves the layout's existing title text unchanged.
				if (!TextUtils.isEmpty(title)) {
					setTitle(view, title);
				}
			} else {
				hideHeader(view);
			}

			if (spec.showBackButton) {
				bindBackButton(view);
			} else {
				hideBackButton(view);
			}
		}
	}

	/**
	 * 恢复
	 */
	public void resumeIfNeeded() {
		// Calls onResume directly, so the MobclickAgent page start and the onPageStart hook run
		// again.
		if (resumePending) {
			onResume();
		}
	}

	/**
	 * Off by default, so the onPageStart and onPageEnd hooks run only when a subclass enables
	 * them.
	 */
	private boolean pageTrackingEnabled = false;

	/** When enabled, onResume calls onPageStart and onPause calls onPageEnd. */
	public void setPageTrackingEnabled(boolean enabled) {
		this.pageTrackingEnabled = enabled;
	}

	/**
	 * Empty hook, called from onResume only while page tracking is enabled.
	 */
	public void onPageStart() {
	}

	public void onPageEnd() {
	}

	/**
	 * Returns this so the call can be chained after construction.
	 */
	public FragmentBase setLazyLoaded(boolean loaded) {
		this.lazyLoaded = loaded;
		return this;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The MobclickAgent page name is the runtime class's simple name, so each subclass is
		// reported separately; onPause ends the same name.
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(getContext());
		if (pageTrackingEnabled) {
			onPageStart();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(getContext());
		if (pageTrackingEnabled) {
			onPageEnd();
		}
	}

	/** A key naming this page, for pages that store state under it; null when the page has none. */
	public String getPageKey() {
		return null;
	}

	public String getDefaultPageName() {
		return null;
	}

	private PageUiHelper uiHelper;

	/**
	 * Created on first use and then reused, so the helper's loading-dialog reference lasts as long
	 * as the fragment.
	 */
	private final PageUiHelper getUiHelper() {
		if (uiHelper == null) {
			uiHelper = new PageUiHelper();
		}
		return uiHelper;
	}

	// ------------------------------ utility method and helper
	// -------------------------------
	protected void bindBackButton(View rootView) {
		getUiHelper().bindBackButton(rootView);
	}

	protected void hideBackButton(View rootView) {
		getUiHelper().hideBackButton(rootView);
	}

	protected void hideHeader(View rootView) {
		getUiHelper().hideHeader(rootView);
	}

	protected void setTitle(View view, String pageTitle) {
		getUiHelper().setTitle(view, pageTitle);
	}

	protected void showProgress() {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			// Uses the activity's own progress dialog and falls back to the helper's loading
			// dialog for other activity types; does nothing while detached.
			if (activity instanceof ActivityBase) {
				((ActivityBase) activity).showProgressDialog();
			} else {
				getUiHelper().showLoading(getActivity());
			}
		}
	}

	protected void hideProgress() {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			// Mirrors showProgress, so each branch dismisses the same kind of dialog that
			// showProgress opened for that activity type.
			if (activity instanceof ActivityBase) {
				((ActivityBase) activity).hideProgressDialog();
			} else {
				getUiHelper().dismissLoading();
			}
		}
	}

	/**
	 * Returns false to say the fragment did not consume the back press.
	 */
	public boolean onBackPressed() {
		return false;
	}

	public boolean handleError(Object err) {
		// Delegates with error type -1 and no request parameters.
		return this.onError(-1, err, null);
	}

	public boolean onError(int errorType, Object err, Object requestParams) {
		FragmentActivity activity = getActivity();
		// Returns false when there is no ActivityBase host, so the caller can handle the error
		// itself.
		if (activity != null && activity instanceof ActivityBase) {
			return ((ActivityBase) activity).onError(errorType, err, requestParams);
		}
		return false;
	}

	private FragmentBase targetFragment = null;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (targetFragment != null) {
			targetFragment.dispatchActivityResult(requestCode, resultCode, data);
		}
	}

	public void dispatchActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (targetFragment != null) {
			targetFragment.dispatchActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only a change to visible triggers the hook; becoming hidden does not.
		if (getUserVisibleHint()) {
			onVisibleToUser();
		}
	}

	public void onVisibleToUser() {

	}
}
