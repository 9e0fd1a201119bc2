/*
 * Lists the rewards a user has received and pages them in from the server, passing itself as the
 * callback for every page request. loadUser sets whose list it is and whether it belongs to the
 * current user, and setViews and setTipsLayout attach the views the callbacks update. refresh,
 * loadData and loadMore then issue requests keyed by the status value of the last listed entry. On
 * success a refresh clears the list before the new page is added, while a load-more only appends;
 * both paths then switch between the list with its tips bar and the empty, error or offline page.
 * For the owner, each row can flip its reward between the two states of its count field.
 */
package com.pelmebex.common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.pelmebex.common.adapter.recycler.ClickListenerAdapter;
import com.pelmebex.common.adapter.recycler.ItemViewHolder;
import com.pelmebex.common.enumeration.ErrorPageEnum;
import com.pelmebex.common.model.NumberInfo;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.common.widget.CommonViewStatusLayout;
import com.pelmebex.common.widget.XRecyclerViewWithTips;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.TimeUtil;
import com.pelmebex.core.view.ErrorPageView;
import com.pelmebex.core.view.HeadPortraitView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for reward list.
 */
public class RewardListAdapter extends ClickListenerAdapter<Object> implements ResultCallback {

    private Context context;
    private List<Object> rewards;
    private XRecyclerViewWithTips tipsLayout;
    private CommonViewStatusLayout statusLayout;
    private XRecyclerView recyclerView;
    private String userId = "";
    private boolean isSelf = false;
    /**
     * A page shorter than this ends paging, so with the value 1 only an empty page does.
     */
    private int pageSize = 1;
    /**
     * Public flag: true while the next response should replace the list, false while it should be
     * appended.
     */
    public boolean isRefreshing;
    /**
     * Paging cursor sent with each request; every refresh sends "0".
     */
    private String lastId = "0";
    private boolean hasMore = true;

    public RewardListAdapter(Context context, List<Object> rewards) {
        super(context, rewards);
        this.context = context;
        this.rewards = rewards;
    }

    /**
     * userId must be non-null because equals is called on it; isSelf decides whether rows show the
     * show/hide controls. With isAutoLoad false the caller has to start loading itself.
     */
    public void loadUser(Context context, String userId, boolean isAutoLoad) {
        this.context = context;
        this.userId = userId;
        this.isSelf = userId.equals(User.getCurrent().id);
        if (isAutoLoad) {
            loadData();
        }
    }

    /**
     * Must be called before any load, since recyclerView is used without null checks; tapping the
     * status layout restarts the list from its first page.
     */
    public void setViews(XRecyclerView recyclerView, CommonViewStatusLayout statusLayout) {
        this.recyclerView = recyclerView;
        this.statusLayout = statusLayout;

        this.statusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.list_entry_reward;
    }


    public void setTipsLayout(XRecyclerViewWithTips layout) {
        tipsLayout = layout;
    }


