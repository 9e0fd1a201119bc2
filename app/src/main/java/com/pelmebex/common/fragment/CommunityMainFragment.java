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

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Hall tab (大厅) of CommunityFragment: the newest posts of every lottery, with the pending post
 * pinned on top. Loads on first visibility; new posts from RxBus go to the top.
 */
public class CommunityMainFragment extends LazyLoadingFragment {

    private XRecyclerView recyclerView;
    private LiveMessageListAdapter adapter;
    private FragmentBase hostFragment;
    private Disposable liveSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.community_child_layout, container, false);
        initView(rootView);
        if (liveSubscription != null && !liveSubscription.isDisposed()) {
            liveSubscription.dispose();
        }
        liveSubscription = RxBus.getInstance().toObservable(LiveMsg.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LiveMsg>() {
                    @Override
                    public void accept(LiveMsg msg) {
                        if (msg != null) {
                            if (recyclerView != null) {
                                recyclerView.jumpToPosition(0);
                            }
                            CommonUtils.handleLiveMsg(adapter, msg);
                        }
                    }
                });
        return rootView;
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
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        adapter = new LiveMessageListAdapter(getActivity(), "new", true);
        LiveMsg msg = PostPublisher.getInstance().getPendingMsg();
        if (msg != null) {
            adapter.setPinnedMsg(msg);
        }
        adapter.bindViews(recyclerView, null, null, null, null);
        recyclerView.setAdapter(adapter);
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
        if (hostFragment != null) {
            adapter.setFragment(hostFragment);
        }
        adapter.setStatusLayout((CommonViewStatusLayout) view.findViewById(R.id.view_status));
        adapter.setTipsView(listWithTips);
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        if (visible && adapter != null && !adapter.isLoaded()) {
            adapter.loadData();
            RxBus.getInstance().post("start");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.refreshItem();
        }
    }

    /** Called when the hall tab is selected: keeps the rows' like and comment counts current. */
    public void onPageShown() {
        if (adapter != null) {
            adapter.refreshItem();
        }
    }

    /** Loads the first page if the hall has not loaded yet. */
    public void refreshPage() {
        if (adapter != null && !adapter.isLoaded()) {
            adapter.loadData();
        }
    }

    /** Tab tapped again: back to the top and reload. */
    public void refreshData() {
        if (adapter != null && recyclerView != null) {
            recyclerView.jumpToPosition(0);
            adapter.reload();
        }
    }

    /** A report result (request 200): marks the post as reported. */
    public void markMessageReported(String messageId, boolean reported) {
        if (adapter != null) {
            adapter.setReported(messageId, reported);
        }
    }

    public void setHostFragment(FragmentBase fragment) {
        hostFragment = fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (liveSubscription != null && !liveSubscription.isDisposed()) {
            liveSubscription.dispose();
        }
        adapter = null;
    }
}
