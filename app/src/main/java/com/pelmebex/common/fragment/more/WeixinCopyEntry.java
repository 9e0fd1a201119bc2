/*
 * A "more" entry with itemType 20 that copies a stored account id to the clipboard on click. If
 * the copy succeeds, it shows a follow dialog when a particular app package is installed, and
 * otherwise shows a toast naming the copied id.
 */
package com.pelmebex.common.fragment.more;

import android.view.View;

import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.core.util.CommonUtils;

public class WeixinCopyEntry extends MoreItem
{
    private String subtitle2;

    private String weixinId;

    public WeixinCopyEntry(String entryTitle, String entrySubTitle1, String entrySubTitle2, String _weixinId, int resId)
    {
        super(entryTitle, entrySubTitle1, resId, 20);
        subtitle2 = entrySubTitle2;
        weixinId = _weixinId;
    }

    @Override
    public void onClick(View view)
    {
        boolean status = CommonUtils.copyToClipboard(weixinId, view.getContext());
        // A failed copy shows nothing at all.
        if (status) {
            if (CommonUtils.isPackageInstalled("com.tencent.mm", view.getContext())) {
                DialogHelper.showFollowWeixinDialog(view.getContext(), weixinId);
            }
            else {
                CommonUtils.showToast("已复制微信号 " + weixinId + " 到剪贴板。", view.getContext());
            }
        }
    }
}
