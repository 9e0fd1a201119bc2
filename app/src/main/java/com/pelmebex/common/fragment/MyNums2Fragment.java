/*
 * Lists the saved lottery numbers for one lottery type in a RecyclerView, with issue section rows
 * between them. The user can switch lottery type from a sliding category strip, enter an edit mode
 * to check, copy or delete entries, and open a per-number action dialog. onCreateView builds the
 * views, attaches a TrendPresenter and asks it for lottery keys, and the presenter reports back
 * through the MyNumsView methods implemented here. The items list is shared with the adapter, and
 * reloadNumbers clears it before the presenter refills it through onNumbersLoaded. The checked
 * state lives on the Numbers and IssueSectionItem objects inside items, and allChecked mirrors it
 * for the select-all checkbox.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmebex.common.NumbersListAdapter;
import com.pelmebex.common.fragment.view.MyNumsView;
import com.pelmebex.common.link.LinkUtil;
import com.pelmebex.common.link.PreloadManager;
import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.model.SelectionNums;
import com.pelmebex.common.presenter.contract.TrendView;
import com.pelmebex.common.presenter.TrendPresenter;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.trend.TrendUtil.LotteryConfig2;
import com.pelmebex.common.trendv2.TrendFragment;
import com.pelmebex.common.trendv2.TrendFeature;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.common.util.NumberLibraryManager;
import com.pelmebex.common.widget.OnItemSelectListener;
import com.pelmebex.core.R;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.database.MyNumsDbManager;
import com.pelmebex.core.domain.Numbers;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.PrefsManager;
import com.pelmebex.mynums.IssueSectionItem;
import com.pelmebex.kaijiangqixingcai.filter.NumberSelectionMainN7xingFragment;
import com.pelmebex.kaijiangqixingcai.filter.QixingcaiFilterFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

/**
 * 我的号码
 */
public class MyNums2Fragment extends FragmentBase implements View.OnClickListener, MyNumsView {

	private RecyclerView listView;
	private TextView emptyView;
	private ImageView img_category;
	private HorizontalScrollView scrollView_lottery_type;
	private LinearLayout lottery_type_container;
	private RelativeLayout category_overlay;
	private TextView operation;
	private MyNumsDbManager mDbManager;
	/**
	 * Comes from the "lottery_key" argument; hasLotteryKey below is true when it is non-empty.
	 */
	private String lotteryKey;
	/**
	 * When true, bindData disables the header title so the category strip cannot be opened.
	 */
	private boolean hasLotteryKey;

	/**
	 * Config of the lottery now shown. While null, reloadNumbers does nothing. A category tap
	 * replaces it.
	 */
	private LotteryConfig2 trendInfo;
	private NumbersListAdapter adapter;
	/**
	 * Both are cleared on every refreshCategory and passed to presenter calls; this class never
	 * adds entries itself.
	 */
	private HashMap<String, String> filterMap = new HashMap<String, String>();
	private ArrayList<String> issueList = new ArrayList<String>();

