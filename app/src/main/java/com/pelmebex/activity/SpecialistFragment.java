/*
 * Builds one of several list pages for a specialist, chosen by the "type_key" argument, and starts
 * its data loading lazily. onCreateView reads the arguments, inflates the list layout for that
 * type, creates its adapter and gives the adapter the list, status and tips views.
 * onVisibilityChanged then asks that adapter for its first page, so typeKey and the adapter fields
 * must be set before the page is first shown. On the dynamic page for the logged-in user's own ID,
 * a subscription to LiveMsg events on RxBus feeds new messages into the list until onDestroy
 * disposes it.
 */
package com.pelmebex.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelmebex.common.adapter.LiveMessageListAdapter;
import com.pelmebex.common.adapter.RewardListAdapter;
import com.pelmebex.common.live.LiveMsg;
import com.pelmebex.common.live.LivePredictionAdapter;
import com.pelmebex.common.live.MasterDetailAdapter;
import com.pelmebex.common.model.LotteryItem3;
import com.pelmebex.common.widget.CommonViewStatusLayout;
import com.pelmebex.common.widget.XRecyclerViewWithTips;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.view.EditView;
import com.pelmebex.core.view.ListDividerDecoration;
import com.pelmebex.doubleball.LazyLoadingFragment;
import com.pelmebex.doubleball.RxBus;
import com.pelmebex.publish.PostPublisher;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

/**
 * One class serves the prediction, dynamic and reward tabs. The argument "type_key" picks which
 * list and adapter onCreateView builds.
 */
public class SpecialistFragment extends LazyLoadingFragment {

    /**
     * Reward list adapter, created only when typeKey is the reward type, so it is null on every
     * other page.
     */
    private RewardListAdapter extraAdapter;
    /**
     * Master/detail prediction adapter, created only for prediction pages whose package name is
     * not one of the four listed in onCreateView.
     */
    private MasterDetailAdapter predictionController;
    /**
     * Adapter of the dynamic message list, created only for the dynamic type. onResume and the
     * LiveMsg consumer use it, and onDestroy clears it.
     */
    private LiveMessageListAdapter userListAdapter;
    /**
     * Subscription to LiveMsg events from RxBus. It exists only on the user's own dynamic page and
     * is disposed before any resubscribe and in onDestroy.
     */
    private Disposable liveMsgDisposable;
    /**
     * Backing list handed to MasterDetailAdapter or RewardListAdapter.
     */
    private ArrayList<Object> dataList;
    /**
     * Flat prediction adapter, created only for the four package names listed in onCreateView.
     */
    private LivePredictionAdapter predictionAdapter;
    /**
     * Container inflated from fragment_specialist that receives the type-specific layout as a
     * child.
     */
    protected FrameLayout rootView2;
    /**
     * Page type read from "type_key". Bundle.getInt yields 0 when the key is missing.
     */
    private int typeKey;
    /**
     * Set once the first load has been started, so later visibility changes don't reload.
     */
    private boolean hasLoaded = false;

