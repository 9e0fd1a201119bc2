/*
 * A list row for joining a chat group. A tap first tries to open a QR scan with the group key. If
 * there is no key or that call returns false, it copies the group number to the clipboard. After a
 * successful copy it shows a join dialog when the QQ app is installed, or otherwise a toast naming
 * the copied number.
 */
package com.pelmebex.common.fragment.more;

import android.text.TextUtils;
import android.view.View;

import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.core.util.CommonUtils;

public class GroupJoinItem extends MoreItem {
	private String	groupNumber;
	private String	groupKey;

	public GroupJoinItem(String title, String subtitle, String groupNumber, String groupKey, int iconRes) {
		super(title, subtitle, iconRes, 7);

		// A null, empty or whitespace-only key is stored as null, so onClick skips the QR path and
		// goes straight to copying the number.
		if (groupKey != null) {
			groupKey = groupKey.trim();

			if (groupKey.length() == 0) {
				groupKey = null;
			}
		}else {
			groupKey = null;
		}
		this.groupNumber = groupNumber;
		this.groupKey = groupKey;
	}

	@Override
	public void onClick(View v) {
		boolean result = false;

		if (!TextUtils.isEmpty(this.groupKey)) {
			result = CommonUtils.openQqQrScan(this.groupKey, v.getContext());
		}

		if (!result && CommonUtils.copyToClipboard(this.groupNumber, v.getContext())) {
			if (CommonUtils.isPackageInstalled("com.tencent.mobileqq", v.getContext())) {
				DialogHelper.showJoinQqGroupDialog(v.getContext(), this.groupNumber);
			}else {
				CommonUtils.showToast("已复制群号 " + this.groupNumber + " 到剪贴板。", v.getContext());
			}
		}
	}

}