	private boolean editMode = false;
	/**
	 * Entry whose trend was requested from the action dialog; openTrend reads it when the
	 * presenter answers.
	 */
	private Numbers lookNumbers;
	private LinearLayout bottomSelectionBar;
	private Button delete, copy;
	private TrendView presenter;
	/**
	 * Holds Numbers and IssueSectionItem objects mixed together, in display order.
	 */
	protected ArrayList items = new ArrayList();
	private ImageView checkBox;
	private Boolean allChecked = false;
	private LinearLayout page_header_title_layout;
	/**
	 * Kept so that every reloadNumbers call can hand the latest draw to the presenter again.
	 */
	private String[] latestResultNums;
	private View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		pageName = "号码库页面";
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.list_mynums2, container, false);
		 mDbManager = new MyNumsDbManager(getContext());
		 // getArguments() must not be null here, so the fragment has to be launched with an
		 // arguments bundle.
		 lotteryKey = getArguments().getString("lottery_key");
		 hasLotteryKey = !TextUtils.isEmpty(lotteryKey);
		initViews();
		
		// Views are bound before the presenter is attached, because its callbacks write to them.
		presenter = new TrendPresenter();
		presenter.attachView(this);
		
		presenter.loadLotteryKeys(lotteryKey);
		
		EventLogger.logEventWithValues("GONGJU_SHOW", getActivity(), new String[]{"type","号码库"});
		
		
		return rootView;

	}

	private void initViews() {
		page_header_title_layout =(LinearLayout) rootView.findViewById(R.id.page_header_title_layout);
		emptyView = (TextView) rootView.findViewById(R.id.mynums_list_empty);
		operation = (TextView) rootView.findViewById(R.id.operation);
		bottomSelectionBar = (LinearLayout) rootView.findViewById(R.id.bottom_selection);
		delete = (Button) rootView.findViewById(R.id.selection_delete);
		copy = (Button) rootView.findViewById(R.id.selection_copy);
		checkBox = (ImageView) rootView.findViewById(R.id.checkbox);
		category_overlay = (RelativeLayout) rootView.findViewById(R.id.category_overlay);
		scrollView_lottery_type=(HorizontalScrollView) rootView.findViewById(R.id.scrollView_lottery_type);
		lottery_type_container = (LinearLayout) rootView.findViewById(R.id.lottery_type_container);
		img_category = (ImageView) rootView.findViewById(R.id.img_category);
		
		listView = (RecyclerView) rootView.findViewById(R.id.mynums_list);
		listView.setLayoutManager(new LinearLayoutManager(getActivity()));
		
		// Each of these ids is routed to onClick below, which tells them apart by view id.
		CommonUtils.setClickListenerAll(rootView, this, new int[] { R.id.selection_delete, R.id.selection_selectAll,
				R.id.selection_copy, R.id.operation,R.id.page_header_title_layout,R.id.category_overlay});

	}

	

	/**
	 * Sets up the adapter, header state, title and category strip for the given lottery, then
	 * starts loading results for it.
	 */
	@Override
	public void bindData(String lotteryKey, LotteryConfig2 trendInfo, ArrayList<String> typeKeyList) {
		this.trendInfo = trendInfo;
		// The adapter shares the items list, so filling items and calling refresh is enough to
		// redraw. applyFilter, setLatestResultNums and onNumbersLoaded use the adapter without a null
		// check, so bindData must run before them.
		adapter = new NumbersListAdapter(getActivity(), items, lotteryKey, actionListener);
		adapter.setEditMode(editMode);
		listView.setAdapter(adapter);
		CommonUtils.setVisibilityOf(operation, trendInfo==null?View.GONE:View.VISIBLE);
		if(hasLotteryKey){
			page_header_title_layout.setEnabled(false);
			img_category.setVisibility(View.GONE);
		}else if (trendInfo == null) {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			operation.setVisibility(View.GONE);
			img_category.setVisibility(View.GONE);
			page_header_title_layout.setEnabled(false);
			
		} else {
			page_header_title_layout.setEnabled(true);
			img_category.setVisibility(View.VISIBLE);
		}

		setTitle(rootView, trendInfo == null ? "号码库" : "号码库-" + trendInfo.name);
		// Clears the filters and issues, then asks the presenter for the draw results of this
		// lottery.
		refreshCategory(lotteryKey);

		if (trendInfo != null) {
			// Remembers the shown lottery code in preferences under this key; a category tap
			// writes the same key.
			PrefsManager.getInstance().putString("_vct_last_mynums_lotterykey", trendInfo.code);
			
			if(typeKeyList!=null&&typeKeyList.size()>0){
				
				// A missing current code is added first, e.g. typeKeyList [a, b] with code c gives
				// chips c, a, b.
				if(!typeKeyList.contains(trendInfo.code)){//有可能号码库的彩种，不在出现该彩种的彩种里面
					TextView textView = createCategoryView(trendInfo.code);
					lottery_type_container.addView(textView);
				}
				for (String _lotteryKey : typeKeyList) {
					TextView textView = createCategoryView(_lotteryKey);
					lottery_type_container.addView(textView);
				}
			}else{
				TextView textView = createCategoryView(trendInfo.code);
				lottery_type_container.addView(textView);
			}

		}
		// Only the flag is reset; the checkbox image is left as it is.
		this.allChecked = false;
	}

	@Override
	public void applyFilter(HashMap<String, String> filters) {
		adapter.setIssueNums(filters);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onNumbersLoaded(ArrayList list) {
		// Appends rather than replaces; reloadNumbers clears items first, so each load ends up
		// replacing the list.
		this.items.addAll(list);
		
		if (items.size() == 0) {
			CommonUtils.setVisibilityOf(listView, View.GONE);
			CommonUtils.setVisibilityOf(emptyView, View.VISIBLE);
			CommonUtils.setVisibilityOf(operation, View.GONE);
			CommonUtils.setVisibilityOf(bottomSelectionBar, View.GONE);
		} else {
			CommonUtils.setVisibilityOf(emptyView, View.GONE);
			CommonUtils.setVisibilityOf(listView, View.VISIBLE);
			CommonUtils.setVisibilityOf(operation, View.VISIBLE);
			if (editMode) {
				CommonUtils.setVisibilityOf(bottomSelectionBar, View.VISIBLE);
			}else{
				CommonUtils.setVisibilityOf(bottomSelectionBar, View.GONE);
			}
		}
		
		// Copy and delete are enabled only if at least one unopened number is still checked after
		// the load.
		hideBottomBarIfEmpty();
		updateButtonStates();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void setLatestResultNums(String[] latestResultNums) {
		this.latestResultNums = latestResultNums;
		// The adapter also gets the draw for its own display.
		adapter.setDefaultNums(latestResultNums);
	}

	@Override
	public void onResultsLoaded(ArrayList<LotteryResult> resultList) {

		// Results can arrive before bindData has made the adapter. The saved numbers are listed
		// even when none of their issues has been drawn yet.
		if (adapter != null) {
			reloadNumbers();
		}
	}

	@Override
	public void confirmDelete(final ArrayList<Numbers> selected) {
		// The dialog shows how many entries were passed. Only the btn_delete button deletes, one
		// row at a time, then reloads.
		DialogHelper.showDeleteNumbersDialog(getContext(), selected.size(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.btn_delete) {
					for (Numbers numbers : selected) {
						mDbManager.deleteNumbers(numbers);
					}
					reloadNumbers();
				}
			}
		});
	}

	/**
	 * Handles row events from the adapter: long clicks on rows and taps on a row's operation
	 * button.
	 */
	OnItemSelectListener actionListener = new OnItemSelectListener() {
		@Override
		public void onItemSelected(boolean isLongClick, int viewId, Object targetObj, final View targetView, int position) {
			if (isLongClick) {
				// After a long click on a section or number, copy/delete enablement and the
				// select-all flag are recomputed from the checked flags in items, then the list is
				// redrawn.
				if ((targetObj instanceof IssueSectionItem) || (targetObj instanceof Numbers)) {
					// 修改选择按钮的选择状态
					updateButtonStates();
					syncSelectAllState();
					adapter.notifyDataSetChanged();
				}
			} else if (viewId == R.id.operation) {
				// The operation button is assumed to belong to a Numbers row.
				final Numbers numbers = (Numbers) targetObj;
				// The 守号 option is offered only for entries whose mIsLong is 0.
				boolean mIsShouhao = numbers.mIsLong==0;
				boolean mSupportOpenR7 = adapter.supportsOpenR7(numbers);
				boolean mSupportDNA = adapter.supportsDna(numbers.mLotteryKey);
				boolean mSupportShare = adapter.supportsShare(numbers);
				
				boolean mSupportEdit=true;
				// For n7xingcai with four or fewer comma-separated parts, e.g. "1,2,3,4", edit,
				// share, DNA, 守号 and R7 are all switched off.
				if(numbers.mLotteryKey.equals("n7xingcai")&&numbers.mNums.split(",").length<=4){//任选七 四码不支持编辑
					mSupportEdit=false;
					mSupportShare=false;
					mSupportDNA=false;
					mIsShouhao=false;
					mSupportOpenR7=false;
					
				}
				
				DialogHelper.showMyNumOperationDialogFull(getActivity(),mIsShouhao,mSupportOpenR7,mSupportDNA, mSupportShare, mSupportEdit, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int id = v.getId();
						if (id == R.id.btn_shouhao) {
							// Inserts a copy with mIsLong set to 1 as a separate row; the original
							// entry stays.
							Numbers longNums=new Numbers(numbers);
							longNums.mIsLong=1;
							if (mDbManager.hasNumbers(MyNumsDbManager.getTableName(), longNums)) {
								CommonUtils.showToast("该号码已守号", getActivity());
								return;
							} else {
								mDbManager.insertNumbers(MyNumsDbManager.getTableName(), longNums);
								CommonUtils.showToast("添加守号成功", getActivity());
								reloadNumbers();
							}
						} else if (id == R.id.btn_dna) {
							// Plus signs become commas and spaces are dropped, e.g. "1,2+3"
							// becomes "1,2,3". The DNA page is opened with the shown lottery's
							// code.
							String nums = numbers.mNums.trim().replace("+", ",").replaceAll(" ", "");
							LinkUtil.openDna(trendInfo.code, nums, getActivity());
							
						}else if (id == R.id.btn_copy) {
							String text = adapter.formatNumsText(numbers);
							CommonUtils.copyToClipboard(text,getActivity());
							CommonUtils.showToast("已成功复制号码到剪贴板",getActivity());
						}else if (id == R.id.btn_delete) {
							mDbManager.deleteNumbers(numbers);
							reloadNumbers();
						}else if (id == R.id.tv_compile_number) {
							// Opens the number picker for result with request code 1. The style is
							// max(1, mNumsType)+1, so type 0 or 1 gives 2, and type 3 gives 4.
							FragmentLauncher.launchForResult(getActivity(),
									1,//requestCode
									new FragmentSpec("n7xingcai".equals(numbers.mLotteryKey) ? NumberSelectionMainN7xingFragment.class : NumberSelectionMainFragment.class)
									.put("lottery_key", numbers.mLotteryKey)
									.put("mode", "item")
									.put(NumberSelectionMainFragment.NUMS_ARG, numbers.mNums)
									.put(NumberSelectionMainFragment.NUMS_TYPE_KEY_ARG, numbers.mNumsType)
									.put("style",Math.max(1, numbers.mNumsType)+1)
									.put("flag", "mynums")
									.put("numbers", numbers
									));
						}else if (id == R.id.tv_shrink) {
							
							// Issue format of the preloaded SelectionNums whose name matches the
							// lottery key; it stays empty when none matches.
							String issue_format="";
							ArrayList<SelectionNums> list =PreloadManager.getInstance().getSelectionNumsList();
							for (int i = 0; i < list.size(); i++) {
								if(list.get(i).getName().equals(numbers.mLotteryKey)){
									issue_format=list.get(i).getIssue();
									break;
								}
							}
							
							Bundle bundle=new Bundle();
							bundle.putString(NumberSelectionMainFragment.LOTTERY_KEY_ARG,numbers.mLotteryKey);
							bundle.putInt(NumberSelectionMainFragment.NUMS_TYPE_KEY_ARG,numbers.mNumsType);
							bundle.putString(NumberSelectionMainFragment.NUMS_ARG,numbers.mNums);
							bundle.putString("issue",numbers.mIssue);
							bundle.putString("issue_format",issue_format);
							FragmentLauncher.launch(getActivity(), QixingcaiFilterFragment.class,bundle);
						}else if (id == R.id.tv_look_trend) {
							// The trend is opened later in openTrend, after the presenter loads
							// the feature; lookNumbers carries the entry there.
							lookNumbers=numbers;
							presenter.loadTrendFeature(numbers.mLotteryKey);
						}
						
					}
				});
			} 
			
			
		}

	};

	/***
	 * 刷新分类
	 */
	private void refreshCategory(String statiticsName) {
		// Resets the filter and issue state for trendInfo and asks for its results; the latest
		// draw is requested only when the network is available.
		filterMap.clear();
		issueList.clear();
		presenter.purgeOpenedIssues(trendInfo);
		presenter.loadResults(trendInfo, issueList, statiticsName);
		
		if (CommonUtils.isNetworkAvailable(getActivity())) {
			presenter.showLatestResult(trendInfo);
		}
	}

	private TextView createCategoryView(String lotteryKey) {
		// Inflated with the container as parent but not attached; the caller adds it to the strip.
		TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_lottery_category_layout, lottery_type_container, false);
		textView.setText(TrendUtil.getNameByCode(lotteryKey));
		// Only the chip of the lottery now shown starts selected.
		if (trendInfo != null && trendInfo.code.equals(lotteryKey)) {
			textView.setSelected(true);
		}
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every tap closes the strip, moves the selection to this chip and unchecks all
				// entries, even when the lottery stays the same.
				hideCategoryOverlay();
				img_category.setImageResource(R.drawable.icon_arrow_down);
				if (lottery_type_container != null && lottery_type_container.getChildCount() > 0) {
					for (int i = 0; i < lottery_type_container.getChildCount(); i++) {
						View view = lottery_type_container.getChildAt(i);
						if (view != null) {
							view.setSelected(false);
						}
					}
				}
				textView.setSelected(true);
				setAllChecked(false);
				// The lottery is switched, saved and reloaded only when a different chip is
				// tapped.
				if (!trendInfo.code.equals(lotteryKey)) {
					// 记录最后一次切换
					PrefsManager.getInstance().putString("_vct_last_mynums_lotterykey", lotteryKey);
					trendInfo = TrendUtil.getConfig(TrendUtil.findTypeByCode(lotteryKey));
					refreshCategory(lotteryKey);
					if(adapter!=null){//adapter可能还没初始化好
						reloadNumbers();
					}
					setTitle(getView(), "号码库-" + TrendUtil.getNameByCode(lotteryKey));
				}
			}
		});
		return textView;
	}
		
		
	

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.operation) {
			// While the strip is open, the first tap only closes it and leaves edit mode as it is.
			if (category_overlay.getVisibility() == View.VISIBLE) {
				hideCategoryOverlay();
			} else {
				hideCategoryOverlay();
				// Toggling edit mode also unchecks every entry and resets the select-all checkbox.
				editMode = !editMode;
				adapter.setEditMode(editMode);
				operation.setText(editMode ? "完成" : "操作");
				bottomSelectionBar.setVisibility(editMode ? View.VISIBLE : View.GONE);
				checkBox.setSelected(false);
				setAllChecked(false);
			}
			
		}else if (id == R.id.selection_selectAll) {
			toggleSelectAll();
		}else if (id == R.id.selection_delete) {
			presenter.confirmDelete(items);
		} else if (id == R.id.page_header_title_layout) {
			if (category_overlay.getVisibility() == View.VISIBLE) {
				hideCategoryOverlay();
			}else{
				showCategoryOverlay();
			}
		}else if (id == R.id.category_overlay) {
			hideCategoryOverlay();
		}else if (id == R.id.selection_copy) {
			// The adapter builds the text from the checked entries; afterwards all entries are
			// unchecked.
			String text = adapter.buildCheckedSummary();
			CommonUtils.copyToClipboard(text, getContext());
			CommonUtils.showToast("已成功复制号码到剪贴板", getContext());
			setAllChecked(false);
			
		}
		

	}


	private void showCategoryOverlay() {
		// The overlay becomes visible at once. Because of fillAfter, the strip stays at the end
		// position of the slide-in.
		category_overlay.setVisibility(View.VISIBLE);
		img_category.setImageResource(R.drawable.icon_arrow_up);
		TranslateAnimation animation=(TranslateAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.mynums_category_enter_anim);
		animation.setFillAfter(true);
		scrollView_lottery_type.startAnimation(animation);
	}

	private void hideCategoryOverlay() {
		// The overlay stays visible until the exit slide ends, then it is hidden and the arrow
		// points down again.
		TranslateAnimation animation=(TranslateAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.mynums_category_exit_anim);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				category_overlay.setVisibility(View.GONE);
				img_category.setImageResource(R.drawable.icon_arrow_down);
			}
		});
		scrollView_lottery_type.startAnimation(animation);
	}

	
	@Override
	public boolean onBackPressed() {
		// In edit mode with entries, back works like the operation button and is consumed. With no
		// entries it falls through to the default handling.
		if(editMode){
			if (adapter != null && items.size()>0) {
				onClick(operation);
				return true;
			}
		}else{
			// Outside edit mode, back closes an open strip first.
			if (category_overlay != null && category_overlay.getVisibility()==View.VISIBLE) {
				onClick(category_overlay);
				return true;
			}
		}
		
		return super.onBackPressed();
		
	}

	@Override
	public void openTrend(TrendFeature trendGroup) {
		hideProgress();
		Bundle bundle = new Bundle();
		// Relies on lookNumbers set by the look-trend action before loadTrendFeature was called.
		bundle.putString("lottery_key", lookNumbers.mLotteryKey);
		bundle.putString("trend_group", trendGroup.group);
		bundle.putString("title", trendGroup.title);
		// The type passed is max(1, mNumsType)+1 as a string, the same rule as the edit action's
		// style.
		bundle.putSerializable("data", NumberLibraryManager.getInstance().buildNumberList(lookNumbers.mLotteryKey, String.valueOf(Math.max(1, lookNumbers.mNumsType)+1), lookNumbers.mNums));
		FragmentLauncher.launch(getContext(), TrendFragment.class, bundle);
	}

	@Override
	public void handleError(int errorCode, Object target, Object flag) {
		// Runs the base error handling, then stops the progress shown by showLoading.
		super.onError(errorCode, target, flag);
		hideProgress();
		CommonUtils.showToast("获取走势图数据失败，请检查网络", getContext());
	}

	@Override
	public void showLoading() {
		showProgress();
	}

	// 更新复制、删除按钮的状态
	private void updateButtonStates() {
		// Only Numbers rows count, and opened ones (mIsOPen == 1) are ignored even when checked.
		boolean enabled = false;
		for (Object o : items) {
			if (!(o instanceof Numbers))
				continue;

			Numbers n = (Numbers) o;
			if (n.mIsOPen != 1 && n.isChecked == true) {
				enabled = true;
				break;
			}
		}
		copy.setEnabled(enabled);
		copy.setSelected(enabled);
		delete.setSelected(enabled);
		delete.setEnabled(enabled);
		delete.setEnabled(enabled);
	}

	public void toggleSelectAll() {
		// Flips the flag, then applies it just as setAllChecked does.
		allChecked = !allChecked;
		checkBox.setSelected(allChecked);
		applyCheckedState(allChecked);
		updateButtonStates();
		adapter.notifyDataSetChanged();
	}

	public void setAllChecked(boolean isChecked) {
		// Applies the flag to every entry, updates the buttons and redraws; also used to clear all
		// checks.
		allChecked = isChecked;
		checkBox.setSelected(allChecked);
		applyCheckedState(allChecked);
		updateButtonStates();
		adapter.notifyDataSetChanged();
	}

	public void applyCheckedState(boolean isChecked) {
		// Opened numbers keep their flag, while section rows are always set.
		allChecked = isChecked;
		for (Object o : items) {
			if (o instanceof Numbers) {
				Numbers numbers = (Numbers) o;
				if (numbers.mIsOPen == 1) {
					continue;
				} else {
					numbers.isChecked = isChecked;
				}
			} else if (o instanceof IssueSectionItem) {
				IssueSectionItem item = (IssueSectionItem) o;
				item.checked = isChecked;
			}
		}
	}

	

	public void hideBottomBarIfEmpty() {
		// 各期是否有含有号码，没有则隐藏底部栏
		if (items == null)
			return;

		// Only hides; onNumbersLoaded is the one that shows the bar again.
		if (items.size() <= 0) {
			bottomSelectionBar.setVisibility(View.GONE);
			operation.setVisibility(View.GONE);
		}
	}

	// 重新加载号码
	public void reloadNumbers() {
		// Does nothing until a lottery config exists.
		if (trendInfo == null) {
			return;
		}
		// Cleared first, because onNumbersLoaded appends to this list.
		items.clear();
		presenter.loadNumbers(trendInfo, adapter, issueList, latestResultNums,filterMap);
	}

	// 同步全选标志位
	public void syncSelectAllState() {
		// Stays true only when every unopened number and every section row is checked. An empty
		// list, or one holding only opened numbers, gives true.
		boolean allSelected = true;
		for (Iterator iterator = items.iterator(); iterator.hasNext();) {
			Object o = iterator.next();
			if (o instanceof Numbers) {
				Numbers numbers = (Numbers) o;
				if (numbers.mIsOPen == 1) {
					continue;
				}

				if (numbers.isChecked == false) {
					allSelected = false;
					break;
				}
			} else if (o instanceof IssueSectionItem) {
				IssueSectionItem item = (IssueSectionItem) o;
				if (item.checked == false) {
					allSelected = false;
					break;
				}
			}
		}

		// Sets the checkbox image only; entry flags are left untouched.
		allChecked = allSelected;
		checkBox.setSelected(allChecked);
	}

	@Override
	public String getDefaultPageName() {
		return "number_library";
	}

}
