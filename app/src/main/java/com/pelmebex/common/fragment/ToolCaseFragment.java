package com.pelmebex.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.pelmebex.common.link.LinkUtil;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.R;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.ItemConfig;
import com.pelmebex.kaijiangqixingcai.filter.NumberSelectionMainN7xingFragment;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.view.webview.WebviewFragment;
import com.pelmebex.kotlin.fragment.news.InformationFragment;
import com.pelmebex.login.LoginActivity;
import com.pelmebex.lotteryinfo.LotteryBase;
import com.pelmebex.rank.RankLandingFragment;
import com.pelmebex.rank.TopRankFragment;
import com.pelmebex.kaijiangqixingcai.KaijiangqixingcaiMyZoneFragment;

import java.util.ArrayList;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

/**
 * 工具箱main
 */
public class ToolCaseFragment extends FragmentBase {
    private RecyclerView recyclerView;
    /**
     * Lottery key from the "lotterykey" argument; the click handlers pass it to the
     * recommendation, DNA, number-library, information, bonus-calculator and number-selection
     * screens.
     */
    private String lotteryKey;
    /**
     * Static, so one value is shared by every instance; each onCreateView overwrites it from the
     * "isShowBack" argument, which Bundle.getBoolean reads as false when the key is absent.
     */
    public static boolean showBack = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        // getArguments() must be non-null here; the launcher is expected to supply "lotterykey",
        // "isShowBack" and "tool_case_data".
        this.lotteryKey = getArguments().getString("lotterykey");
        this.showBack = getArguments().getBoolean("isShowBack");
        View rootView = inflater.inflate(R.layout.gridlist_page_3, group, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.grid);
        // Three columns, the same count passed to setItems below, so the padding fills exactly the
        // last row.
        GridLayoutManager layout = new GridLayoutManager(getActivity(), 3);
        ImageView tb_back_img = (ImageView) rootView.findViewById(R.id.page_header_back_btn);
        recyclerView.setLayoutManager(layout);
        recyclerView.setBackgroundColor(0xfff4f5f5);
        ToolCaseAdapter adapter = new ToolCaseAdapter();
        // Unchecked cast, so the argument must hold an ArrayList of ItemConfig; when it is absent
        // the adapter keeps a null list and getItemCount reports zero.
        ArrayList<ItemConfig> data = (ArrayList<ItemConfig>) getArguments().getSerializable("tool_case_data");

        if (data != null) {
            adapter.setItems(data, 3);
        }
        // Only hides the back image; bindBackButton below still runs in both cases.
        if (!showBack) {
            tb_back_img.setVisibility(View.GONE);
        }

        recyclerView.setAdapter(adapter);
        // Tells RecyclerView that changes to the items do not change the grid's own size.
        recyclerView.setHasFixedSize(true);

        setTitle(rootView, "工具箱");

        bindBackButton(rootView);

