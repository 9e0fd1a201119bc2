/*
 * A "more" entry with itemType 3 that shares fixed text. On click it either sends the text through
 * the system share helper or opens the app's share dialog, with that text as both body fields plus
 * a fixed link. It then logs a share event in either case.
 */
package com.pelmebex.common.fragment.more;

import android.app.Activity;
import android.view.View;

import com.pelmebex.appinfo.ShareHelper;
import com.pelmebex.appinfo.ShareInfo;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.core.base.EventLogger;

public class ShareMoreEntry extends MoreItem
{
    private String shareContent;

    private Activity activity;

    /**
     * Defaults to true, but the constructor always overwrites it with its argument.
     */
    private boolean useSystemShare = true;

    public ShareMoreEntry(String entryTitle, int resId, String content, boolean _useSystemShare, Activity parentActivity)
    {
        super(entryTitle, null, resId, 3);
        shareContent = content;
        useSystemShare = _useSystemShare;
        activity = parentActivity;
    }

    @Override
    public void onClick(View view)
    {
        if (useSystemShare)
            ShareHelper.shareText(view.getContext(), shareContent);
        else
            DialogHelper.showShareDialog(activity, new ShareInfo("", shareContent, shareContent,
                    "http://a.app.qq.com/o/simple.jsp?pkgname=com.pelmebex.doubleball"));

        EventLogger.logEventWithValues("SHARE_QIXINGCAI", view.getContext(), new String[] { "type", "分享给朋友" });
    }
}
