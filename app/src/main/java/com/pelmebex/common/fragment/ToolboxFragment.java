package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.AppConfig;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.ItemConfig;
import com.pelmebex.core.view.webview.WebviewFragment;
import com.pelmebex.common.link.LinkUtil;
import com.pelmebex.login.LoginActivity;

import java.util.ArrayList;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

/**
 * 工具箱main
 */
public class ToolboxFragment extends FragmentBase {
    private RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate runs, so any use of pageName inside the base class's
        // onCreate already sees this value.
        pageName = "工具箱页面";
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.gridlist_page_1, group, false);
        // Strings naming the tools to hide; when the argument is missing this is null and
        // removeHiddenItems keeps every item.
        String[] data = getArguments().getStringArray("data");
        recyclerView = (RecyclerView) rootView.findViewById(R.id.grid);
        GridLayoutManager layout = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layout);
        recyclerView.setBackgroundColor(0xfff4f5f5);
        ToolboxAdapter adapter = new ToolboxAdapter();

        // A copy of AppConfig's list, so the removals and padding below stay on this page.
        ArrayList<ItemConfig> items = new ArrayList<>(AppConfig.getInstance().itemConfigs);
        removeHiddenItems(items, data);
        adapter.setItems(items, 3);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        setTitle(rootView, "掌上工具箱");

        bindBackButton(rootView);

        return rootView;
    }

    @Override
    public String getDefaultPageName() {
        return "toolbox";
    }

    // Removes the items whose title appears in one of the given strings.
    private void removeHiddenItems(ArrayList<ItemConfig> items, String[] data) {
        // Walks backwards so that removing index i does not shift the items still to be checked;
        // removing index 4 of 6 leaves indexes 0 to 3 in place.
        if (items != null && data != null) {
            for (int i = items.size() - 1; i >= 0; --i) {
                ItemConfig item = items.get(i);
                if (item != null) {
                    for (String s : data) {
                        // A substring match, not equality: one entry such as "A,B" hides the items
                        // titled "A" and "B".
                        if (s.contains(item.title)) {
                            items.remove(i);
                            // One matching string is enough, so the scan moves on to the next
                            // item.
                            break;
                        }
                    }
                }
            }
        }
    }

    class ToolboxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<ItemConfig> items;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.toolbox_entry, parent, false);
            return new ToolboxViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder _holder, int position) {
            // Padding cells are null here, so their text, icon and click listener are cleared.
            final ItemConfig item = items.get(position);
            if (item != null) {
                ToolboxViewHolder holder = (ToolboxViewHolder) _holder;
                holder.titleView.setText(item.title);
                holder.descriptionView.setText(item.description);
                // The icon always comes from the URL; this adapter has no local-resource fallback.
                holder.iconView.setImageUrl(item.iconUrl, com.pelmebex.core.util.HttpInitializer.getInstance().getImageLoader());
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item != null) {
                            boolean handled = false;
                            String url = item.link;
                            if (url.startsWith("http://") || url.startsWith("https://")) {
                                FragmentSpec spec = WebviewFragment.newWebSpec(url, item.title, true, true, false, true).put("ksenfp_c0032_", true);
                                FragmentLauncher.launch(getActivity(), spec);

                                handled = true;
                            } else if (url.startsWith("s://")) {
                                // in-app tool links: "s://<tool name>"
                                String orgUrl = url.substring(4);
                                if ("kaijiangzhibo".equals(orgUrl)) {
                                    FragmentSpec spec = WebviewFragment.newWebSpec(LinkUtil.getLiveUrl("shuangseqiu"), item.title, true, true, false, false)
                                            .put("ksenfp_c0032_", true);
                                    FragmentLauncher.launch(getContext(), spec);
                                    handled = true;
                                } else if ("haomatuijian".equals(orgUrl)) {
                                    // Unlike ToolCaseFragment, no lottery key is passed to the
                                    // recommendation screen.
                                    FragmentLauncher.launch(getContext(), RecommendationFragment.class, null);
                                    handled = true;
                                } else if ("xuetang".equals(orgUrl)) {
                                    FragmentLauncher.launch(getContext(), LearnFragment.class, null);
                                    handled = true;
                                } else if ("haomachaxun".equals(orgUrl)) {
                                    final FragmentSpec spec = WebviewFragment.newWebSpec(MangoApi.getInstance().getWebLoginUrl("/static/search_number.html"), "加载中...", true, true, true, false)
                                            .setFlag(false).put("ksenfp_c0032_", true).put("KUWTAST_c0032_", true);
                                    // A signed-out user goes through LoginActivity with the spec;
                                    // a signed-in user opens it directly.
                                    if (!User.isLoggedIn()) {
                                        LoginActivity.start(getContext(), spec);
                                    } else {
                                        FragmentLauncher.launch(getActivity(), spec);
                                    }
                                    handled = true;
                                } else if ("jiuzhuan".equals(orgUrl)) {
                                    FragmentLauncher.launch(getActivity(), NineRingFragment.class, null);
                                    handled = true;
                                } else if ("zhongjiang".equals(orgUrl)) {
                                    // The "zhongjiang" tool is dispatched only in this fragment.
                                    FragmentLauncher.launch(getActivity(), WinWhereDistributionFragment.class, null);
                                    handled = true;
                                }
                            }
                            if (handled) {
                                EventLogger.logEventPair("GONGJUXIANG_DIANJI", "name", item.title, getContext());
                            } else {
                                CommonUtils.showToast("应用版本太低，请到应用商店升级到最新版本。", getContext());
                            }
                        }
                    }
                });
            } else {
                // Clears every field, so a recycled view neither shows nor reacts like the real
                // item it held before.
                ToolboxViewHolder holder = (ToolboxViewHolder) _holder;
                holder.titleView.setText(null);
                holder.descriptionView.setText(null);
                // A null URL makes the NetworkImageView drop its current image.
                holder.iconView.setImageUrl(null, com.pelmebex.core.util.HttpInitializer.getInstance().getImageLoader());
                holder.rootView.setOnClickListener(null);
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        // Pads the list with empty cells so that the last row is full.
        public void setItems(ArrayList<ItemConfig> items, int columns) {
            // Pads with null entries; for example, 4 items in 3 columns leave 4 % 3 = 1, so two
            // nulls are added for 6 cells. The list is the page's own copy, so AppConfig's list is
            // not changed.
            this.items = items;
            if (this.items.size() % columns != 0) {
                int needSize = columns - this.items.size() % columns;
                for (int i = 0; i < needSize; i++) {
                    this.items.add(null);
                }
            }
        }

        private class ToolboxViewHolder extends RecyclerView.ViewHolder {
            View rootView;
            TextView titleView;
            TextView descriptionView;
            NetworkImageView iconView;

            public ToolboxViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                titleView = (TextView) itemView.findViewById(R.id.title);
                descriptionView = (TextView) itemView.findViewById(R.id.description);
                iconView = (NetworkImageView) itemView.findViewById(R.id.icon);
            }
        }
    }
}
