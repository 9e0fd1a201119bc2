/*
 * Fetches top items and notices, turns them into LiveMsg objects and shows at most one unseen
 * notice in a dialog. It also moves a ViewPager of community fragments. load passes the response's
 * "data" array to handleNoticeMsgs, which compares notice ids with those stored under
 * "notice_msg_ids". Selecting a tab tells a CommunityMainFragment to refresh, or a
 * CommunityAttentionFragment to mark its data as changed. The alias methods each delegate to one
 * method.
 */
package com.pelmebex.common.presenter.impl.livemsg;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.pelmebex.advertisement.self.PopAdManager;
import com.pelmebex.common.fragment.CommunityAttentionFragment;
import com.pelmebex.common.fragment.CommunityMainFragment;
import com.pelmebex.common.live.LiveMsg;
import com.pelmebex.common.presenter.contract.livemsg.LiveMsgView;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.util.PrefsManager;
import com.pelmebex.view.listener.ExtendedViewListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveMsgPresenter implements LiveMsgView {

    /**
     * Supplies the Context for the notice dialog. It is null before attachView and after
     * detachView.
     */
    private ExtendedViewListener view;

    /**
     * Time in ms of the last tab switch that refreshed a fragment. It starts at 0, so the first
     * qualifying switch refreshes.
     */
    private long lastSwitchTime;

    @Override
    public void attachView(ExtendedViewListener layoutCallback) {
        this.view = layoutCallback;
    }

    @Override
    public void detachView() {
        if (this.view != null) {
            this.view = null;
        }
    }

    public void load() {
        MangoApi.getInstance().getTopAndNotices(0, new ResultCallback() {
            @Override 
            public void onSuccess(int i, Object obj, Object obj2) throws JSONException {
                // A response without a data array skips notice handling. A non-object element
                // makes getJSONObject throw a JSONException, which onSuccess declares.
                JSONArray optJSONArray = ((JSONObject) obj).optJSONArray("data");
                if (optJSONArray != null) {
                    ArrayList arrayList = new ArrayList();
                    for (int i2 = 0; i2 < optJSONArray.length(); i2++) {
                        arrayList.add(LiveMsg.fromJson(optJSONArray.getJSONObject(i2)));
                    }
                    LiveMsgPresenter.this.handleNoticeMsgs(arrayList);
                }
            }

            @Override 
            public boolean onError(int i, Object obj, Object obj2) {
                return true;
            }
        }, "");
    }

    /** The same as load. */
    public void loadLiveMsgs() {
        load();
    }

    /** The same as resume. */
    public void onPopAdShow(PopAdManager popAdManager) {
        resume(popAdManager);
    }

    /** The same as pause. */
    public void onPopAdClose(PopAdManager popAdManager) {
        pause(popAdManager);
    }

    /** The same as destroy. */
    public void onPopAdClick(PopAdManager popAdManager) {
        destroy(popAdManager);
    }

    /** The same as selectTab. */
    public void switchPage(int i, ViewPager viewPager, ArrayList<Fragment> arrayList) {
        selectTab(i, viewPager, arrayList);
    }

    /** The same as changePage. */
    public void switchPageNoAnim(int i, ArrayList<Fragment> arrayList, ViewPager viewPager) {
        changePage(i, arrayList, viewPager);
    }

    /** The same as syncPager. */
    public void resetPage(ArrayList<Fragment> arrayList, ViewPager viewPager) {
        syncPager(arrayList, viewPager);
    }

    /** The same as refreshTab. */
    public void refreshCurrentFragment(ArrayList<Fragment> arrayList, int i) {
        refreshTab(arrayList, i);
    }

    /**
     * resume, pause and destroy have empty bodies, so onPopAdShow, onPopAdClose and onPopAdClick
     * do nothing.
     */
    public void resume(PopAdManager popAdManager) {
    }

    public void pause(PopAdManager popAdManager) {
    }

    public void destroy(PopAdManager popAdManager) {
    }

    public void selectTab(int i, ViewPager viewPager, ArrayList<Fragment> arrayList) {
        // If the pager is null, or i is at or past the size of the fragment list, both the page
        // change and the refresh are skipped.
        if (viewPager != null && i < arrayList.size()) {
            viewPager.setCurrentItem(i);
            // The pager moves on every call, but the refresh runs only after more than 1000 ms
            // since the last refresh. For example, switches at t=5000 and t=5800 refresh once; the
            // second one only moves the pager.
            if (System.currentTimeMillis() - this.lastSwitchTime > 1000) {
                this.lastSwitchTime = System.currentTimeMillis();
                Fragment fragment = arrayList.get(i);
                if (fragment instanceof CommunityMainFragment) {
                    ((CommunityMainFragment) fragment).refreshData();
                } else if (fragment instanceof CommunityAttentionFragment) {
                    ((CommunityAttentionFragment) fragment).markDataChanged();
                }
            }
        }
    }

    public void changePage(int i, ArrayList<Fragment> arrayList, ViewPager viewPager) {
        // Jumps to page i without animation.
        if (viewPager != null) {
            viewPager.setCurrentItem(i, false);
        }
    }

    public void syncPager(ArrayList<Fragment> arrayList, ViewPager viewPager) {
        // viewPager must not be null. The fragment list is ignored.
        viewPager.setCurrentItem(0);
    }

    public void refreshTab(ArrayList<Fragment> arrayList, int i) {
        // Acts only at index i, so an i outside the list refreshes nothing. It dispatches like
        // selectTab but without the 1000 ms throttle.
        for (int i2 = 0; i2 < arrayList.size(); i2++) {
            if (i2 == i) {
                Fragment fragment = arrayList.get(i2);
                if (fragment instanceof CommunityMainFragment) {
                    ((CommunityMainFragment) fragment).refreshData();
                } else if (fragment instanceof CommunityAttentionFragment) {
                    ((CommunityAttentionFragment) fragment).markDataChanged();
                }
            }
        }
    }

    /* Shows the newest notice not seen before and stores the ids of the current notices. */
    private void handleNoticeMsgs(ArrayList arrayList) {
        LiveMsg liveMsg;
        try {
            // The flag defaults to true. On the first run it is cleared and the current type-2 ids
            // are only recorded, so notices that already exist show no dialog.
            if (PrefsManager.getInstance().getBoolean("is_new_user", true)) {
                PrefsManager.getInstance().putBoolean("is_new_user", false);
                String ids = "";
                for (int i = 0; i < arrayList.size(); i++) {
                    Object obj = arrayList.get(i);
                    if (!(obj == null || !(obj instanceof LiveMsg) || (liveMsg = (LiveMsg) obj) == null || liveMsg.type != 2)) {
                        // Ids are joined with a trailing comma. For example, 7 and 9 give "7,9,",
                        // which split(",") reads back as ["7","9"] because trailing empty strings
                        // are dropped.
                        ids = ids + liveMsg.id + ",";
                    }
                }
                if (!TextUtils.isEmpty(ids)) {
                    PrefsManager.getInstance().putString("notice_msg_ids", ids);
                    return;
                }
                return;
            }
            String[] savedIds = PrefsManager.getInstance().getString("notice_msg_ids").split(",");
            ArrayList notices = new ArrayList();
            LiveMsg notice;
            String ids = "";
            for (int i2 = 0; i2 < arrayList.size(); i2++) {
                Object obj2 = arrayList.get(i2);
                // ids gathers every current type-2 notice, seen or not, so the saved list is
                // replaced by the current set.
                if (!(obj2 == null || !(obj2 instanceof LiveMsg) || (notice = (LiveMsg) obj2) == null || notice.type != 2)) {
                    notices.add(notice);
                    ids = ids + notice.id + ",";
                }
            }
            // Drops each notice whose id is already stored. The loop runs backwards so that
            // remove(size) does not shift entries still to be checked.
            for (String savedId : savedIds) {
                for (int size = notices.size() - 1; size >= 0; size--) {
                    if (((LiveMsg) notices.get(size)).id.equals(savedId)) {
                        notices.remove(size);
                    }
                }
            }
            long latestTime = 0;
            for (int i3 = 0; i3 < notices.size(); i3++) {
                latestTime = Math.max(latestTime, ((LiveMsg) notices.get(i3)).publishTime);
            }
            for (int i4 = 0; i4 < notices.size(); i4++) {
                // latestTime != 0 blocks the dialog when no unseen notice remains. On tied times
                // the first in list order wins, and break limits the result to one dialog. For
                // example, unseen times 100 and 250 show the one at 250.
                if (((LiveMsg) notices.get(i4)).publishTime == latestTime && latestTime != 0) {
                    // Needs an attached view for its Context. With a null view the exception lands
                    // in the catch, and the new ids are not saved.
                    DialogHelper.showSocialNotice(this.view.getContext2(), ((LiveMsg) notices.get(i4)).content);
                    break;
                }
            }
            // The ids are saved after the dialog, so on the next load the shown notice and every
            // other current notice count as seen.
            if (!TextUtils.isEmpty(ids)) {
                PrefsManager.getInstance().putString("notice_msg_ids", ids);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