        return rootView;
    }

    @Override
    public String getDefaultPageName() {
        return "tool_box";
    }

    /**
     * Adapter over the argument list; until setItems is called, items stays null and the grid
     * shows nothing.
     */
    class ToolCaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<ItemConfig> items;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.toolbox_entry, parent, false);
            return new ToolCaseViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder _holder, int position) {
            // Padding entries are blank ItemConfig objects rather than null, so they also pass
            // this check and get a click listener.
            final ItemConfig item = items.get(position);
            if (item != null) {
                ToolCaseViewHolder holder = (ToolCaseViewHolder) _holder;
                holder.titleView.setText(item.title);
                holder.descriptionView.setText(item.description);
                // Icon priority is a remote URL loaded through the shared Volley ImageLoader, then
                // a local resource id, then a transparent color, so a recycled cell never keeps an
                // earlier item's icon.
                if (item.iconUrl != null) {
                    holder.iconView.setImageUrl(item.iconUrl, com.pelmebex.core.util.HttpInitializer.getInstance().getImageLoader());
                } else if (item.iconRes != 0) {
                    holder.iconView.setImageResource(item.iconRes);
                } else {
                    holder.iconView.setImageResource(R.color.transparent);
                }
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item != null) {
                            boolean handled = false;
                            String url = item.link;
                            if (url != null) {
                                // An "http" link that contains either listed host is not opened
                                // in-app; instead a fixed URL with SysInfo.appFlag as the "f"
                                // parameter goes to CommonUtils.openUrl.
                                if ((url.startsWith("http") && (url.contains("tools-portal.example") || (url.contains("numbers-site.example"))))) {
                                    CommonUtils.openUrl("https://numbers-site.example/?f=" + SysInfo.appFlag);
                                    handled = true;
                                } else if (url.startsWith("http")) {
                                    // Any other "http" link opens in the in-app web view, with the
                                    // item title as the page title and the "ksenfp_c0032_" flag
                                    // set on the spec.
                                    FragmentSpec fragmentSpec = WebviewFragment.newWebSpec(url, item.title, true, true, false, true)
                                            .put("ksenfp_c0032_", true);
                                    FragmentLauncher.launch(getContext(), fragmentSpec);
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
                                        FragmentLauncher.launch(getContext(), new FragmentSpec(RecommendationFragment.class)
                                                .put("lotterykey", lotteryKey));
                                        handled = true;
                                    } else if ("xuetang".equals(orgUrl)) {
                                        FragmentLauncher.launch(getContext(), LearnFragment.class, null);
                                        handled = true;
                                    } else if ("haomachaxun".equals(orgUrl)) {
                                        final FragmentSpec spec = WebviewFragment.newWebSpec(MangoApi.getInstance().getWebLoginUrl("/static/search_number.html"), "加载中...", true, true, true, false)
                                                .setFlag(false).put("ksenfp_c0032_", true).put("KUWTAST_c0032_", true);
                                        // A signed-out user is sent to LoginActivity with the web
                                        // spec instead of going straight to the search page.
                                        if (!User.isLoggedIn()) {
                                            LoginActivity.start(getContext(), spec);
                                        } else {
                                            FragmentLauncher.launch(getContext(), spec);
                                        }
                                        handled = true;
                                    } else if ("jiuzhuan".equals(orgUrl)) {
                                        FragmentLauncher.launch(getContext(), NineRingFragment.class, null);
                                        handled = true;
                                    } else if ("jiangjinjisuanqi".equals(orgUrl)) {
                                        // The bonus calculator URL is built from the current
                                        // lotteryKey.
                                        WebviewFragment.launch("奖金计算器", LinkUtil.getBonusCalculateUrl(lotteryKey), getActivity());
                                        handled = true;
                                    } else if ("gerenzhongxin".equals(orgUrl)) {
                                        FragmentLauncher.launch(getActivity(), new FragmentSpec(KaijiangqixingcaiMyZoneFragment.class).put("isShowTitlebar", false).put("ik_need_btn_back", true));
                                        handled = true;
                                    } else if ("haomatuijian".equals(orgUrl)) {
                                        Bundle extra = new Bundle();
                                        extra.putString("lotterykey", lotteryKey);
                                        FragmentLauncher.launch(getActivity(), RecommendationFragment.class, extra);
                                        handled = true;
                                    } else if ("haomadna".equals(orgUrl)) {
                                        FragmentLauncher.launch(getActivity(), new FragmentSpec(NumberCreateDNAFragment.class)
                                                .put("lottery_key", lotteryKey));
                                        handled = true;
                                    } else if ("paihangbang".equals(orgUrl)) {
                                        TopRankFragment.launch(getActivity(), 0);
                                        handled = true;
                                    } else if ("zixunjiqiao".equals(orgUrl)) {
                                        FragmentLauncher.launch(getActivity(), new FragmentSpec(InformationFragment.class).put("lotteryKey", lotteryKey).put("showBack", true));
                                        handled = true;
                                    } else if ("xuanhaodaquan".equals(orgUrl)) {
                                        FragmentLauncher.launch(getActivity(), SelectionListFragment.class, null);
                                        handled = true;
                                    } else if ("haomaku".equals(orgUrl)) {
                                        FragmentLauncher.launch(getActivity(), new FragmentSpec(MyNums2Fragment.class)
                                                .put("lottery_key", lotteryKey));
                                        handled = true;
                                    } else if ("zoushitu".equals(orgUrl)) {
                                        FragmentLauncher.launch(getActivity(), TrendListFragment.class, null);
                                        handled = true;
                                    } else if ("xuanhaosuoshui".equals(orgUrl)) {
                                        // The seven-star key "n7xingcai" gets its own selection
                                        // screen; every other key uses
                                        // NumberSelectionMainFragment.
                                        FragmentLauncher.launch(getActivity(), new FragmentSpec("n7xingcai".equals(lotteryKey) ? NumberSelectionMainN7xingFragment.class : NumberSelectionMainFragment.class)
                                                .put("lottery_key", lotteryKey));
                                        handled = true;
                                    } else if ("paihangyuce".equals(orgUrl)) {
                                        FragmentLauncher.launch(getActivity(), new FragmentSpec(RankLandingFragment.class)
                                                .put("belong_model", "shuangseqiu"));
                                        handled = true;
                                    } else if ("shequ".equals(orgUrl)) {
                                        FragmentLauncher.launch(getActivity(), new FragmentSpec(CommunityFragment.class)
                                                .put("SHOW_BACK", true));
                                        handled = true;
                                    } else if ("kaijiang".equals(orgUrl)) {
                                        // Opens the draw-results screen at the code TrendUtil
                                        // gives for SHUANGSEQIU, with the logo shown.
                                        FragmentLauncher.launch(getActivity(), new FragmentSpec(LotteryHomeFragment.class)
                                                .put("order", TrendUtil.getCodeByType(LotteryBase.LotteryType.SHUANGSEQIU))
                                                .put("logo", true));
                                        handled = true;
                                    } else if (url.equals("s://duobao-gooddetail")) {
                                        openGoodDetail();
                                        handled = true;
                                    }
                                }
                                // Logged for every non-null link, whether or not a branch handled
                                // it.
                                EventLogger.logEventWithValues("GONGJU_DETAIL", getActivity(), new String[]{"type", item.title});
                            } else {
                                // A null link counts as handled, so the tap is logged and no toast
                                // appears.
                                handled = true;
                            }
                            if (handled) {
                                EventLogger.logEventPair("GONGJUXIANG_DIANJI", "name", item.title, getContext());
                            } else {
                                CommonUtils.showToast("应用版本太低，请到应用商店升级到最新版本。", getContext());
                            }
                        }
                    }
                });
            }
        }

        private void openGoodDetail() {
            // Implicit intent matched by action and default category, carrying goods sale id 31 as
            // a string and the buy flags; startActivity throws ActivityNotFoundException if no
            // activity handles the action.
            Intent intent = new Intent();
            intent.setAction("com.pelmebex.daletou.gooddetail");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            String goodsSaleId = String.valueOf(31);
            intent.putExtra("goodsSaleId", goodsSaleId);
            intent.putExtra("isAddBuy", true);
            intent.putExtra("isShowBuyDialog", false);
            intent.putExtra("flag", "out");

            getActivity().startActivity(intent);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        // Pads the list with blank items so that the last row is full.
        public void setItems(ArrayList<ItemConfig> items, int columns) {
            // Keeps and pads the caller's list in place rather than working on a copy.
            this.items = items;
            // Example: 7 items in 3 columns leave 7 % 3 = 1, so needSize is 3 - 1 = 2 and the list
            // grows to 9; with 6 items nothing is added.
            if (this.items.size() % columns != 0) {
                int needSize = columns - this.items.size() % columns;
                for (int i = 0; i < needSize; i++) {
                    ItemConfig space = new ItemConfig();
                    this.items.add(space);
                }
            }
        }

        /**
         * Holds the views of one toolbox_entry cell, so binding does not repeat findViewById.
         */
        private class ToolCaseViewHolder extends RecyclerView.ViewHolder {
            View rootView;
            TextView titleView;
            TextView descriptionView;
            NetworkImageView iconView;

            public ToolCaseViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                titleView = (TextView) itemView.findViewById(R.id.title);
                descriptionView = (TextView) itemView.findViewById(R.id.description);
                iconView = (NetworkImageView) itemView.findViewById(R.id.icon);
            }
        }
    }
}
