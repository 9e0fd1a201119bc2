/*
 * Shows a single community list for the "key" argument under a header titled by the "title"
 * argument, loading the first page as soon as the view is built. A progress indicator shown before
 * that load is hidden when an "end" string arrives on RxBus. The "notice" key turns off load-more
 * and names the page "social_notice", and the "hitlist" key shows a publish button. Publishing
 * checks the network, the login, any post still pending in PostPublisher and a bound phone, then
 * opens either the lottery notice page or the lottery picker.
 */
package com.pelmebex.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.common.adapter.LiveMessageListAdapter;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.common.widget.CommonViewStatusLayout;
import com.pelmebex.common.widget.XRecyclerViewWithTips;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.analytics.AnalyticsTracker;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.domain.UserProfile;
import com.pelmebex.core.util.CacheUtils;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.doubleball.RxBus;
import com.pelmebex.login.LoginActivity;
import com.pelmebex.login.LoginManager;
import com.pelmebex.publish.PostPublisher;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

public class CommunityListFragment extends FragmentBase implements View.OnClickListener {

    private XRecyclerView recyclerView;
    private LiveMessageListAdapter adapter;
    private String key;
    private String title;
    private Disposable progressSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The page name is built from the title, so the title "热门" gives "社区热门页面". A null title
        // gives "社区null页面", because String.format prints null as text.
        title = getArguments().getString("title");
        pageName = String.format("社区%s页面", title);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.community_list_layout, container, false);
        // Listens only for "end" to hide the progress shown before the first load. The listener is
        // disposed in onDestroy, so an "end" that comes while the screen is stopped still hides it.
        subscribeProgressEvents();
        initViews(view);
        return view;
    }

    private void subscribeProgressEvents() {
        unsubscribeProgressEvents();
        progressSubscription = RxBus.getInstance().toObservable(String.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String value) {
                        if ("end".equals(value)) {
                            hideProgress();
                        }
                    }
                });
    }

    private void unsubscribeProgressEvents() {
        if (progressSubscription != null && !progressSubscription.isDisposed()) {
            progressSubscription.dispose();
            progressSubscription = null;
        }
    }

    @Override
    public String getDefaultPageName() {
        // Relies on key, which initViews sets to a non-null value, so the view must have been
        // created first. Only "notice" gets a default name; every other key returns null.
        return key.equals("notice") ? "social_notice" : null;
    }

    private void initViews(View view) {
        key = getArguments().getString("key");
        // A missing or empty key becomes "", so the equals checks below never see null.
        key = android.text.TextUtils.isEmpty(key) ? "" : key;
        CommonUtils.setTextById(view, R.id.page_header_title, android.text.TextUtils.isEmpty(title) ? "" : title);
        XRecyclerViewWithTips listWithTips = (XRecyclerViewWithTips) view.findViewById(R.id.list);
        recyclerView = listWithTips.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setPullRefreshEnabled(true);
        // For "notice", load-more is off and false is passed as the adapter's third argument;
        // every other key gets true for both.
        recyclerView.setLoadingMoreEnabled(!key.equals("notice"));
        recyclerView.setHomeStyle(true);
        recyclerView.setRefreshProgressStyle(-1);
        recyclerView.setLoadingMoreProgressStyle(-1);

        disableItemAnimation();

        adapter = new LiveMessageListAdapter(getActivity(),
                key, !key.equals("notice"));
        adapter.bindViews(recyclerView, null, null, null, null);
        recyclerView.setAdapter(adapter);
        // Progress is shown before the first load starts, and the RxBus "end" listener set up in
        // onCreateView hides it.
        showProgress();
        adapter.setFragment(this);
        adapter.loadData();
        // Pull-to-refresh reloads from the start with tips pending, while load-more fetches the
        // next page without them.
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

        // only the hit list offers the publish button
        if (key.equals("hitlist")) {
            view.findViewById(R.id.float_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btn_publish).setOnClickListener(this);
        } else {
            view.findViewById(R.id.float_layout).setVisibility(View.GONE);
        }
        CommonViewStatusLayout statusLayout = (CommonViewStatusLayout) view.findViewById(R.id.view_status);
        adapter.setStatusLayout(statusLayout);
        adapter.setTipsView(listWithTips);
    }

    /**
     * Same settings as in the child list: zero durations and no change animation, so updated rows
     * redraw in place. The cast requires the default SimpleItemAnimator.
     */
    public void disableItemAnimation() {
        recyclerView.getItemAnimator().setAddDuration(0); // <-- 修改默认的动画执行时常为0就相当于禁用掉了动画
        recyclerView.getItemAnimator().setRemoveDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(false); // <-- 修改notifyItemChagned的时候样式为false
    }

    public void getUiHelper() {

    }

    @Override
    public void onResume() {
        super.onResume();
        getUiHelper();
        // Redraws the current items whenever the screen returns to the foreground.
        if (adapter != null) {
            adapter.refreshItem();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unsubscribeProgressEvents();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_publish) {
            checkAndPublish();
        }
    }

    private void checkAndPublish() {
        // Checks run in order and stop at the first failure: no network, then not logged in. After
        // that, a pending post shows a notice instead of starting another one.
        if (!CommonUtils.isNetworkAvailable(getActivity())) {
            CommonUtils.showNetworkErrorDialog((Context) getActivity());
        } else if (!User.isLoggedIn()) {
            LoginActivity.start((Context) getActivity(), (FragmentSpec) null);
        } else {
            if (PostPublisher.getInstance().hasPendingMsg()) {
                CommonUtils.showCommonDialog(getActivity(), "提示",
                        "您还有帖子未发布成功", "知道了");
            } else {
                openLotteryStep();
            }
        }
    }

    private void openLotteryStep() {
        // Publishing requires a bound phone. Without one the user is sent to edit their profile
        // first.
        if (!hasProfileName()) {
            showProfilePrompt();
        } else {
            AnalyticsTracker.getInstance().trackEvent("publish_flaunt_award", "process_graph", "publish");
            // The cache flag, keyed by the attention prefix plus the award type, decides the path.
            // While it is false the attention page opens with that type and an empty lottery name;
            // otherwise the lottery picker opens with is_remove_special_lottery set to 0.
            boolean isLotteryAttentionShowed = CacheUtils.getCacheBoolean(getActivity(), ShowLotteryAttentionFragment.attentionKeyPrefix + ShowLotteryAttentionFragment.awardTypeValue);
            if (!isLotteryAttentionShowed) {
                Bundle bundle = new Bundle();
                bundle.putString("type", ShowLotteryAttentionFragment.awardTypeValue);
                bundle.putString(ShowLotteryAttentionFragment.lotteryNameKey, "");
                FragmentLauncher.launch(getActivity(), ShowLotteryAttentionFragment.class, bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("is_remove_special_lottery", 0);
                FragmentLauncher.launch(getActivity(), SelectedLotteryFragment.class, bundle);
            }
        }
    }

    private boolean hasProfileName() {
        boolean hasName = false;
        User user = LoginManager.getInstance().getCurrentUser();
        if (user != null) {
            UserProfile profile = user.getUserProfile();
            // A missing user, a missing profile or an empty phone all count as having no name.
            if (profile != null && !android.text.TextUtils.isEmpty(profile.getPhone())) {
                hasName = true;
            }
        }
        return hasName;
    }

    public void showProfilePrompt() {
        // The current user is read when the dialog button is pressed, not when the dialog opens,
        // and is passed as a parcelable to UserInfoFragment.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                User currentUser = LoginManager.getInstance().getCurrentUser();
                bundle.putParcelable("user", currentUser);
                FragmentLauncher.launch(getActivity(), UserInfoFragment.class, bundle);
            }
        };
        DialogHelper.showBindPhoneDialog(getActivity(), listener);
    }
}
