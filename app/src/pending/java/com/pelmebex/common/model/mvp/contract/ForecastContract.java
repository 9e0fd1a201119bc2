package com.pelmebex.common.model.mvp.contract;

import com.pelmebex.common.model.SettingsBean;

import java.util.List;

public interface ForecastContract {
    public interface SettingCallback {
        void onResult(int errorCode, Object errorInfo, Object tag);

        void onSetting(SettingsBean settingsBean);
    }
    public interface SettingListCallback {
        void onResult(int errorCode, Object errorInfo, Object tag);

        void onSettingList(List<SettingsBean> settingList);
    }

    public interface SettingSaveCallback {
        void onResult(int errorCode, Object errorInfo, Object tag);

        void onSaved(SettingsBean settingsBean);
    }

    void loadSetting(SettingCallback callback, String key);
    /**
     * start and count page through the settings whose keys share prefixkey.
     */
    void loadSettingList(SettingListCallback callback, String prefixkey, int start, int count);
    /**
     * The value is always passed as a String.
     */
    void saveSetting(SettingSaveCallback callback, String key, String value);
}
