package com.pelmebex.common.fragment;

import android.view.View;
import android.widget.Toast;

import com.pelmebex.common.fragment.more.MoreItem;
import com.pelmebex.common.update.UpdateCheckTask;
import com.pelmebex.core.datahandler.OnlineConfigManager;
import com.pelmebex.core.util.SysInfo;

/**
 * Settings row 检查版本更新: checks the update config of the online settings against this
 * version; a newer version brings up the update dialog.
 */
public class VersionCheckItem extends MoreItem {

    public VersionCheckItem(String title, int iconRes) {
        super(title, "", iconRes, 0);
    }

    @Override
    public void onClick(View v) {
        Toast.makeText(v.getContext(), "正在检查更新", Toast.LENGTH_SHORT).show();
        new UpdateCheckTask(OnlineConfigManager.getInstance().updateConfig, SysInfo.versionCode)
                .execute(v.getContext());
    }
}
