/*
 * Renders a mixed list in a RecyclerView: two marker rows (add-attention, divider), SectionItem
 * headers, and LotteryItem result rows that may carry an extra result. getItemViewType turns each
 * element into an integer code, onCreateViewHolder inflates the layout for that code, and
 * onBindViewHolder fills the holder the same way. For lottery rows, bindConfigs adds one clickable
 * chip per ItemConfig, and each chip opens a screen chosen by the config's type. setItems swaps in
 * a new list and, once bind() has supplied the RecyclerView and empty view, toggles between them.
 * release() drops the list and views, so it should be the last call.
 */
package com.pelmebex.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.advertisement.AdOnlineSettings;
import com.pelmebex.advertisement.self.AdItem;
import com.pelmebex.common.fragment.AddAttentionFragment;
import com.pelmebex.common.fragment.NumberSelectionMainFragment;
import com.pelmebex.common.fragment.RecommendationFragment;
import com.pelmebex.common.fragment.ToolboxFragment;
import com.pelmebex.kaijiangqixingcai.filter.NumberSelectionMainN7xingFragment;
import com.pelmebex.common.lotteryopen.LotteryItem;
import com.pelmebex.common.lotteryopen.SectionItem;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.trendv2.TrendFeatureFragment;
import com.pelmebex.common.util.ResourceUtil;
import com.pelmebex.core.R;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.ItemConfig;
import com.pelmebex.core.view.FlowLayout;
import com.pelmebex.core.view.LotteryResultView2;
import com.pelmebex.kotlin.fragment.lottery.LotteryHistoryListFragment;
import com.pelmebex.kotlin.stats.Analytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

public class LotteryItemByCategoryRecyclerAdapter extends RecyclerView.Adapter {


	/**
	 * Optional; both lottery-row click paths check it for null, so rows stay inert until a
	 * listener is set.
	 */
	private OnItemClickListener itemClickListener;
	/**
	 * This and emptyView are set only by bind(); until both are set, updateEmptyState does
	 * nothing.
	 */
	private RecyclerView recyclerView;
	private View emptyView;

	private Context context;
	private LayoutInflater inflater;

	public interface OnItemClickListener {
		void onItemClick(LotteryItem data, int position);
	}

	/**
	 * Holds marker objects, SectionItem and LotteryItem elements side by side; the kind of each
	 * element alone decides its row layout.
	 */
	private ArrayList items = new ArrayList();

	public LotteryItemByCategoryRecyclerAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * A null list is ignored and the previous list stays shown. Otherwise the caller's list is
	 * kept by reference, and visibility is updated before notifyDataSetChanged triggers a rebind.
	 */
	public void setItems(ArrayList items) {
		if (items == null) {
			return;
		}
		try {
			this.items = items;
			updateEmptyState();
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	private void updateEmptyState() {
		if (recyclerView == null || emptyView == null) {
			return;
		}
		// For example, with 0 items the empty view is shown and the RecyclerView hidden; with 3
		// items it is the reverse.
		emptyView.setVisibility(getItemCount() > 0 ? View.GONE : View.VISIBLE);
		recyclerView.setVisibility(getItemCount() > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Needed for empty-state toggling to work, and it also attaches this adapter to the
	 * RecyclerView.
	 */
	public void bind(RecyclerView recyclerView, View emptyView) {
		this.recyclerView = recyclerView;
		this.emptyView = emptyView;
		this.recyclerView.setAdapter(this);
	}

	/**
	 * Matched by identity in getItemViewType, so these exact instances must be put in the list to
	 * get the add-attention and divider rows.
	 */
	public static final Object ADD_ATTENTION_MARKER = new Object();
	public static final Object DIVIDER_MARKER = new Object();

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = null;

		// Codes come from getItemViewType: 2 add-attention, 4 divider, 1 section header, 3 lottery
		// with extra result. Every other code, including 0, gets the plain lottery layout.
		if (viewType == 2) {
			v = inflater.inflate(R.layout.list_entry_add_attention_layout, parent, false);
		} else if (viewType == 4) {
			v = inflater.inflate(R.layout.list_entry_divider, parent, false);
		} else if (viewType == 1) {
			v = inflater.inflate(R.layout.list_entry_lottery_section, parent, false);
		} else if (viewType == 3) {
			v = inflater.inflate(R.layout.list_entry_lottery_f3d_item, parent, false);
		} else {
			v = inflater.inflate(R.layout.list_entry_lottery_item, parent, false);
		}
		return new LotteryViewHolder(v);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		final int vt = getItemViewType(position);
		LotteryViewHolder lotteryViewHolder = (LotteryViewHolder) viewHolder;

		if (vt == 2) {
			CommonUtils.setClickListenerById(lotteryViewHolder.rootView, R.id.add_attention, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Requires the context to be an Activity, because it is cast in order to
					// launch the add-attention screen for a result with request code 0.
					FragmentLauncher.launchForResult((Activity) context, 0, AddAttentionFragment.class, null);
				}
			});
		} else if (vt == 1) {
			// Type 1 is only returned for elements whose class is exactly SectionItem, so this
			// cast holds.
			final SectionItem item = (SectionItem) getItem(position);
			lotteryViewHolder.sectionNameView.setText(item.title);
			lotteryViewHolder.iconView.setImageResource(item.iconRes);
		} else if (vt == 3) {
			final LotteryItem item = (LotteryItem) getItem(position);
			lotteryViewHolder.lotteryNameView.setText(item.result.config.name);
			lotteryViewHolder.issueView.setText(item.result.issue + "");
			SimpleDateFormat format = new SimpleDateFormat("");
			lotteryViewHolder.timeView.setText(format.format(new Date(item.result.openTime)) + "");
			lotteryViewHolder.lotteryResultView.setLotteryResult(item.result);
			if (item.extraResult == null) {
				CommonUtils.setVisibilityOf(lotteryViewHolder.shijiContainer, View.INVISIBLE);
			} else {
				CommonUtils.setVisibilityOf(lotteryViewHolder.shijiContainer, View.VISIBLE);
				lotteryViewHolder.extraLotteryResultView.setLotteryResult(item.extraResult);
			}
			// The position is captured when the row is bound and passed to the listener along with
			// the item.
			lotteryViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onItemClick(item, position);
					}
				}
			});
			bindConfigs(lotteryViewHolder, item);
		} else {
			// Type 0 is also the fallback for elements that are neither markers, sections nor
			// LotteryItem; the instanceof guard leaves such rows unbound.
			if (getItem(position) instanceof LotteryItem) {
				final LotteryItem item = (LotteryItem) getItem(position);
				lotteryViewHolder.lotteryNameView.setText(item.result.config.name);
				lotteryViewHolder.issueView.setText(item.result.issue + "");
				SimpleDateFormat format = new SimpleDateFormat("");
				lotteryViewHolder.timeView.setText(format.format(new Date(item.result.openTime)) + "");
				lotteryViewHolder.lotteryResultView.setLotteryResult(item.result);
				lotteryViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (itemClickListener != null) {
							itemClickListener.onItemClick(item, position);
						}
					}
				});
				bindConfigs(lotteryViewHolder, item);
			}
		}

	}

	private void bindConfigs(LotteryViewHolder holder, final LotteryItem item) {
		// Holders are recycled, so chips from the previously bound item are cleared first;
		// otherwise chips would pile up across rebinds.
		holder.flowLayout.removeAllViews();

		final ArrayList<ItemConfig> configs = item.configs;
		for (int i = 0; i < configs.size(); i++) {
			final ItemConfig config = configs.get(i);
			// Inflated with no parent, so the chip's root layout attributes are not applied; the
			// FlowLayout supplies default params when the chip is added.
			TextView configView = (TextView) LayoutInflater.from(context).inflate(R.layout.home_item_config, null, false);
			if ("".equals(config.title)) {
				configView.setTextColor(ResourceUtil.getColor(R.color.text_red1));
			}
			configView.setText(config.title);
			configView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dispatches on config.type: 1 recommendation, 2 number selection, 3 draw
					// history (opened for a result), 4 toolbox, 5 trend chart, 6 ad lookup, 7
					// official website. Any other type does nothing.
					switch (config.type) {
						case 1:
							Bundle args2 = new Bundle();
							args2.putString("lotterykey", item.result.config.code);
							Analytics.INSTANCE.trackClick("", "主页号码推荐按钮-" + item.result.config.name);
							FragmentLauncher.launch(context, RecommendationFragment.class, args2);
							break;
						case 2:
							Analytics.INSTANCE.trackClick("", "主页选号按钮-" + item.result.config.name);
							// Only the code "n7xingcai" gets the dedicated selection fragment;
							// every other code gets the shared one, keyed by the same lottery
							// code.
							FragmentLauncher.launch(context, new FragmentSpec("n7xingcai".equals(item.result.config.code) ? NumberSelectionMainN7xingFragment.class : NumberSelectionMainFragment.class).putString("lottery_key", item.result.config.code));
							break;
						case 3:
							Analytics.INSTANCE.trackClick("", "主页历史开奖按钮-" + item.result.config.name);
							FragmentLauncher.launchForResult((Activity) context, 0,
									new FragmentSpec(LotteryHistoryListFragment.class)
											.setTitle(TrendUtil.getNameByCode(item.result.config.code))
											.putString("", item.result.config.code));
							break;
						case 4:
							Analytics.INSTANCE.trackClick("", "主页工具箱按钮-" + item.result.config.name);
							FragmentLauncher.launch(context, ToolboxFragment.class, null);
							break;
						case 5:
							Analytics.INSTANCE.trackClick("", "主页走势图按钮-" + item.result.config.name);
							FragmentLauncher.launch(context, new FragmentSpec(TrendFeatureFragment.class).putString("lottery_key", item.result.config.code));
							break;
						case 6:
							HashMap<String, ArrayList<AdItem>> hashMap = AdOnlineSettings.getInstance().getAdCache();
							if (hashMap != null) {
								// stop at the first ad whose title matches the config text
								entries:
								for (Map.Entry<String, ArrayList<AdItem>> entry : hashMap.entrySet()) {
									// Only cache entries whose non-empty key contains
									// "result_list" are searched, so ads from other placements are
									// never matched.
									if (!TextUtils.isEmpty(entry.getKey()) && entry.getKey().contains("result_list")) {
										for (AdItem adItem : entry.getValue()) {
											if (adItem.title.equals(config.title)) {
												CommonUtils.handleAdClick(context, adItem);
												break entries;
											}
										}
									}
								}
							}
							break;
						case 7:
							CommonUtils.openOfficialWebsite();
							break;
						default:
							break;
					}
				}
			});
			holder.flowLayout.addView(configView);
		}

	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public int getItemViewType(int position) {
		// Markers are tested first by identity. SectionItem is matched by exact class, so a
		// subclass of SectionItem falls through to the later checks.
		if (items.get(position) == ADD_ATTENTION_MARKER) {
			return 2;
		} else if (items.get(position) == DIVIDER_MARKER) {
			return 4;
		} else if (items.get(position).getClass() == SectionItem.class) {
			return 1;
		} else if (items.get(position) instanceof LotteryItem && ((LotteryItem) items.get(position)).extraResult != null) {
			return 3;
		} else {
			return 0;
		}
	}

	/**
	 * An inner class so it can use the adapter's context for dpToPx. It looks up every view used
	 * by any row type; views absent from the inflated layout stay null, and binding only touches
	 * those belonging to its type.
	 */
	public class LotteryViewHolder extends RecyclerView.ViewHolder {
		public View rootView;
		public TextView lotteryNameView;
		public TextView issueView;
		public TextView timeView;
		public LotteryResultView2 lotteryResultView;
		FlowLayout flowLayout;
		public TextView sectionNameView;
		public LotteryResultView2 extraLotteryResultView;
		public LinearLayout shijiContainer;
		public ImageView iconView;

		public LotteryViewHolder(View itemView) {
			super(itemView);
			this.rootView = itemView;
			lotteryNameView = (TextView) itemView.findViewById(R.id.lottery_name);
			issueView = (TextView) itemView.findViewById(R.id.issue);
			timeView = (TextView) itemView.findViewById(R.id.time);
			lotteryResultView = (LotteryResultView2) itemView.findViewById(R.id.lottery_view);
			flowLayout = (FlowLayout) itemView.findViewById(R.id.flow_layout);
			// Only lottery row layouts contain the flow layout, so section, divider and
			// add-attention rows skip the spacing setup.
			if (flowLayout != null) {
				flowLayout.setHorizontalSpacing(CommonUtils.dpToPx(context, 5.0F));
				flowLayout.setVerticalSpacing(CommonUtils.dpToPx(context, 5.0F));
			}
			sectionNameView = (TextView) itemView.findViewById(R.id.section_name);
			extraLotteryResultView = (LotteryResultView2) itemView.findViewById(R.id.extra_lottery_view);
			shijiContainer = (LinearLayout) itemView.findViewById(R.id.shiji_container);
			iconView = (ImageView) itemView.findViewById(R.id.icon);
		}
	}

	/**
	 * Clears the list, views and context; getItemCount and getItem read items directly, so the
	 * adapter must not be used after this.
	 */
	public void release() {
		items = null;
		recyclerView = null;
		emptyView = null;
		context = null;
	}
}