    @Override
    protected void onVisibilityChanged(boolean visible) {
        // Data loads only the first time the page becomes visible, and hasLoaded blocks later
        // loads. This relies on onCreateView having built the adapter for this type. For any other
        // type nothing loads and hasLoaded stays false.
        if (!hasLoaded && visible) {
            // onCreateView creates only one of the two prediction adapters, so this picks
            // whichever one exists.
            if (SpecialistActivity.SPECIALIST_TYPE_PREDICTION == typeKey) {
                if (predictionAdapter != null) {
                    predictionAdapter.loadData();
                } else if (predictionController != null) {
                    predictionController.loadData();
                }
                hasLoaded = true;
            } else if (SpecialistActivity.SPECIALIST_TYPE_DYNAMIC == typeKey) {
                userListAdapter.loadData();
                hasLoaded = true;
            } else if (SpecialistActivity.SPECIALIST_TYPE_REWARD == typeKey) {
                extraAdapter.loadData();
                hasLoaded = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        rootView2 = (FrameLayout) inflater.inflate(
                R.layout.fragment_specialist, container, false);
        // The same view is also stored in the inherited rootView.
        rootView = rootView2;
        // getArguments() must be non-null here, or these calls throw NullPointerException.
        String id = getArguments().getString("id");
        // The name and icon are only passed on to MasterDetailAdapter.
        String userName = getArguments().getString("name");
        String userIcon = getArguments().getString("icon");
        // addPage never puts "tag", so Bundle.getInt returns 0 here.
        int tag = getArguments().getInt("tag");
        // With no "type_key", no branch matches and an empty FrameLayout is returned.
        typeKey = getArguments().getInt("type_key");

        if (SpecialistActivity.SPECIALIST_TYPE_PREDICTION == typeKey) {
            // For these package names prediction uses the flat LivePredictionAdapter list. All
            // others use MasterDetailAdapter.
            if (SysInfo.packageName.equals("fucaithreed.yuce")
                    || SysInfo.packageName.equals("com.xptool.predict")
                    || SysInfo.packageName.equals("fucai3d.main")
                    || SysInfo.packageName.equals("wangcai.tuijian")) {


                // Inflated without a parent, then added as a child of rootView2.
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_special_extra_list_type, null);

                dataList = new ArrayList<>();
                ArrayList<LotteryItem3> extraSet = new ArrayList<>();
                XRecyclerView listView = (XRecyclerView) view.findViewById(R.id.list);
                CommonViewStatusLayout statusLayout = (CommonViewStatusLayout) view.findViewById(R.id.list_empty_des);
                // The second argument of ListDividerDecoration is 1 in every list built here.
                listView.addItemDecoration(new ListDividerDecoration(getActivity(), 1));
                // This adapter gets its own extraSet list. The dataList created above is not
                // passed to it.
                predictionAdapter = new LivePredictionAdapter(getActivity(), extraSet, id);

                listView.setLayoutManager(new LinearLayoutManager(getActivity()));
                // With both refresh and load more off, this list shows only what loadData fetches.
                listView.setLoadingMoreEnabled(false);
                listView.setPullRefreshEnabled(false);
                listView.setAdapter(predictionAdapter);
                // The adapter takes the list and status layout so it can switch between content
                // and empty or error states.
                predictionAdapter.bindViews(listView, statusLayout);
                rootView2.addView(view);
            } else {

                View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_special_list_type, null);

                dataList = new ArrayList<>();
                // XRecyclerViewWithTips wraps the actual XRecyclerView. The wrapper itself is
                // handed to the adapter later through setTipsView.
                XRecyclerViewWithTips tipsView = (XRecyclerViewWithTips) view.findViewById(R.id.list);
                XRecyclerView listView = tipsView.getRecyclerView();
                CommonViewStatusLayout statusLayout = (CommonViewStatusLayout) view.findViewById(R.id.view_status);
                listView.addItemDecoration(new ListDividerDecoration(getActivity(), 1));
                // Unlike the flat branch, this adapter receives dataList along with the user's
                // name, icon and the tag read above.
                predictionController = new MasterDetailAdapter(getActivity(), dataList, id, userName, userIcon, tag);
                predictionController.bindViews(listView, statusLayout);

                listView.setLayoutManager(new LinearLayoutManager(getActivity()));
                listView.setLoadingMoreEnabled(false);
                listView.setPullRefreshEnabled(false);
                listView.setHomeStyle(true);
                listView.setAdapter(predictionController);
                // The flag passed to setPendingRefresh is true after a refresh and false after a
                // load more.
                listView.setLoadingListener(new XRecyclerView.LoadingListener() {
                    @Override
                    public void onRefresh() {
                        predictionController.reload();
                        predictionController.setPendingRefresh(true);
                    }

                    @Override
                    public void onLoadMore() {
                        predictionController.setPendingRefresh(false);
                    }
                });

                predictionController.setTipsView(tipsView);
                rootView2.addView(view);
            }

        } else if (SpecialistActivity.SPECIALIST_TYPE_DYNAMIC == typeKey) {
            // The dynamic page disables pull refresh but enables load more, so onLoadMore fetches
            // the following pages through the same loadData used for the first load.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.user_recycler_list_layout, null);
            XRecyclerViewWithTips tipsView = (XRecyclerViewWithTips) view.findViewById(R.id.list);
            XRecyclerView listView = tipsView.getRecyclerView();
            listView.setLayoutManager(new LinearLayoutManager(getActivity()));
            listView.setPullRefreshEnabled(false);
            listView.setLoadingMoreEnabled(true);
            listView.setHomeStyle(true);
            // -1 is passed as the progress style for both refresh and load more.
            listView.setRefreshProgressStyle(-1);
            listView.setLoadingMoreProgressStyle(-1);
            // Zero durations and no change animations make adds, moves, changes and removals show
            // at once.
            listView.getItemAnimator().setAddDuration(0L);
            listView.getItemAnimator().setChangeDuration(0L);
            listView.getItemAnimator().setMoveDuration(0L);
            listView.getItemAnimator().setRemoveDuration(0L);
            ((SimpleItemAnimator) listView.getItemAnimator()).setSupportsChangeAnimations(false);
            CommonViewStatusLayout statusLayout = (CommonViewStatusLayout) view.findViewById(R.id.list_empty_des);
            EditView editView = (EditView) view.findViewById(R.id.edit);
            userListAdapter = new LiveMessageListAdapter(getActivity(), "user_list", id, true, false);
            // The null arguments leave those view slots of LiveMessageListAdapter unbound. Only
            // the list, edit view and status layout are given.
            userListAdapter.bindViews(listView, null, null, editView, null, statusLayout);
            listView.setAdapter(userListAdapter);

            listView.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                    userListAdapter.reload();
                    userListAdapter.setTipsPending(true);
                }

                @Override
                public void onLoadMore() {
                    // The flag is set after loadData starts and marks the coming result as a load
                    // more.
                    userListAdapter.loadData();
                    userListAdapter.setTipsPending(false);
                }
            });

            // This is the same R.id.list_empty_des view already passed to bindViews.
            userListAdapter.setStatusLayout((CommonViewStatusLayout) view.findViewById(R.id.list_empty_des));
            userListAdapter.setTipsView(tipsView);
            rootView2.addView(view);
            // The pinned pending message and the LiveMsg subscription apply only when the page
            // shows the logged-in user's own ID.
            if (User.getCurrent() != null && id != null && id.equals(User.getCurrent().id)) {
                // A message still pending in the PostPublisher singleton is given to the adapter
                // as its pinned message.
                LiveMsg msg = PostPublisher.getInstance().getPendingMsg();
                if (msg != null) {
                    userListAdapter.setPinnedMsg(msg);
                }
                // Messages are handled on the main thread, since handleLiveMsg receives the list
                // adapter.
                if (liveMsgDisposable != null && !liveMsgDisposable.isDisposed()) {
                    liveMsgDisposable.dispose();
                }
                liveMsgDisposable = RxBus.getInstance().toObservable(LiveMsg.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<LiveMsg>() {
                    @Override
                    public void accept(LiveMsg msg) throws Exception {
                        // 在特定页面显示
                        if (msg != null) {
                            // CommonUtils.handleLiveMsg takes both the adapter and the message.
                            CommonUtils.handleLiveMsg(userListAdapter, msg);
                        }
                    }
                });
            }
        } else if (SpecialistActivity.SPECIALIST_TYPE_REWARD == typeKey) {
            //打赏
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_special_list_type, null);

            // A fresh list on each onCreateView gives the reward adapter its own backing store.
            dataList = new ArrayList<>();
            XRecyclerViewWithTips tipsView = (XRecyclerViewWithTips) view.findViewById(R.id.list);
            XRecyclerView listView = tipsView.getRecyclerView();
            CommonViewStatusLayout statusLayout = (CommonViewStatusLayout) view.findViewById(R.id.view_status);
            listView.setLayoutManager(new LinearLayoutManager(getActivity()));
            listView.setLoadingMoreEnabled(true);
            listView.setPullRefreshEnabled(false);
            listView.setHomeStyle(true);
            listView.setRefreshProgressStyle(-1);
            listView.setLoadingMoreProgressStyle(-1);
            listView.addItemDecoration(new ListDividerDecoration(getActivity(), 1));
            // This adapter gets getContext() where the other branches use getActivity().
            extraAdapter = new RewardListAdapter(getContext(), dataList);
            extraAdapter.setViews(listView, statusLayout);
            // loadUser runs at view creation, while the list itself loads later in
            // onVisibilityChanged through loadData.
            extraAdapter.loadUser(getActivity(), id, false);
            listView.setAdapter(extraAdapter);
            listView.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                    // refresh() starts first and the flag is set right after. loadMore() below
                    // follows the same order.
                    extraAdapter.refresh();
                    // Marks whether the next result came from a refresh (true) or a load more
                    // (false).
                    extraAdapter.isRefreshing = true;
                }

                @Override
                public void onLoadMore() {
                    extraAdapter.loadMore();
                    extraAdapter.isRefreshing = false;
                }
            });

            extraAdapter.setTipsLayout(tipsView);
            rootView2.addView(view);
        } else if (SpecialistActivity.SPECIALIST_TYPE_ARTICLE == typeKey) {


        }

        // For the article type or any unmatched type_key, rootView2 holds no child layout.
        return rootView2;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dynamic list refreshes its items on every resume, not only the first time.
        if (SpecialistActivity.SPECIALIST_TYPE_DYNAMIC == typeKey) {
            // userListAdapter is null if the view was never created, or after onDestroy cleared
            // it.
            if (userListAdapter != null) {
                userListAdapter.refreshItem();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dataList != null) {
            dataList = null;
        }
        // The live message subscription is disposed before the adapter is nulled, so no callback
        // reaches it afterwards.
        if (liveMsgDisposable != null && !liveMsgDisposable.isDisposed()) {
            // dispose() stops the RxBus consumer, so no more calls reach
            // CommonUtils.handleLiveMsg.
            liveMsgDisposable.dispose();
        }
        if (userListAdapter != null) {
            userListAdapter = null;
        }
    }
}
