/*
 * A settings-list row that empties the image cache directory on a background thread and reports
 * the outcome on the UI thread. On success it shows a toast, sets its own right-hand text to 0MB
 * and asks the owning activity to redraw the list. If the deletion throws, it shows a failure
 * toast instead and leaves the text unchanged.
 */
package com.pelmebex.common.fragment.more;

import android.view.View;
import android.widget.Toast;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.core.util.FileUtils;

public class CacheClearItem extends MoreItem {
	private MoreFragmentActivityBase	activity;

	public CacheClearItem(String title, String subtitle, int iconRes, MoreFragmentActivityBase activity, String rightText) {
		super(title, subtitle, iconRes, 1);
		this.activity = activity;
		this.rightText = rightText;
	}

	@Override
	public void onClick(View v) {
		try {
			// The deletion runs off the main thread so a large cache does not block the UI. For
			// that reason the toasts and the list refresh are posted back through runOnUiThread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						if (activity != null){
							FileUtils.deletePath(FileUtils.getGlideCacheDir(DoubleBallApplication.getInstance().getApplicationContext()).getAbsolutePath(),false);
						}
						if (activity != null) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(DoubleBallApplication.getInstance().getApplicationContext(), "缓存清除完成", Toast.LENGTH_SHORT).show();
									rightText="0MB";
									activity.refreshList();
								}
							});
						}
					} catch (Exception e) {
						if (activity != null) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(DoubleBallApplication.getInstance().getApplicationContext(), "缓存清除失败", Toast.LENGTH_SHORT).show();
								}
							});
						}
						e.printStackTrace();
					}
				}
			}).start();
		}catch (Exception e){
			e.printStackTrace();
		}

	}
}
