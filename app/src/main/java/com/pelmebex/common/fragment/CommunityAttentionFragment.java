/*
 * Shows a pull-to-refresh list of live messages from LiveMessageListAdapter, or one of three
 * empty-state layouts (no login, no message, no attention). onCreateView inflates the views,
 * builds the adapter and subscribes to RxBus String and LiveMsg events. refreshState decides when
 * the no-login layout appears and when the adapter reloads for the current user. The adapter's
 * list callbacks pick between the other two empty layouts. onResume, markDataChanged, attention
 * bus events and visibility changes all funnel into refreshState, and the fields resumed,
 * dataChanged and loginState carry state between those calls.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmebex.common.adapter.LiveMessageListAdapter;
import com.pelmebex.common.live.LiveMsg;
import com.pelmebex.common.widget.CommonViewStatusLayout;
import com.pelmebex.common.widget.XRecyclerViewWithTips;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.PrefsManager;
import com.pelmebex.doubleball.LazyLoadingFragment;
import com.pelmebex.kaijiangqixingcai.MainActivity;
import com.pelmebex.doubleball.RxBus;
import com.pelmebex.login.LoginActivity;
import com.pelmebex.login.RegisterFragment;
import com.pelmebex.publish.PostPublisher;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

public class CommunityAttentionFragment extends LazyLoadingFragment implements View.OnClickListener {
    private View rootView3;

    private RelativeLayout noMessageLayout;
    private RelativeLayout noAttentionLayout;

    private LiveMessageListAdapter adapter;
    private XRecyclerView recyclerView;
    private XRecyclerViewWithTips recyclerWithTips;

    /**
     * First-visible item position stored by the previous scroll callback; 0 means nothing useful
     * is stored yet, which also blocks the introduce trigger below.
     */
    private int lastVisiblePosition;

    private TextView registerButton;
    private TextView loginButton;
    private RelativeLayout noLoginLayout;

    /**
     * Receives clicks from the buttons of both the no-message and no-attention layouts; while it
     * is null those clicks do nothing.
     */
    private OnAttentionActionListener listener;

    public interface OnAttentionActionListener {
        void onEmptyButtonClick();
    }

    /**
     * Has an empty body; onResume calls it before refreshing.
     */
    public void resetFlags() {
    }

    /**
     * Forces the next logged-in pass of refreshState to reload even when loginState is already 2.
     * Unlike the bus handler, it refreshes whether or not the fragment is resumed.
     */
    public void markDataChanged() {
        dataChanged = true;
        refreshState();
    }

    @Override
    public void onResume() {
        // resumed is set before refreshState, so attention events that arrive later refresh at
        // once. A change recorded in dataChanged while paused is applied by this refreshState
        // call.
        super.onResume();
        resetFlags();

        if (adapter != null) {
            adapter.refreshItem();
        }

        resumed = true;
        refreshState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // While resumed is false, attention events only set dataChanged and wait for the next
        // onResume.
        resumed = false;
    }

    public void markMessageReported(String messageId, boolean reported) {
        if (adapter != null) {
            adapter.setReported(messageId, reported);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView3 = inflater.inflate(R.layout.community_attention_layout, container, false);
        rootView = rootView3;
        // initViews creates the adapter before subscribeEvents, because the LiveMsg handler passes
        // that adapter on.
        initViews();
        subscribeEvents();
        return rootView3;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once adapter is null, refreshState, markMessageReported and onVisibilityChanged skip the
        // adapter. The bus subscriptions live until onDestroy or until the view is recreated.
        adapter = null;
    }

    private Disposable attentionSubscription;
    private Disposable liveSubscription;

    /**
     * Earlier subscriptions are disposed first, so recreating the view never leaves two handlers
     * per event type. Both handlers run on the main thread.
     */
    private void subscribeEvents() {
        if (attentionSubscription != null && !attentionSubscription.isDisposed()) {
            attentionSubscription.dispose();
        }
        if (liveSubscription != null && !liveSubscription.isDisposed()) {
            liveSubscription.dispose();
        }
        attentionSubscription = RxBus.getInstance().toObservable(String.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String type) {
                        // Only these two strings mark the list stale; every other string on the
                        // bus is ignored here, including the "start" that refreshState posts.
                        if ("attention".equals(type) || "attention_button".equals(type)) {
                            dataChanged = true;
                            // 在onResume之后才会刷新列表
                            if (resumed) {
                                refreshState();
                            }
                        }
                    }
                });
        liveSubscription = RxBus.getInstance().toObservable(LiveMsg.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LiveMsg>() {
                    @Override
                    public void accept(LiveMsg msg) {
                        if (msg != null) {
                            // adapter can be null here after onDestroyView, because this
                            // subscription outlives the view.
                            CommonUtils.handleLiveMsg(adapter, msg);
                        }
                    }
                });
    }

    /**
     * Values used by refreshState: 0 before its first call, 3 after it, 1 once the no-login layout
     * is shown, 2 once the list has been loaded for a logged-in user.
     */
    private int loginState;

    private void initViews() {
        noMessageLayout = (RelativeLayout) rootView3.findViewById(R.id.rl_no_message);
        noLoginLayout = (RelativeLayout) rootView3.findViewById(R.id.rl_no_login);
        noAttentionLayout = (RelativeLayout) rootView3.findViewById(R.id.rl_no_attention);

        initRecyclerView(rootView3);

        registerButton = (TextView) rootView3.findViewById(R.id.btn_register);
        loginButton = (TextView) rootView3.findViewById(R.id.btn_longin);

        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        View noMessageButton = rootView3.findViewById(R.id.btn_no_message);
        noMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEmptyButtonClick();
                }
            }
        });
        View noAttentionButton = rootView3.findViewById(R.id.btn_no_attention);
        noAttentionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEmptyButtonClick();
                }
            }
        });
    }

    /**
     * Handed to the adapter only inside initRecyclerView, so a value set after the view exists
     * takes effect on the next view creation.
     */
    private FragmentBase hostFragment;

    private void initRecyclerView(View rootView) {
        recyclerWithTips = (XRecyclerViewWithTips) rootView.findViewById(R.id.list);
        recyclerView = recyclerWithTips.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setHomeStyle(true);
        recyclerView.setRefreshProgressStyle(-1);
        recyclerView.setLoadingMoreProgressStyle(-1);
        // Zero durations plus no change animations make items appear, move and update without any
        // animation.
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        adapter = new LiveMessageListAdapter(getActivity(), "userfollow", true);
        adapter.bindViews(recyclerView, null, null, null, null);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Shows the social introduce view once, the first time the user scrolls back up
                // after the first visible item passed position 5. The preference is then true, so
                // this block is skipped from then on. Example: first-visible values 0, 3, 8 are
                // each stored; then 7 arrives, 7 < 8 and 8 > 5, so the view shows. If it only
                // reached 4, scrolling back to 2 just stores 2.
                if (!PrefsManager.getInstance().getBoolean("has_show_social_introduce", false)) {
                    if (CommunityAttentionFragment.this.recyclerView.getLayoutManager() != null) {
                        if (CommunityAttentionFragment.this.recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                            int currentVisibleItem = ((LinearLayoutManager) CommunityAttentionFragment.this.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                            if (lastVisiblePosition != 0 && currentVisibleItem < lastVisiblePosition && lastVisiblePosition > 5) {
                                // When the host is not MainActivity, nothing is shown and
                                // lastVisiblePosition is not updated, so the same check runs again
                                // on later scrolls.
                                if (getActivity() != null && getActivity() instanceof MainActivity) {
                                    ((MainActivity) getActivity()).getSocialIntroduceView().setVisibility(View.VISIBLE);
                                    PrefsManager.getInstance().putBoolean("has_show_social_introduce", true);
                                }
                            } else {
                                lastVisiblePosition = currentVisibleItem;
                            }
                        }
                    }
                }
            }
        });

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads and marks tips as pending; load-more calls loadData and
                // clears that flag.
                adapter.reload();
                adapter.setTipsPending(true);
            }

            @Override
            public void onLoadMore() {
                adapter.loadData();
                adapter.setTipsPending(false);
            }
        });

        adapter.setListener(new LiveMessageListAdapter.OnListChangeListener() {
            @Override
            public void onListLoaded() {
                // Once any list content loads, all three empty layouts are hidden.
                noLoginLayout.setVisibility(View.GONE);
                noMessageLayout.setVisibility(View.GONE);
                noAttentionLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFollowStateLoaded(boolean followed) {
                // followed picks between the two logged-in empty layouts: true shows no-message,
                // false shows no-attention. The no-login layout is hidden either way.
                noLoginLayout.setVisibility(View.GONE);
                if (followed) {
                    noMessageLayout.setVisibility(View.VISIBLE);
                    noAttentionLayout.setVisibility(View.GONE);
                } else {
                    noMessageLayout.setVisibility(View.GONE);
                    noAttentionLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // A message still pending in PostPublisher is set as the pinned message of every newly
        // created adapter.
        LiveMsg msg = PostPublisher.getInstance().getPendingMsg();
        if (msg != null) {
            adapter.setPinnedMsg(msg);
        }
        if (hostFragment != null) {
            adapter.setFragment(hostFragment);
        }

        adapter.setStatusLayout((CommonViewStatusLayout) rootView.findViewById(R.id.view_status));
        adapter.setTipsView(recyclerWithTips);
    }

    public void setHostFragment(FragmentBase fragment) {
        hostFragment = fragment;
    }

    private boolean resumed;

    private boolean dataChanged;

    private boolean started;

    public void resetScrollPosition() {
        // With 0 stored, the scroll-up trigger stays off until a new first-visible position is
        // recorded.
        lastVisiblePosition = 0;
    }


    @Override
    protected void onVisibilityChanged(boolean show) {
        // 如果adapter中的item没有数据则重新刷新状态
        if (adapter != null && !adapter.hasEnoughItems() && show) {
            refreshState();
        }
    }

    /**
     * The first call only moves loginState from 0 to 3 and changes nothing on screen. From then
     * on, 3 differs from both 1 and 2, so the branch for the current login status runs once. Later
     * calls do nothing until login status flips or dataChanged is set. Example, logged in: 0→3,
     * then 3→2 with a reload, then nothing until an attention event. Calls past the first touch
     * the layouts, so they need onCreateView to have run.
     */
    private void refreshState() {
        if (loginState == 0) {
            loginState = 3;
        } else {
            if (!User.isLoggedIn() && loginState != 1) {
                loginState = 1;

                noMessageLayout.setVisibility(View.GONE);
                noAttentionLayout.setVisibility(View.GONE);

                noLoginLayout.setVisibility(View.VISIBLE);
            }

            if (User.isLoggedIn() && (loginState != 2 || dataChanged)) {
                loginState = 2;
                dataChanged = false;

                noMessageLayout.setVisibility(View.GONE);
                noAttentionLayout.setVisibility(View.GONE);

                noLoginLayout.setVisibility(View.GONE);

                // started is never cleared, so "start" is posted at most once per fragment
                // instance, even across logout and login.
                if (!started) { // 只发送一次start事件
                    started = true;
                    RxBus.getInstance().post("start");
                }

                // With no view there is no adapter; loginState still becomes 2 and dataChanged is
                // cleared, so no reload happens on this pass.
                if (adapter != null) {
                    adapter.setUserId(User.getCurrent().id);
                    adapter.reload();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Login opens LoginActivity; register launches RegisterFragment with its "regist" flag set
        // to true.
        if (id == R.id.btn_longin) {
            LoginActivity.start(getActivity(), null);
        } else if (id == R.id.btn_register) {
            FragmentLauncher.launch(getActivity(), new FragmentSpec(RegisterFragment.class).putBoolean("regist", true));
        }
    }

    public void setListener(OnAttentionActionListener listener){
        this.listener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both bus subscriptions end here rather than in onDestroyView.
        if(attentionSubscription != null && !attentionSubscription.isDisposed()) {
            attentionSubscription.dispose();
        }

        if(liveSubscription != null && !liveSubscription.isDisposed()) {
            liveSubscription.dispose();
        }
    }
}
