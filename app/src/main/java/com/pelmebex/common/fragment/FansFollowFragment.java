/*
 * Lists one user's fans or the users they follow, with pull-to-refresh and paging. start (and its
 * alias launch) packs the list kind, the user id and whether the user is the signed-in one into
 * fragment arguments. onCreateView reads them back, picks one of four titles, and hands the
 * recycler view, the tips wrapper and the status layout to a FollowerListAdapter. That adapter
 * then serves both the pull-down refresh and the load-more calls.
 */
package com.pelmebex.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.common.live.FollowerListAdapter;
import com.pelmebex.common.widget.CommonViewStatusLayout;
import com.pelmebex.common.widget.XRecyclerViewWithTips;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

/**
 * Fans (粉丝) or follows (关注) of one user, paged by FollowerListAdapter.
 */
public class FansFollowFragment extends FragmentBase {
    /**
     * These argument keys are written by start and read in onCreateView, so both sides must use
     * the same constants.
     */
    private static final String ARG_IS_FANS = "is_fans";
    private static final String ARG_USER_ID = "user_id";
    private static final String ARG_IS_ME = "is_me";

    private FollowerListAdapter adapter;

    /**
     * @param isFans true for the fans list, false for the follows list
     * @param isMe   true when the list belongs to the signed-in user
     */
    public static void start(Context context, boolean isFans, String userId, boolean isMe) {
        FragmentLauncher.launch(context, new FragmentSpec(FansFollowFragment.class)
                .putBoolean(ARG_IS_FANS, isFans)
                .putString(ARG_USER_ID, userId)
                .putBoolean(ARG_IS_ME, isMe));
    }

    /**
     * Same as start; both names launch the same spec.
     */
    public static void launch(Context context, boolean isFans, String userId, boolean isMe) {
        start(context, isFans, userId, isMe);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fans_follow, container, false);
        Bundle args = getArguments();
        // When the flag is absent the page falls back to the fans list, not the follows list.
        boolean isFans = args.getBoolean(ARG_IS_FANS, true);
        String userId = args.getString(ARG_USER_ID);
        boolean isMe = args.getBoolean(ARG_IS_ME);
        // Titles: 我的粉丝/我的关注 for one's own lists, TA的粉丝/TA的关注 for another user's.
        if (isMe) {
            setTitle(view, isFans ? "我的粉丝" : "我的关注");
        } else {
            setTitle(view, isFans ? "TA的粉丝" : "TA的关注");
        }
        bindBackButton(view);

        XRecyclerViewWithTips tipsView = (XRecyclerViewWithTips) view.findViewById(R.id.list);
        final XRecyclerView listView = tipsView.getRecyclerView();
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.setPullRefreshEnabled(true);
        listView.setLoadingMoreEnabled(true);
        CommonViewStatusLayout statusLayout = (CommonViewStatusLayout) view.findViewById(R.id.view_status);
        // The adapter gets the user id, both flags and all three views, so the data requests and
        // the view updates live inside it.
        adapter = new FollowerListAdapter(getActivity(), userId, isMe, isFans, tipsView, statusLayout, listView);
        listView.setAdapter(adapter);
        // Pull-down calls adapter.refresh(false); reaching the end of the list calls
        // adapter.requestData(false).
        listView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                adapter.refresh(false);
            }

            @Override
            public void onLoadMore() {
                adapter.requestData(false);
            }
        });
        return view;
    }
}
