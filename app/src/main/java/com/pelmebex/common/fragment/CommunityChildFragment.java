/*
 * Shows one community post list inside a lazily loading pager page, built from the "type" and
 * "key" arguments. initView picks the adapter's list mode from type and wires pull-to-refresh and
 * load-more to it. For the newest list it also pins a post still waiting to be published under the
 * same topic. The first data load waits until the page becomes visible. Public methods let a host
 * push new messages and report flags into the list and set the adapter's host fragment.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.common.adapter.LiveMessageListAdapter;
import com.pelmebex.common.live.LiveMsg;
import com.pelmebex.common.widget.CommonViewStatusLayout;
import com.pelmebex.common.widget.XRecyclerViewWithTips;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.doubleball.LazyLoadingFragment;
import com.pelmebex.doubleball.RxBus;
import com.pelmebex.publish.PostPublisher;

public class CommunityChildFragment extends LazyLoadingFragment {

    private int type;
    private XRecyclerView recyclerView;
    private String key;
    private LiveMessageListAdapter adapter;
    /**
     * Host handed to the adapter. It must be set through setParentFragment before onCreateView,
     * because initView passes it over only once.
     */
    private FragmentBase parentFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.community_child_layout, container, false);
        type = getArguments().getInt("type");
        key = getArguments().getString("key");
        initView(rootView);
        return rootView;
    }

    @Override
    protected void onVisibilityChanged(boolean visibility) {
        // Data loads only the first time the page becomes visible while the adapter has not loaded
        // yet. The "start" string posted on RxBus is what CommunityFragment listens for to show
        // its progress indicator while it is resumed.
        if (adapter != null && !adapter.isLoaded()) {
            if (visibility) {
                adapter.loadData();
                RxBus.getInstance().post("start");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the adapter turns onResume, markMessageReported and the jump in onNewMessage into
        // no-ops after destroy.
        if (adapter != null) {
            adapter = null;
        }
    }

    private void initView(View view) {
        XRecyclerViewWithTips listWithTips = (XRecyclerViewWithTips) view.findViewById(R.id.list);
        recyclerView = listWithTips.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setHomeStyle(true);
        recyclerView.setRefreshProgressStyle(-1);
        recyclerView.setLoadingMoreProgressStyle(-1);
        disableItemAnimation();
        // 109: newest posts, 108: hot posts, 110: hit list
        if (type == 109) {
            adapter = new LiveMessageListAdapter(key, getActivity(), "new");
            // A post still waiting in PostPublisher is pinned at the top only when its topicId
            // equals this page's key, so a pending post never shows under another topic.
            LiveMsg msg = PostPublisher.getInstance().getPendingMsg();
            if (msg != null && key.equals(msg.topicId)) {
                adapter.setPinnedMsg(msg);
            }
        } else if (type == 108) {
            adapter = new LiveMessageListAdapter(key, getActivity(), "hot");
        } else if (type == 110) {
            adapter = new LiveMessageListAdapter(key, getActivity(), "hitlist");
        }
        adapter.bindViews(recyclerView, null, null, null, null);
        recyclerView.setAdapter(adapter);
        // Pull-to-refresh reloads the list from the start and marks the tips view pending, while
        // load-more fetches the next page and clears that flag.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                adapter.reload();
                adapter.setTipsPending(true);
            }

            @Override
            public void onLoadMore() {
                adapter.loadData();
                adapter.setTipsPending(false);
            }
        });
        if (parentFragment != null) {
            adapter.setFragment(parentFragment);
        }
        CommonViewStatusLayout statusLayout = (CommonViewStatusLayout) view.findViewById(R.id.view_status);
        adapter.setStatusLayout(statusLayout);
        adapter.setTipsView(listWithTips);
    }

    /**
     * Zero durations plus no change animations make updated rows redraw in place instead of
     * fading. The cast assumes the list still uses a SimpleItemAnimator.
     */
    public void disableItemAnimation() {
        recyclerView.getItemAnimator().setAddDuration(0); // <-- 修改默认的动画执行时常为0就相当于禁用掉了动画
        recyclerView.getItemAnimator().setRemoveDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(false); // <-- 修改notifyItemChagned的时候样式为false
    }

    public void onDataLoaded() {

    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.refreshItem();
        }
    }

    public void markMessageReported(String messageId, boolean reported) {
        if (adapter != null) {
            adapter.setReported(messageId, reported);
        }
    }

    public void setParentFragment(FragmentBase parentFragment) {
        this.parentFragment = parentFragment;
    }

    /**
     * Scrolls the list back to the first position before handing the message to
     * CommonUtils.handleLiveMsg together with the adapter, which is null once onDestroy has run.
     */
    public void onNewMessage(LiveMsg liveMessage) {
        if (recyclerView != null) {
            recyclerView.jumpToPosition(0);
        }
        CommonUtils.handleLiveMsg(adapter, liveMessage);
    }
}
