/*
 * Settings screen with three actions: choosing the image download mode, logging out with a
 * confirmation, and showing and clearing the Glide image cache. The download mode is the boolean
 * "flow_flag" in CacheUtils, and its label is kept in step wherever the flag is written. Logout
 * sends a server request with code 1001 to this fragment's callbacks but clears the local session
 * without waiting for the reply.
 */
package com.pelmebex.common.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.CacheUtils;
import com.pelmebex.core.util.FileUtils;
import com.pelmebex.core.util.Logger;
import com.pelmebex.core.view.Dialog1;
import com.pelmebex.login.LoginManager;

/**
 * - 清除缓存(数字以MB为单位)
 */
public class SettingsFragment extends FragmentBase implements ResultCallback {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_layout, container, false);
        setTitle(view, "设置");
        setupViews(view);
        return view;
    }

    @Override
    public String getDefaultPageName() {
        return "settings";
    }

    private void setupViews(final View view) {

        final TextView tvFlow = (TextView) view.findViewById(R.id.tv_flow);
        // true selects the original-image label and false the data-saving label, and the dialog
        // below writes the same key.
        final boolean flag = CacheUtils.getCacheBoolean(getActivity(), "flow_flag");
        if(flag){
            tvFlow.setText("最佳效果(下载原图)");
        }else{
            tvFlow.setText("较省流量(智能下图)");
        }


        // The logout row shows only for a logged-in user. Its click handler checks again because
        // the state can change while the page is open.
        boolean isLogined = User.isLoggedIn();
        if (!isLogined) {
            view.findViewById(R.id.logout).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.logout).setVisibility(View.VISIBLE);

        }

        view.findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!User.isLoggedIn()) {
                    Toast.makeText(getActivity(), "您尚未登录", Toast.LENGTH_SHORT).show();
                } else {
                    confirmLogout(getActivity());
                }
            }
        });
        


        // Empty placeholder on the same view that the cache block below sets again, and the later
        // listener replaces it. It stays in place only if computing the cache size throws first.
        view.findViewById(R.id.cache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        
        view.findViewById(R.id.flow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog gets the current flag. The callback saves the new flag and updates
                // the label by the clicked view's id, and other ids change nothing.
                DialogHelper.showFlowDialog(SettingsFragment.this.getActivity(), CacheUtils.getCacheBoolean(SettingsFragment.this.getActivity(), "flow_flag"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final int id = v.getId();
                        if (id == R.id.well) {
                            CacheUtils.putCacheBoolean(getActivity(), "flow_flag", true);
                            tvFlow.setText("最佳效果(下载原图)");

                        } else if (id == R.id.spare) {
                            CacheUtils.putCacheBoolean(getActivity(), "flow_flag", false);
                            tvFlow.setText("较省流量(智能下图)");

                        }
                    }
                });
            }
        });

        LinearLayout cache = (LinearLayout) view.findViewById(R.id.cache);
        final TextView cache_size = (TextView) view.findViewById(R.id.cache_size);
        try {
            // The size is computed on the calling thread, and the number is shown as returned with
            // an "MB" suffix.
            String cacheSize = "" + FileUtils.getDirSize(FileUtils.getGlideCacheDir(getActivity()));
            cache_size.setText(cacheSize + "MB");

            cache.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion runs on a background thread using the application context. Results
                    // are posted back with runOnUiThread only while the fragment is still
                    // attached, meaning getActivity() is non-null.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (getActivity() != null) {
                                    FileUtils.deletePath(FileUtils.getGlideCacheDir(DoubleBallApplication.getInstance().getApplicationContext()).getAbsolutePath(), false);
                                }
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(DoubleBallApplication.getInstance().getApplicationContext(), "缓存清除完成", Toast.LENGTH_SHORT).show();
                                            if (cache_size != null) {
                                                cache_size.setText("0MB");
                                            }
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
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
                }
            });
        } catch (Exception e) {
            // If reading the size fails, 0MB is shown and the clear action is never attached.
            if (cache_size != null) {
                cache_size.setText("0MB");
            }
            e.printStackTrace();
        }
    }


    private void confirmLogout(final Context context) {
        final Dialog1 dialog = new Dialog1(context);
        dialog.init()
                .setMessage("确定要退出登录？")
                .setButtonTexts("是的", "取消")
                .setOnButtonClickListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button logs out, and any button dismisses the dialog.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            showProgress();
                            // The server request and the local logout both start at once, so the
                            // local state is cleared whatever the server answers. showProgress and
                            // hideProgress run back to back.
                            LoginManager.getInstance().requestLogout(1001, SettingsFragment.this, context);
                            LoginManager.getInstance().logout(context);
                            hideProgress();

                            // Cached user strings are cleared before finishing, while
                            // getActivity() is still available.
                            clearUserData();
                            getActivity().finish();
                        }
                        dialog.dismiss();
                    }
                }).show();
    }

    private void clearUserData() {
        // Resets these three cache keys to empty strings.
        CacheUtils.putCacheString(getActivity().getApplicationContext(), "comment", "");
        CacheUtils.putCacheString(getActivity().getApplicationContext(), "thumb_up", "");
        CacheUtils.putCacheString(getActivity().getApplicationContext(), "notice", "");
    }

    @Override
    public void onSuccess(int requestCode, Object data, Object url) {
        switch (requestCode) {
            // A successful server logout is only logged, because the local logout already
            // happened.
            case 1001:
                Logger.debug("request_log_out:", "server success!");

                break;

        }

    }

    @Override
    public boolean onError(int requestCode, Object data, Object url) {
    	
    	// Returning true for code 1001 keeps a failed server logout from reaching the base class's
    	// error handling. Other codes are passed to it.
    	if (requestCode == 1001) {
    		
    		return true;
    	}
    	
        return super.onError(requestCode, data, url);
    }
}