    @Override
    public void convert(ItemViewHolder holder, int position, final Object item) {

        // Every item must be a NumberInfo; the list is typed Object, but any other class throws
        // here.
        final NumberInfo info = (NumberInfo) item;
        HeadPortraitView head = ((HeadPortraitView) holder.getView(R.id.icon));
        head.loadImage(info.extra, false);


        holder.getView(R.id.state_opeartion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // info.count acts as a two-state flag: the dialog is told whether it is currently
                // 1, and the confirm action turns 0 into 1 and any other value into 0.
                DialogHelper.showRewardShowHideDialog(context, info.count == 1, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int nextState;
                        if (info.count == 0)
                            nextState = 1;
                        else
                            nextState = 0;

                        MangoApi.getInstance().updateRewardState(0, new ResultCallback() {
                            @Override
                            public void onSuccess(int code, Object data, Object extra) {
                                // The local count and the row background change only after the
                                // server accepts the change; on error the row stays as it was.
                                info.count = nextState;
                                holder.getRootView().setBackgroundColor(nextState == 0 ? Color.parseColor("") : Color.WHITE);
                            }

                            @Override
                            public boolean onError(int code, Object msg, Object extra) {
                                return false;
                            }
                        }, String.valueOf(info.status), String.valueOf(nextState));

                    }
                });

            }
        });


        // Only the owner sees the operation controls and the state-dependent background; other
        // users' rows get neither.
        if (isSelf) {
            holder.getView(R.id.state_opeartion).setVisibility(View.VISIBLE);
            holder.getView(R.id.icon_operation).setVisibility(View.VISIBLE);
            holder.getRootView().setBackgroundColor(info.count == 0 ? Color.parseColor("") : Color.WHITE);
        } else {
            holder.getView(R.id.state_opeartion).setVisibility(View.GONE);
            holder.getView(R.id.icon_operation).setVisibility(View.GONE);
        }

        // info.time is in seconds and is scaled to milliseconds; multiplying by 1000L makes the
        // product a long, so large second counts do not wrap as int arithmetic would.
        String time = TimeUtil.formatTime(info.time * 1000L);


        holder.setText2(R.id.create_time, time)
                .setText2(R.id.username, info.issue)
                .setText2(R.id.amount, info.rank + "")
                .setText2(R.id.content, "" + info.detail);
    }

    /**
     * Resets paging so that the next request starts from the first page and its response replaces
     * the list, and hides the status page while the request runs.
     */
    public void refresh() {
        if (statusLayout != null) {
            statusLayout.setVisibility(View.GONE);
        }
        lastId = "0";
        recyclerView.refreshComplete();
        isRefreshing = true;
        hasMore = true;
        loadData();
    }

    public void loadData() {
        // The full-page loading state appears only while nothing is listed, so a load-more keeps
        // the current rows on screen.
        if (statusLayout != null && getItemCount() <= 0) {
            statusLayout.showLoading("", true);
        }
        if (getItemCount() > 0) {
            // The cursor is the status field of the last listed reward; a last entry with status
            // 345 requests the page after "345". During a refresh the next step overrides it with
            // "0".
            lastId = String.valueOf(((NumberInfo) rewards.get(getItemCount() - 1)).status);
        }
        if (isRefreshing) {
            lastId = "0";
        }

        MangoApi.getInstance().getRewardList(0, this, userId, lastId);
    }

    @Override
    public void onSuccess(int code, Object data, Object extra) {

        // data must be an ArrayList of reward rows.
        ArrayList dataList = (ArrayList) data;

        // With pageSize 1, an empty page sets hasMore to false, and from then on loadMore sends no
        // request.
        if (dataList.size() < pageSize) {
            hasMore = false;
        }

        // Must run before addAll: during a refresh it clears the current rows, so the new page
        // replaces them instead of being appended.
        showErrorTip(true);

        if (rewards != null) {

            // Load-more completion is signalled only for non-refresh responses, because
            // showErrorTip has already completed the refresh.
            if (!isRefreshing) {
                if (hasMore) {
                    recyclerView.loadMoreComplete();
                } else {
                    recyclerView.setNoMore(true);
                }
            }

            rewards.addAll(dataList);
        }

        showStatus(true);
        notifyDataSetChanged();
    }

    @Override
    public boolean onError(int code, Object msg, Object moreInfo) {
        showErrorTip(false);
        showStatus(false);
        // Whatever CommonUtils.handleError returns becomes this callback's own result.
        return CommonUtils.handleError(context, msg);
    }

    /**
     * Switches to append mode, and sends nothing once a short page has ended paging.
     */
    public void loadMore() {
        isRefreshing = false;
        if (hasMore)
            loadData();
    }

    /**
     * With no rows, hides the tips bar and shows either the empty message on success or, on
     * failure, a retry page that calls refresh, picking the error page or the offline page by
     * current connectivity; with rows, shows the list's tips bar instead.
     */
    private void showStatus(boolean requestSuccess) {
        if (items.size() <= 0) {
            tipsLayout.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);
            if (requestSuccess) {
                statusLayout.showEmpty("\u8fd8\u6ca1\u6709\u6253\u8d4f\u54e6!");
            } else {
                statusLayout.setOnClickToRetry(new ErrorPageView.RetryListener() {
                    @Override
                    public void onRetry() {
                        refresh();
                    }
                });
                if ((CommonUtils.isNetworkAvailable(context))) {
                    statusLayout.showError("", true);
                } else {
                    statusLayout.showNoNetwork();
                }
            }
        } else {
            tipsLayout.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only during a refresh: clears the rows, even when the request failed, stops the pull
     * indicator and sets the tips bar to none, offline or server error.
     */
    private void showErrorTip(boolean success) {
        if (isRefreshing) {
            items.clear();
            recyclerView.refreshComplete();

            if (success) {
                recyclerView.setVisibility(View.VISIBLE);
                tipsLayout.showTip(ErrorPageEnum.NONE, "");
            } else if ((!CommonUtils.isNetworkAvailable(context))) {
                tipsLayout.showTip(ErrorPageEnum.WIFI_ERROR, "");
            } else {
                tipsLayout.showTip(ErrorPageEnum.SERVER_ERROR, "");
            }
        }
    }
}
