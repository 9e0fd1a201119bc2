/*
 * Shows the outcome of a filter run and lets the user act on it. onCreateView reads the lottery
 * key, issue and conditions from the arguments, takes the latest result from the static
 * QixingcaiFilterFragment.lastResult and lists its rows through ResultAdapter. Each row is a map
 * whose key is a comma-separated number string and whose value is a list of "name=value" tags.
 * From the bottom buttons or a row's menu, numbers can be saved to the number library through
 * MyNumsDbManager, copied to the clipboard or deleted. The conditions that produced them can be
 * saved as a named group through LotteryFilterDbManager.
 */
package com.pelmebex.kaijiangqixingcai.filter;

import android.content.Context;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmebex.common.link.LinkUtil;
import com.pelmebex.common.lotteryopen.lotteryconfig.LotteryConfig;
import com.pelmebex.common.lotteryopen.lotteryconfig.RedBlueConfig;
import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.BaseListAdapter;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.common.util.LotteryUtil;
import com.pelmebex.common.util.ViewHolder;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.database.MyNumsDbManager;
import com.pelmebex.core.domain.Numbers;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.ApiPathMap;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.view.CommonDialog;
import com.pelmebex.core.view.FlowLayout;
import com.pelmebex.core.view.LotteryResultView2;
import com.pelmebex.kaijiangqixingcai.R;
import com.pelmebex.login.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mango.common.navigation.FragmentSpec;

public class FilterResultFragment extends FragmentBase implements OnClickListener{
	
