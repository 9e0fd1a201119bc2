/*
 * Works on page-header views found by fixed ids under either an Activity or a View root: it binds
 * the back button to finish the owning activity, hides the header or back button, and sets the
 * title. It also manages one error dialog and one loading dialog, each held in a field that is
 * cleared on dismiss, so new requests are ignored while one exists. showError maps error types to
 * messages and picks the plain or the login error dialog.
 */
package com.pelmebex.core.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.pelmebex.common.widget.NewCommonLoadingDialog;
import com.pelmebex.core.R;
import com.pelmebex.core.datahandler.VolleyErrorUserWithUserVisibleMessage;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.view.CommonDialog;
import com.pelmebex.login.LoginActivity;

import mango.common.navigation.FragmentSpec;

public class PageUiHelper {
	/**
	 * Non-null while an error dialog is open; both error-dialog methods skip when it is set, so of
	 * several quick errors only the first is displayed.
	 */
	private Dialog errorDialog;
	/**
	 * Non-null from creation until its dismiss listener or dismissLoading clears it.
	 */
	private Dialog loadingDialog;

	/**
	 * Accepts an Activity or a View; any other type, or a layout without the back button, leaves
	 * nothing bound.
	 */
	protected void bindBackButton(final Object target) {
		if (target != null) {
			View backButton = null;
			if (target instanceof Activity) {
				backButton = ((Activity) target)
						.findViewById(R.id.page_header_back_btn);
			} else if (target instanceof View) {
				backButton = ((View) target)
						.findViewById(R.id.page_header_back_btn);
			}

			if (backButton != null) {

				backButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (target instanceof Activity) {
							finishActivity((Activity) target);
						} else if (target instanceof View) {
							Context context = ((View) target).getContext();
							if (context instanceof Activity) {
								finishActivity((Activity) context);
							}
						}
					}
				});
			}
		}
	}

	// 软键盘显示时先收起，稍后再关闭页面
	private void finishActivity(final Activity activity) {
		// When the keyboard is up, it is hidden and the finish is delayed 100 ms. The no-argument
		// Handler binds to the calling thread's looper, which here is the click's main thread.
		if (CommonUtils.isSoftKeyboardShown(activity)) {
			CommonUtils.hideSoftKeyboard(activity);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					activity.finish();
				}
			}, 100);
		} else {
			activity.finish();
		}
	}

	protected void hideBackButton(Object target) {
		View backButton = null;
		if (target instanceof Activity) {
			backButton = ((Activity) target)
					.findViewById(R.id.page_header_back_btn);
		} else if (target instanceof View) {
			backButton = ((View) target)
					.findViewById(R.id.page_header_back_btn);
		}

		if (backButton != null) {
			// INVISIBLE keeps the button's space in the header, unlike removeBackButton, which
			// uses GONE.
			backButton.setVisibility(View.INVISIBLE);
		}
	}

	protected void hideHeader(Object target) {
		View header;
		if (target instanceof Activity) {
			header = ((Activity) target)
					.findViewById(R.id.page_header_root);
		} else if (target instanceof View) {
			header = ((View) target)
					.findViewById(R.id.page_header_root);
		} else {
			header = null;
		}
		if (header != null) {
			header.setVisibility(View.GONE);
		}
	}

	protected void removeBackButton(Object target) {
		View backButton = null;
		if (target instanceof Activity) {
			backButton = ((Activity) target)
					.findViewById(R.id.page_header_back_btn);
		} else if (target instanceof View) {
			backButton = ((View) target)
					.findViewById(R.id.page_header_back_btn);
		}

		if (backButton != null) {
			backButton.setVisibility(View.GONE);
		}
	}

	protected void setTitle(Object target, String pageTitle) {
		View view = null;
		if (target instanceof Activity) {
			view = ((Activity) target)
					.findViewById(R.id.page_header_title);
		} else if (target instanceof View) {
			view = ((View) target)
					.findViewById(R.id.page_header_title);
		}
		// A title id that does not resolve to a TextView is ignored.
		if (view != null && view instanceof TextView) {
			((TextView) view).setText(pageTitle);
		}
	}

	protected boolean handleErrorCode(Context context, int errorType,
			Object... params) {
		if (context == null) {
			return false;
		}

		// Only type 9999 is handled, by showing params[0] through showError with type -1, so that
		// type needs at least one param. Other types return false so the caller can handle them.
		switch (errorType) {
			case 9999 :
				showError(-1, params[0], null, context);
				return true;

			default :
				return false;
		}
	}

	public boolean showError(int errorType, Object error, Object extraObject, Context context) {
		// Closes any loading dialog before reporting the error.
		if (loadingDialog != null) {
			this.dismissLoading();
		}

		boolean shown = false;
		// A non-Throwable error shows nothing and returns false. Every Throwable returns true,
		// even when an error dialog is already open and no new one appears.
		if (error instanceof Throwable) {
			((Throwable) error).printStackTrace();
			String message = ((Throwable) error).getMessage();
			if (message == null) {
				message = "";
			}

			// The error's own message is shown without the generic prefix text; a responseJson
			// status of 60000 switches to showLoginErrorDialog.
			if (error instanceof VolleyErrorUserWithUserVisibleMessage) {
				VolleyErrorUserWithUserVisibleMessage ve = (VolleyErrorUserWithUserVisibleMessage) error;
				if (ve.responseJson != null) {
					int status = ve.responseJson.optInt("status");
					// 60000: 需要重新登录
					if (status == 60000) {
						this.showLoginErrorDialog(context, message);
						shown = true;
					} else {
						this.showErrorDialog(context, message);
						shown = true;
					}
				} else {
					this.showErrorDialog(context, message);
					shown = true;
				}
			} else if (error instanceof ServerError) {
				this
						.showErrorDialog(
								context,
								"对不起，暂时无法完成您的请求。请确定您已经升级到最新版本，或稍后再试。\n\n" + message);
				shown = true;
			} else if (error instanceof VolleyError) {
				this
						.showErrorDialog(context, "请检查您的网络是否连通，并且您已经升级到最新版本。\n\n"
								+ message);
				shown = true;
			} else {

				this
						.showErrorDialog(
								context,
								"对不起，暂时无法完成您的请求。请确定您已经升级到最新版本，或稍后再试。\n\n" + message);
				shown = true;
			}
		}

		return shown;
	}

	protected void showErrorDialog(Context context, String message) {
		// Also skipped when context is null. Touching outside does not close the dialog, and the
		// dismiss listener resets the field so that the next error can show.
		if (context != null && errorDialog == null) {
			errorDialog = CommonDialog.show(context, "出错了", message, "确定", true);
			if (errorDialog != null) {
				errorDialog.setOnDismissListener(new Dialog.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						errorDialog = null;
					}
				});
				errorDialog.setCanceledOnTouchOutside(false);
			}
		}
	}

	protected void showLoginErrorDialog(final Context context,
			String message) {
		if (context != null && errorDialog == null) {
			errorDialog = CommonDialog.show(context, "出错了", message, "确定", true,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The confirm click opens LoginActivity with no spec, except under the
							// one package name compared here.
							if (!SysInfo.packageName.equals("com.wangcai.lotterybusiness")) {
								LoginActivity.start(context, (FragmentSpec) null);
							}
						}
					});
			if (errorDialog != null) {
				errorDialog.setOnDismissListener(new Dialog.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						errorDialog = null;
					}
				});
				errorDialog.setCanceledOnTouchOutside(false);
			}
		}
	}

	public void showLoading(Context context) {
		CommonUtils.assertMainThread();

		// Creates a dialog only when none exists and the context is not a finishing ActivityBase.
		// It is shown only for an ActivityBase context; for other contexts the field is set but
		// nothing appears, and later calls do nothing until dismissLoading.
		if (context != null
				&& loadingDialog == null
				&& !(context instanceof ActivityBase && ((ActivityBase) context)
						.isFinishing())) {
			loadingDialog = NewCommonLoadingDialog.create(context);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setOnDismissListener(new Dialog.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					loadingDialog = null;
				}
			});

			if (context instanceof ActivityBase
					&& !((ActivityBase) context).isFinishing()
					&& !loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		}
	}

	public void dismissLoading() {
		CommonUtils.assertMainThread();
		if (loadingDialog != null) {
			// Detaches the listener, dismisses, then clears the field itself; does nothing when no
			// dialog exists.
			loadingDialog.setOnDismissListener(null);
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
}
