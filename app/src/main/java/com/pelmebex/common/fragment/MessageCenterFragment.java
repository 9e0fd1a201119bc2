/*
 * Shows three tabs of messages, each an MsgCenterChildFrament built with a 1-based index that
 * follows TITLES. The fragments are built once per view creation and kept in pages. PageAdapter
 * serves those same instances by position, and TabLayout takes its titles from the adapter.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;

import java.util.ArrayList;

/**
 * Message center (消息中心): three MsgCenterChildFrament pages, comments, likes and notices. The
 * comments page marks the messages read as the center opens.
 */
public class MessageCenterFragment extends FragmentBase {
    private static final String[] TITLES = { "评论", "赞", "通知" };

    private final ArrayList<MsgCenterChildFrament> pages = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_center, container, false);
        setTitle(view, "消息中心");
        bindBackButton(view);
        // Cleared so that a second onCreateView builds three fresh pages rather than six.
        pages.clear();
        // Indexes run 1 to 3: 1 for 评论, 2 for 赞, 3 for 通知.
        for (int i = 1; i <= TITLES.length; i++) {
            pages.add(MsgCenterChildFrament.newInstance(i));
        }
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        // A limit of 3 keeps every tab's fragment alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(TITLES.length);
        viewPager.setAdapter(new PageAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        // The flag on the first page is set before updateMsgTip, which runs right after.
        pages.get(0).setMsgTipChecked(false);
        pages.get(0).updateMsgTip();
        return view;
    }

    class PageAdapter extends FragmentPagerAdapter {
        PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance instead of creating one, so the pages list is the only
            // source of tab fragments.
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }
    }
}