	private LayoutInflater inflater;
	private View rootView;
	private FragmentActivity activity;
	private ResultAdapter adapter;
	private ListView listView;
	private String lotteryKey;
	private Button keyboardSaveButton,shareButton,returnButton;
	/**
	 * Issue to save numbers under. When it is empty, the save actions ask for one, and the typed
	 * value is kept here, so later saves on this page reuse it without asking.
	 */
	private String issue;
	private String selectPosition;
	private MyNumsDbManager numsDbManager;
	/**
	 * Rows of the last result, handed to the adapter. A null value leaves the splash view showing
	 * and the bottom bar hidden.
	 */
	private ArrayList<HashMap<String,ArrayList<String>>> resultList;
	private Button saveButton;
	private LotteryFilterDbManager filterDbManager;
	/**
	 * Conditions passed in under "filter_condition". A null or empty list disables the condition
	 * save button.
	 */
	private ArrayList<FilterConditionEntry> conditionEntries;
	private FilterResultEntity resultEntity;
	private TextView beforeText,afterText,probabilityText;
	private String issueFormat;
	private RelativeLayout splashLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		pageName="缩水结果页面";
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The window neither resizes nor pans when the soft keyboard opens for the issue input
		// dialog.
		if(VERSION.SDK_INT >= VERSION_CODES.GINGERBREAD){
			FragmentActivity activity = getActivity();
			Window window = activity.getWindow();
	        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);  
		}
		
		Bundle bundle = getArguments();
		
		// A missing key is stored as the empty string rather than null.
		this.lotteryKey = bundle.getString("lottery_key")==null?"":bundle.getString("lottery_key");
		this.conditionEntries = bundle.getParcelableArrayList("filter_condition");
		this.issue = bundle.getString("issue");
		this.issueFormat = bundle.getString("issue_format");
		this.selectPosition = bundle.getString("select_position");
		
		activity = getActivity();
		
		numsDbManager =  new MyNumsDbManager(getContext());
		filterDbManager = new LotteryFilterDbManager(getActivity());
		this.inflater = LayoutInflater.from(activity);
		this.rootView = this.inflater.inflate(R.layout.filterresult_layout_n7xingcai, null,false);
		// bindViews must follow the argument reads, since it disables the save button based on
		// conditionEntries.
		bindViews(rootView);
		
		// loadLastResult must run before initAdapter, which hands resultList to the adapter.
		// initAdapter creates the adapter before refreshEmptyState calls notifyDataSetChanged on
		// it.
		loadLastResult();
		
		initAdapter();
		
		return rootView;
	}

	private void loadLastResult() {
		// Reads a static field, so this page shows whatever result QixingcaiFilterFragment stored
		// last. With none, resultList stays null.
		resultEntity = QixingcaiFilterFragment.lastResult;
		if(resultEntity!=null){
			this.resultList = resultEntity.getFilterCondition();
		}
	}

	private void initAdapter() {
		
		if(resultEntity!=null){
			// The two counts are turned into text by concatenation, and the rate is shown as
			// returned.
			beforeText.setText(resultEntity.getBeforeShrink()+"");
			afterText.setText(resultEntity.getAfterShrink()+"");
			probabilityText.setText(resultEntity.getShrinkRate());
		}
		
		adapter = new ResultAdapter(activity, resultList, R.layout.item_filter_result_layout);
		listView.setAdapter(adapter);
		
		refreshEmptyState();

	}

	private void bindViews(View rootView2) {
		
		listView = (ListView) rootView.findViewById(R.id.listview_filterresult);
		keyboardSaveButton = (Button) rootView.findViewById(R.id.btn_keyboard_save);
		shareButton = (Button) rootView.findViewById(R.id.btn_share);
		saveButton = (Button) rootView.findViewById(R.id.btn_save);
		returnButton = (Button) rootView.findViewById(R.id.btn_return);
		splashLayout = (RelativeLayout) rootView.findViewById(R.id.rl_splash);
		
		beforeText = (TextView) rootView.findViewById(R.id.tv_before);
		afterText = (TextView) rootView.findViewById(R.id.tv_after);
		probabilityText = (TextView) rootView.findViewById(R.id.tv_probability);
				
		keyboardSaveButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		if(conditionEntries==null||conditionEntries.size()==0){
			saveButton.setEnabled(false);
		}
		returnButton.setOnClickListener(this);
		
	}
	
	

	@Override
	public void onClick(View v) {
		if(v == keyboardSaveButton){
			if (listView.getAdapter() == null|| !(listView
					.getAdapter( ) instanceof ResultAdapter)){
				return;
			}
			
			final ResultAdapter adapter = (ResultAdapter) listView.getAdapter();
			
			// A result with more than 100 rows is refused as a whole, and nothing is saved.
			if(adapter.getCount()>100){
				CommonUtils.showToast("一键保存不可超过100注", getActivity());
				return;
			}
			
			if(TextUtils.isEmpty(this.issue)){
				
				// Shown only when no issue came in the arguments. The issue_format text serves as
				// both the example and the input hint.
				final CommonDialog dialog = CommonDialog.create(getActivity(), "", "您可以手动输入期号之后，将号码保存到号码库。"
						+TrendUtil.getNameByCode(lotteryKey)+""+issueFormat+"", "",false);
					dialog.showInputView();
					dialog.setInputType(0);
					dialog.setInputHint(issueFormat);
					// DigitsKeyListener(false, true) limits input to digits and a decimal point,
					// with no sign.
					dialog.getInputView().setKeyListener(new DigitsKeyListener(false, true));
				dialog.setNegativeButton("", 0,new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				dialog.setPositiveButton("", 0,new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The typed value overwrites the issue field, so it carries over to later
						// saves on this page.
						issue = dialog.getInputText();
						if (TextUtils.isEmpty(issue)) {
							CommonUtils.showToast("期号不能为空", getContext());
							return;
						}
						saveNumbers(adapter);
						CommonUtils.showToast("已成功保存选号,可到'号码库'查看", getContext());
						dialog.dismiss();
					}
				});
				
			}else{
				saveNumbers(adapter);
				CommonUtils.showToast("已成功保存选号,可到'号码库'查看", getContext());
			}
			
			
		}else if(v == shareButton){
			// The copy text is built off the main thread. Hiding the progress and the toast go
			// back to the UI thread through runOnUiThread.
			showProgress();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					if (listView.getAdapter() == null|| !(listView
							.getAdapter( ) instanceof ResultAdapter)) {
						return;
					}
					
					ResultAdapter adapter = (ResultAdapter) listView.getAdapter();
					
					String lotteryTitle = TrendUtil.getConfig(TrendUtil.findTypeByCode(lotteryKey)).name;
					
					// The text is the lottery name followed by each row's first key and a newline.
					// For one row "01,02,03" it ends with "01,02,03\n".
					String result = lotteryTitle+"";
					
					for(int i = 0; i < adapter.getCount(); i++){
						
						HashMap<String,ArrayList<String>> map = (HashMap<String, ArrayList<String>>) adapter.getItem(i);
						
						for(String key:map.keySet()){
							result += key+"\n";
							break;
						}
					}
					
					CommonUtils.copyToClipboard(result,activity);
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							hideProgress();
							CommonUtils.showToast("已成功复制号码到剪切板", activity);
						}
					});
				}
			}).start();
		}else if(v==saveButton){
			if(conditionEntries!=null&&conditionEntries.size()>0){
				// Captured once at click time, so every condition in this save shares the same
				// create time.
				final long time = System.currentTimeMillis();
				DialogHelper.showFilterConditionSaveDialog(getContext(), new OnClickListener() {
					public void onClick(View v) {
						if(v.getId()==R.id.btn_ok){
							// The dialog passes the typed name in the ok button's tag. It must be
							// non-empty and at most 16 characters.
							String title = v.getTag().toString();
							if(TextUtils.isEmpty(title)){
								CommonUtils.showToast("缩水方案名称不能为空", getContext());
								return;
							}else if(title.length()>16){
								CommonUtils.showToast("缩水方案名称不能超过16位", getContext());
								return;
							}
							// Each condition is inserted as its own record, tied to the others
							// only by the shared title and time.
							for (int i = 0; i < conditionEntries.size(); i++) {
								FilterConditionEntry tempEntry = conditionEntries.get(i);
								tempEntry.setSaveTitle(title);
								tempEntry.setCreateTime(time);
								filterDbManager.insert(tempEntry);
							}
							
							CommonUtils.showToast("保存缩水条件成功", getContext());
							// Disabled after a successful save so the same conditions are not
							// stored twice from this page.
							saveButton.setEnabled(false);
						}
					}
				});
				
			}
			
		}
		else if(v==returnButton){
			activity.finish();
		}
	}
	
	/**
	 * Stores one Numbers record per adapter row, built from the row's first key and the current
	 * issue.
	 */
	private void saveNumbers(ResultAdapter adapter){
		for(int i = 0; i < adapter.getCount(); i++){
			
			HashMap<String,ArrayList<String>> map = (HashMap<String, ArrayList<String>>) adapter.getItem(i);
			
			for(String key:map.keySet()){
				
				TrendUtil.LotteryConfig2 lotteryConfig = TrendUtil.getConfig(TrendUtil.findTypeByCode(lotteryKey));
				// Single-zone lotteries get a blue pick count of 0 on the returned config.
				if(TrendUtil.isSingleZone(lotteryKey)){
					lotteryConfig.bluePickCount = 0;
				}
				String[] split = key.split(",");
				String redBallString = "";
				String blueBallString = "";
				//按红球个数拆分，其余号码以“+”接在后面
				for (int j = 0; j < split.length; j++) {
					// The first redPickCount values form the red part and the rest form the blue
					// part. With redPickCount 6, "01,02,03,04,05,06,07" becomes
					// "01,02,03,04,05,06+07". With no values left over, no "+" is added.
					if(j<lotteryConfig.redPickCount){
						redBallString += split[j]+",";
					}else{
						blueBallString += split[j]+",";
					}
				}
				
				// Trailing commas are cut off. An empty red part makes substring(0, -1) throw, so
				// redPickCount must be at least 1.
				String merge = redBallString.substring(0,redBallString.length()-1)+(blueBallString.length()>0?"+"+blueBallString.substring(0,blueBallString.length()-1):"");
				Numbers numbers2 = new Numbers(lotteryKey,issue, 0, merge);
				
				numsDbManager.insertNumbers(MyNumsDbManager.getTableName(), numbers2);
				// The break keeps only the first key of each map.
				break;
			}
		
		}
	}
	
	/**
	 * BaseListAdapter calls bindViewHolder with each row's map. The row layout supplies the
	 * numbers view, the tag group and the more button.
	 */
	class ResultAdapter extends BaseListAdapter<HashMap<String,ArrayList<String>>>{

		public ResultAdapter(Context context,List<HashMap<String,ArrayList<String>>> data, int layoutID) {
			super(context, data, layoutID);
		}

		@Override
		public void bindViewHolder(ViewHolder viewHolder,final HashMap<String,ArrayList<String>> item) {
			String result = "";
			// result ends as the last key the loop visits. That key's tag list decides whether the
			// tag group shows.
			for(String key:item.keySet()){
				result = key;
			}
			
			ArrayList<String> tags = item.get(result);
			
			
			if(tags!=null&&tags.size()>0){
				bindTags(viewHolder,tags);
				viewHolder.setVisibility(R.id.ll_type_group, View.VISIBLE);
			}else{
				viewHolder.setVisibility(R.id.ll_type_group, View.GONE);
			}
			
			bindNumbers(viewHolder,result);
			
			bindActions(viewHolder,item);
			
		}

		private void bindActions(ViewHolder viewHolder,final HashMap<String,ArrayList<String>> map) {
			
			viewHolder.setOnClickListener(R.id.iv_more,new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The boolean passed to the dialog is true for digit-code or position
					// lotteries.
					DialogHelper.showFilterResultOperationDialog(getContext(), TrendUtil.isInDigitCodes(lotteryKey)||TrendUtil.isPositionLottery(lotteryKey), new OnClickListener() {
						public void onClick(View v) {
							int id = v.getId();
							if(id==R.id.btn_dna){
								// Opening the DNA link needs a logged-in user. Otherwise the login
								// screen opens instead.
								if(User.isLoggedIn()){
									for(String key:map.keySet()){
										LinkUtil.openDna(lotteryKey, key, getContext());
										break;
									}
									
								}else{
									LoginActivity.start(getContext(), (FragmentSpec) null);
								}
								
							}else if(id==R.id.btn_save){
								// Same issue handling as the bottom save button, but only this
								// row's numbers are saved.
								if(TextUtils.isEmpty(issue)){
									
									final CommonDialog dialog = CommonDialog.create(getActivity(), "", "您可以手动输入期号之后，将号码保存到号码库。"
											+TrendUtil.getNameByCode(lotteryKey)+""+issueFormat+"", "",false);
										dialog.showInputView();
										dialog.setInputType(0);
										dialog.setInputHint(issueFormat);
										dialog.setCanceledOnTouchOutside(true);
										dialog.getInputView().setKeyListener(new DigitsKeyListener(false, true));
									dialog.setNegativeButton("", 0,new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
									
									dialog.setPositiveButton("", 0,new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											issue = dialog.getInputText();
											if (TextUtils.isEmpty(issue)) {
												CommonUtils.showToast("期号不能为空", getContext());
												return;
											}
											saveNumbers(map);
											CommonUtils.showToast("已成功保存选号,可到'号码库'查看", getContext());
											dialog.dismiss();
										}
									});
									
								}else{
									saveNumbers(map);
									CommonUtils.showToast("已成功保存选号,可到'号码库'查看", getContext());
								}
								
							}else if(id==R.id.btn_copy){
								
								String lotteryTitle = TrendUtil.getConfig(TrendUtil.findTypeByCode(lotteryKey)).name;
								
								String result = lotteryTitle+"";
								
								for(String key:map.keySet()){
									result += key+"\n";
									break;
								}
								CommonUtils.copyToClipboard(result,getContext());
								CommonUtils.showToast("已成功复制号码到剪切板", getContext());
							}else if(id==R.id.btn_delete){
								// Removes the row from the adapter's items. refreshEmptyState then
								// redraws the list and rechecks resultList.
								items.remove(map);
								refreshEmptyState();
							}
						}
					});
				}
			});
			
		}

		private void bindTags(ViewHolder viewHolder,ArrayList<String> tags) {
			FlowLayout layout = (FlowLayout) viewHolder.getView(R.id.flow_layout);
			layout.removeAllViews();
			for(int i = 0; i < tags.size(); i++){
				String label = tags.get(i);
				addTagCell(layout,label);
			}
		}

		private void addTagCell(FlowLayout layout,String label) {
			
			// Spacing is set on the layout again each time a cell is added.
			layout.setHorizontalSpacing(LotteryUtil.dpToPxInt(context, 10));
			layout.setVerticalSpacing(LotteryUtil.dpToPxInt(context, 10));
			LinearLayout view = (LinearLayout) inflater.inflate(R.layout.cellview, null, false);
			TextView firstTextView = (TextView) view.findViewById(R.id.first);
			TextView secondTextView = (TextView) view.findViewById(R.id.second);
			// A label "a=b" fills the first text with "a" and the second with "b". A label without
			// "=" still adds a cell, with both texts left as inflated.
			if(label.contains("=")){
				String[] split = label.split("=");
				firstTextView.setText(split[0]);
				secondTextView.setText(split[1]);
			}
			layout.addView(view);
		}

		private void bindNumbers(ViewHolder viewHolder,String result2) {
			LotteryResultView2 view = (LotteryResultView2) viewHolder.getView(R.id.numbers);
			LotteryConfig lotteryConfig = ApiPathMap.lotteryConfigs.get(lotteryKey);
			// For single-zone lotteries the config's blueCount is set to 0 before parsing, so the
			// parser gets a config with no blue numbers.
			if(TrendUtil.isSingleZone(lotteryKey)){
				RedBlueConfig lotteryConfig2 = (RedBlueConfig) lotteryConfig;
				lotteryConfig2.blueCount = 0;
			}
			LotteryResult lotteryResult = lotteryConfig.createResult();
			lotteryConfig.parseResultString(result2, lotteryResult);
			view.setLotteryResult(lotteryResult);
		}
		
	}
	
	//刷新页面上一些相关的引导和按钮的隐藏与显示状态
	private void refreshEmptyState(){
		// The splash shows whenever there are no rows.
		if(resultList==null||resultList.size()==0){
			splashLayout.setVisibility(View.VISIBLE);
		}else{
			splashLayout.setVisibility(View.GONE);
		}
		
		// The bottom bar is only ever hidden here. Once gone, it stays gone even if rows come
		// back.
		if(resultList==null||resultList.size()==0){
			rootView.findViewById(R.id.bottom_layout).setVisibility(View.GONE);
		}
		
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Does the same conversion as the adapter overload, for the single row chosen from its menu.
	 */
	private void saveNumbers(HashMap<String,ArrayList<String>> map){
		
			for(String key:map.keySet()){
				
				TrendUtil.LotteryConfig2 lotteryConfig = TrendUtil.getConfig(TrendUtil.findTypeByCode(lotteryKey));
				if(TrendUtil.isSingleZone(lotteryKey)){
					lotteryConfig.bluePickCount = 0;
				}
				String[] split = key.split(",");
				String redBallString = "";
				String blueBallString = "";
				//按红球个数拆分，其余号码以“+”接在后面
				for (int j = 0; j < split.length; j++) {
					if(j<lotteryConfig.redPickCount){
						redBallString += split[j]+",";
					}else{
						blueBallString += split[j]+",";
					}
				}
				
				String merge = redBallString.substring(0,redBallString.length()-1)+(blueBallString.length()>0?"+"+blueBallString.substring(0,blueBallString.length()-1):"");
				Numbers numbers2 = new Numbers(lotteryKey,issue, 0, merge);
				
				numsDbManager.insertNumbers(MyNumsDbManager.getTableName(), numbers2);
				break;				
		}
	}
	
}
