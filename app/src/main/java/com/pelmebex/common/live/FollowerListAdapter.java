/*
 * Shows a paged list of users, either fans or followed accounts depending on isFollowerList, and
 * loads it through MangoApi.getFollowList with this adapter as the callback. The constructor
 * starts the first request. onSuccess parses each "data" entry into a UserPair, appends it, and
 * keeps the last entry's id in lastId as the cursor for the next page. refresh empties lastId, so
 * the next response replaces the list. statusLayout covers the list with loading, empty, error or
 * no-network views, and tipsView shows a tip only for requests made with pendingLoad set.
 */
package com.pelmebex.common.live;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.common.adapter.recycler.ClickListenerAdapter;
import com.pelmebex.common.adapter.recycler.ItemViewHolder;
import com.pelmebex.common.enumeration.ErrorPageEnum;
import com.pelmebex.common.widget.CommonViewStatusLayout;
import com.pelmebex.common.widget.XRecyclerViewWithTips;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.domain.UserInfo;
import com.pelmebex.core.domain.UserPair;
import com.pelmebex.core.domain.UserProfile;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.view.ErrorPageView;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.experimentalprediction.PredictionNavigator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowerListAdapter extends ClickListenerAdapter<UserPair> implements ResultCallback {
    private XRecyclerView listView;
    private Context context;
    /**
     * Paging cursor. When empty, the next response counts as a first page and clears the list
     * before adding; otherwise it holds the id of the last entry already shown.
     */
    private String lastId = "";
    private CommonViewStatusLayout statusLayout;
    private String queryType = "";
    private Boolean isOwnPage = false;

    /**
     * true表示粉丝列表，false表示关注列表
     */
    private Boolean isFansList = true;
    /**
     * Set by each requestData call; responses update tipsView through updateStatusView only while
     * it is true.
     */
    private boolean pendingLoad;
    private XRecyclerViewWithTips tipsView;

    /**
     * Loading starts inside the constructor, so statusLayout and listView must be non-null here.
     * The retry listener reloads from the first page without a tip.
     */
    public FollowerListAdapter(Context context, String queryType, boolean isOwnPage, boolean isFollowerList, XRecyclerViewWithTips tipsView, CommonViewStatusLayout statusLayout, XRecyclerView listView) {
        super(context, null);
        this.listView = listView;
        this.context = context;
        this.queryType = queryType;
        this.tipsView = tipsView;
        this.statusLayout = statusLayout;

        this.statusLayout.setOnClickToRetry(new ErrorPageView.RetryListener() {
            @Override
            public void onRetry() {
                refresh(false);
            }
        });

        this.isOwnPage = isOwnPage;
        this.isFansList = isFollowerList;
        requestData(false);
    }

    /**
     * Drops the cursor and resets the list view's load state, so the next request starts from the
     * beginning and its response replaces the current items.
     */
    public void refresh(boolean pendingLoading) {
        this.lastId = "";
        this.listView.resetLoadState();
        requestData(pendingLoading);
    }

    public void reset() {
        if (this.items != null) {
            this.items.clear();
            notifyDataSetChanged();
        }
    }

    public void requestData(boolean pendingLoad) {
        this.pendingLoad = pendingLoad;
        // The full-screen loading view appears only when nothing is shown and the cursor is empty,
        // so load-more requests keep the existing rows visible.
        if (this.items.size() == 0 && this.lastId.equals("")) {
            this.statusLayout.setVisibility(View.VISIBLE);
            this.statusLayout.showLoading("", true);
        }
        MangoApi.getInstance().getFollowList(0, FollowerListAdapter.this, this.queryType, this.lastId, this.isFansList);
    }

    @Override
    public void onSuccess(int what, Object json, Object data) throws JSONException {
        // An empty cursor marks a first-page response, so old rows are cleared before the new page
        // is added.
        if (this.lastId.equals("")) {
            reset();
        }
        updateStatusView(true);
        listView.stopRefresh();
        JSONArray userArray = ((JSONObject) json).optJSONArray("data");
        if (userArray != null) {
            ArrayList<UserPair> userPairList = new ArrayList<>();
            for (int i = 0; i < userArray.length(); i++) {
                JSONObject userObject = userArray.getJSONObject(i);
                UserInfo userInfo = UserInfo.fromJson(userObject.optJSONObject("user"));
                UserProfile userProfile = UserProfile.fromJson(userObject.optJSONObject("profile"));
                userPairList.add(new UserPair(userInfo, userProfile));
                // Only the last entry's id becomes the cursor. For example, entries with ids "a",
                // "b", "c" leave lastId as "c". An entry without "id" leaves lastId empty, so the
                // following response is treated as a first page.
                if (i == userArray.length() - 1) {
                    this.lastId = userObject.optString("id", "");
                }
            }
            this.items.addAll(userPairList);
            // An empty page tells the list there is nothing more to load, and the cursor keeps its
            // previous value.
            if (userPairList.size() > 0) {
                listView.loadMoreComplete();
            } else {
                listView.showNoMore();
            }
            // The empty view depends on the total items, not on this page, so an empty later page
            // just hides statusLayout. The message is picked by isOwnPage and isFansList.
            if (this.items.size() <= 0) {
                statusLayout.setVisibility(View.VISIBLE);

                if (isOwnPage) {
                    if (isFansList)
                        statusLayout.showEmpty("好可惜呀，您还没有粉丝哦~\n\n积极发言或评论，\n就能成为社区红人儿，\n您的粉丝数量肯定会爆增！");
                    else
                        statusLayout.showEmpty("您还没有关注其他人哦~\n\n关注后就能及时看到他的动态，\n还有可能吸引他来关注您哦！");
                } else {
                    if (isFansList)
                        statusLayout.showEmpty("没有粉丝\n可能是发言或评论不够积极吧！");
                    else
                        statusLayout.showEmpty("没有关注其他人，简直太懒了！");
                }
            } else {
                statusLayout.setVisibility(View.GONE);
            }
        } else {
            // A response with no "data" array leaves the cursor unchanged and shows a blank empty
            // view. A first-page response was already cleared by reset above.
            this.statusLayout.setVisibility(View.VISIBLE);
            this.statusLayout.showEmpty("");
        }
    }

    @Override
    public boolean onError(int what, Object json, Object data) {
        // A failure always covers the list with an error view, choosing no-network or a retryable
        // error from the current connectivity; the method returns true in every case.
        updateStatusView(false);
        statusLayout.setVisibility(View.VISIBLE);
        listView.stopRefresh();
        listView.loadMoreComplete();
        if (CommonUtils.isNetworkAvailable(context)) {
            statusLayout.showError("", true);
        } else {
            statusLayout.showNoNetwork();
        }
        return true;
    }

    @Override
    public int getLayoutId(int position) {
        return R.layout.item_user;
    }

    @Override
    public void convert(ItemViewHolder holder, int position, UserPair pair) {

        final UserInfo userInfo = pair.userInfo;
        final UserProfile userProfile = pair.userProfile;
        HeadPortraitView iconView = (HeadPortraitView) holder.getView(R.id.icon);
        iconView.loadImage(userInfo.getIcon(), false);


        LinearLayout groupLL = (LinearLayout) holder.getView(R.id.ll_group);
        TextView nameView = (TextView) holder.getView(R.id.name);
        TextView groupNameView = (TextView) holder.getView(R.id.group_name);
        TextView groupDescView = (TextView) holder.getView(R.id.group_desc);


        // A row with a profile description shows the name and description in the group layout;
        // otherwise only the single name line is shown. In both cases an empty name is replaced by
        // a fixed placeholder.
        if (userProfile == null || TextUtils.isEmpty(userProfile.getDescription())) {
            groupLL.setVisibility(View.GONE);
            nameView.setVisibility(View.VISIBLE);

            CommonUtils.setTextIfNotEmpty(nameView, TextUtils.isEmpty(userInfo.getName()) ? "无名大神" : userInfo.getName());
        } else {
            nameView.setVisibility(View.GONE);
            groupLL.setVisibility(View.VISIBLE);

            groupNameView.setText(TextUtils.isEmpty(userInfo.getName()) ? "无名大神" : userInfo.getName());
            groupDescView.setText(userProfile.getDescription());
        }

        holder.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PredictionNavigator.openSpecialistConfig(context, String.valueOf(userInfo.getId()), userInfo.getIcon(), userInfo.getName());
            }
        });
    }

    /**
     * Does nothing unless the request was made with pendingLoad. In that case success clears the
     * tip, and failure shows a Wi-Fi or server error tip depending on connectivity.
     */
    private void updateStatusView(boolean success) {
        if (pendingLoad) {
            listView.stopRefresh();
            if (success) {
                tipsView.showTip(ErrorPageEnum.NONE, "");
            } else {
                if (!CommonUtils.isNetworkAvailable(context)) {
                    tipsView.showTip(ErrorPageEnum.WIFI_ERROR, "");
                } else {
                    tipsView.showTip(ErrorPageEnum.SERVER_ERROR, "");
                }
            }
        }

    }
}
