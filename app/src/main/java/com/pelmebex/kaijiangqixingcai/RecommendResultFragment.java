/*
 * Shows a stored-numbers list for one lottery, above a panel of prize-tier counts read from the
 * last saved prediction result. The fragment acts as the MyNumsView side of TrendPresenter.
 * onCreateView reads "lottery_key", builds the views, attaches the presenter and asks it to load
 * lottery keys. The bindData callback creates the adapter over resultList and starts reloadTrend;
 * onNumbersLoaded, setLatestResultNums and onResultsLoaded fill and refresh it later.
 * refreshResults clears the list and asks the presenter for numbers again, but only once trendInfo
 * is set; it runs on resume and after deletes and saves. Each item's operation menu runs actions
 * on that item; the trend action goes through loadTrendFeature and comes back in openTrend.
 */
package com.pelmebex.kaijiangqixingcai;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmebex.common.NumbersListAdapter;
import com.pelmebex.kaijiangqixingcai.filter.QixingcaiFilterFragment;
import com.pelmebex.common.fragment.NumberSelectionMainFragment;
import com.pelmebex.kaijiangqixingcai.filter.NumberSelectionMainN7xingFragment;
import com.pelmebex.common.fragment.view.MyNumsView;
import com.pelmebex.common.link.LinkUtil;
import com.pelmebex.common.link.PreloadManager;
import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.model.SelectionNums;
import com.pelmebex.common.presenter.TrendPresenter;
import com.pelmebex.common.presenter.contract.TrendView;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.trendv2.TrendFragment;
import com.pelmebex.common.trendv2.TrendFeature;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.common.util.NumberLibraryManager;
import com.pelmebex.common.widget.OnItemSelectListener;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.database.MyNumsDbManager;
import com.pelmebex.core.domain.Numbers;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.PrefsManager;
import com.pelmebex.mynums.IssueSectionItem;

import java.util.ArrayList;
import java.util.HashMap;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendResultFragment extends FragmentBase implements View.OnClickListener, MyNumsView {

    private View rootView;
    private RecyclerView recyclerView;
    private TextView emptyView;
    /**
     * The backing list handed to each adapter built in bindData. refreshResults clears it, and
     * onNumbersLoaded appends to it.
     */
    protected ArrayList resultList = new ArrayList();
    private NumbersListAdapter adapter;
    private String lotteryKey; // 当前彩种key
    /**
     * Set by setLatestResultNums and passed to every later loadNumbers call.
     */
    private String[] selectedFilters;
    private MyNumsDbManager dbManager; // 数据库操作工具
    /**
     * Applied to every new adapter in bindData.
     */
    private boolean editMode = false;
    /**
     * Set only by the trend action in the item menu. openTrend reads it, so openTrend depends on
     * that action having run first.
     */
    private Numbers selectedNumbers; // 当前选择的号码
    private boolean hasLotteryKey;
    /**
     * Null until bindData runs. refreshResults does nothing while it is null.
     */
    private TrendUtil.LotteryConfig2 trendInfo;
    private TrendView trendPresenter;
    /**
     * extraMap and selectedKeys are cleared in reloadTrend and then passed to the presenter's load
     * calls.
     */
    private HashMap<String, String> extraMap = new HashMap<>();
    private ArrayList<String> selectedKeys = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already in place when the base class's
        // onCreate runs.
        pageName = "号码库页面";
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.recommend_result, container, false);

        // 初始化数据库工具
        dbManager = new MyNumsDbManager(getContext());

        // 获取传入的彩种
        Bundle args = getArguments();
        // Precondition: the fragment must be launched with an arguments bundle. A missing
        // "lottery_key" leaves lotteryKey null, and the prefs key below then ends in "null".
        lotteryKey = args.getString("lottery_key");
        hasLotteryKey = !TextUtils.isEmpty(lotteryKey);


        // 初始化view
        initViews();

        trendPresenter = new TrendPresenter();
        trendPresenter.attachView(this);
        trendPresenter.loadLotteryKeys(lotteryKey);


        EventLogger.logEventWithValues("GONGJU_SHOW", getActivity(), new String[]{"type", "号码库"});

        return rootView;
    }


    private void initViews() {
        setTitle(rootView, "预测战绩");
        emptyView = (TextView) rootView.findViewById(R.id.mynums_list_empty);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mynums_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        CommonUtils.setClickListenerAll(rootView, this,
                new int[]{R.id.selection_delete, R.id.selection_selectAll, R.id.selection_copy, R.id.operation,
                        R.id.page_header_title_layout, R.id.category_overlay});
        // Saved results are stored per lottery: the fixed prefix with lotteryKey appended.
        final String k = "key_last_predict_result" + lotteryKey;
        PrefsManager prefsManager = PrefsManager.getInstance();
        PrefsManager.getInstance();
        String lastPredictJson = prefsManager.getString(k);
        // The win panel is hidden first and made visible only after all six counts are set.
        // Malformed JSON, a missing "qxc_counts" array, or one with fewer than six entries throws
        // before the visibility line. The exception is caught, so the panel stays hidden.
        rootView.findViewById(R.id.win_view).setVisibility(View.GONE);
        if(lastPredictJson != null) {
            try {
                JSONObject jsonObject = new JSONObject(lastPredictJson);
                // Entries 0 to 5 map to tiers one to six. For example, [0, 2, 5, 9, 14, 30] shows
                // "一等奖 0注" through "六等奖 30注".
                JSONArray jsonArray = jsonObject.getJSONArray("qxc_counts");
                ((TextView) rootView.findViewById(R.id.level_1)).setText("一等奖 " + jsonArray.get(0).toString() + "注");
                ((TextView) rootView.findViewById(R.id.level_2)).setText("二等奖 " + jsonArray.get(1).toString() + "注");
                ((TextView) rootView.findViewById(R.id.level_3)).setText("三等奖 " + jsonArray.get(2).toString() + "注");
                ((TextView) rootView.findViewById(R.id.level_4)).setText("四等奖 " + jsonArray.get(3).toString() + "注");
                ((TextView) rootView.findViewById(R.id.level_5)).setText("五等奖 " + jsonArray.get(4).toString() + "注");
                ((TextView) rootView.findViewById(R.id.level_6)).setText("六等奖 " + jsonArray.get(5).toString() + "注");

                rootView.findViewById(R.id.win_view).setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a fresh adapter over the shared resultList on each call, using the presenter's type
     * and this fragment's item listener. A null config switches to the empty view, but reloadTrend
     * still runs with that null config.
     */
    @Override
    public void bindData(String type, TrendUtil.LotteryConfig2 config, ArrayList<String> selectedKeys) {
        this.trendInfo = config;
        adapter = new NumbersListAdapter(getActivity(), resultList, type, itemClickListener);
        adapter.setEditMode(editMode);
        recyclerView.setAdapter(adapter);
        if (config == null) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        reloadTrend(type);
    }

    @Override
    public void applyFilter(HashMap<String, String> selectMap) {
        adapter.setIssueNums(selectMap);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onNumbersLoaded(ArrayList mModels) {
        // Appends without clearing. Only refreshResults clears the list, so a load that does not
        // go through it adds to the existing rows. An empty result shows the empty view in place
        // of the list.
        this.resultList.addAll(mModels);
        if (resultList.size() == 0) {
            CommonUtils.setVisibilityOf(recyclerView, View.GONE);
            CommonUtils.setVisibilityOf(emptyView, View.VISIBLE);
        } else {
            CommonUtils.setVisibilityOf(emptyView, View.GONE);
            CommonUtils.setVisibilityOf(recyclerView, View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setLatestResultNums(String[] selectKeys) {
        selectedFilters = selectKeys;
        adapter.setDefaultNums(selectKeys);
    }

    @Override
    public void onResultsLoaded(ArrayList<LotteryResult> lotteryResults) {
        // Results can arrive before bindData has built the adapter. They can also be empty. In
        // either case nothing is reloaded.
        if (adapter != null && lotteryResults.size() > 0) {
            refreshResults();
        }
    }

    @Override
    public void confirmDelete(final ArrayList<Numbers> delNums) {
        // Only the dialog's delete button removes the numbers. Each one is deleted from the
        // database, and then the list is reloaded once.
        DialogHelper.showDeleteNumbersDialog(getContext(), delNums.size(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_delete) {
                    for (Numbers delNum : delNums) {
                        dbManager.deleteNumbers(delNum);
                    }
                    refreshResults();
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so edits made on screens opened from the item menu show up
        // after returning here.
        refreshResults();
    }


    @Override
    public String getDefaultPageName() {
        return "number_library";
    }

    /**
     * Resets the shared filter state, purges opened issues and requests results for the given
     * style. The latest result is requested only while the network is available.
     */
    private void reloadTrend(String style) {
        extraMap.clear();
        selectedKeys.clear();
        trendPresenter.purgeOpenedIssues(trendInfo);
        trendPresenter.loadResults(trendInfo, selectedKeys, style);
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            trendPresenter.showLatestResult(trendInfo);
        }
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    public void openTrend(TrendFeature trend) {
        hideProgress();
        Bundle param = new Bundle();
        param.putString("lottery_key", selectedNumbers.mLotteryKey);
        param.putString("trend_group", trend.group);
        param.putString("title", trend.title);
        param.putSerializable("data", NumberLibraryManager.getInstance().buildNumberList(selectedNumbers.mLotteryKey
                ,String.valueOf(Math.max(1, selectedNumbers.mNumsType) + 1), selectedNumbers.mNums));
        FragmentLauncher.launch(getContext(),TrendFragment.class,param);
    }

    @Override
    public void handleError(int method, Object param, Object exception) {
        // Passes the error to the base handler, then hides the progress shown by showLoading and
        // tells the user the chart data failed to load.
        super.onError(method, param, exception);
        hideProgress();
        CommonUtils.showToast("获取走势图数据失败，请检查网络", getContext());
    }

    @Override
    public void showLoading() {
        showProgress();
    }


    /**
     * Clears the rows first, because onNumbersLoaded appends to the list.
     */
    public void refreshResults() {
        if (trendInfo != null) {
            resultList.clear();
            trendPresenter.loadNumbers(trendInfo, adapter, selectedKeys, selectedFilters, extraMap);
        }
    }


    /**
     * Given to each adapter in bindData. A long press on a section header or a number only redraws
     * the list. A tap on an item's operation control opens the action dialog for that item.
     */
    OnItemSelectListener itemClickListener = new OnItemSelectListener() {
        @Override
        public void onItemSelected(boolean longClick, int eventCode, Object value, View view, int pos) {

            // 长按事件
            if (longClick) {
                if (value instanceof IssueSectionItem || value instanceof Numbers) {
                    adapter.notifyDataSetChanged();
                }
            }
            // 点击事件
            else {
                // 点击号码的三点弹操作框
                if (eventCode == R.id.operation) {
                    // Operation events are expected to carry a Numbers value. The cast would fail
                    // for any other type.
                    final Numbers item = (Numbers) value;
                    // The first flag is true only when the item is not already kept (mIsLong is
                    // 0). The adapter decides the plain-bet, supported-lottery and trend flags.
                    DialogHelper.showMyNumOperationDialog(getActivity(), item.mIsLong == 0,
                            adapter.isPlainSingleBet(item),
                            adapter.isSupportedLottery(item.mLotteryKey),
                            adapter.isTrendSupported(item), new View.OnClickListener() {
                        @Override
                        public void onClick(View btn) {
                            int btnId = btn.getId();
                            if (btnId == R.id.btn_shouhao) {
                                // Keeping a number stores a copy with mIsLong set to 1. The
                                // duplicate check runs first, so the same number is never inserted
                                // twice, and the list reloads only after a real insert.
                                Numbers long_n = new Numbers(item);
                                long_n.mIsLong = 1;

                                if (dbManager.hasNumbers(MyNumsDbManager.getTableName(), long_n)) {
                                    CommonUtils.showToast("该号码已守号", getActivity());
                                } else {
                                    dbManager.insertNumbers(
                                            MyNumsDbManager.getTableName(),
                                            long_n);
                                    CommonUtils.showToast("添加守号成功", getActivity());
                                    refreshResults();
                                }
                            } else if (btnId == R.id.btn_dna) {
                                // 跳转到dna页面
                                String numsString = item.mNums.trim().replace("+", ",").replaceAll(" ", "");
                                // The numbers string is trimmed, "+" becomes "," and spaces are
                                // removed. For example, "1 2 3+4" becomes "123,4". The code passed
                                // is trendInfo.code, not the item's own lottery key.
                                LinkUtil.openDna(trendInfo.code, numsString, getActivity());
                            } else if (btnId == R.id.btn_copy) {
                                // 复制到剪贴板
                                CommonUtils.copyToClipboard(adapter.formatNumsText(item), getActivity());
                                // The copied text is the adapter's display format of the item, not
                                // the raw mNums string.
                                CommonUtils.showToast("已成功复制号码到剪贴板", getActivity());
                            } else if (btnId == R.id.btn_delete) {
                                // 删除
                                dbManager.deleteNumbers(item);
                                // A menu delete removes the item at once, with no confirmation,
                                // unlike confirmDelete.
                                refreshResults();
                            } else if (btnId == R.id.tv_compile_number) {
                                // 修改
                                FragmentLauncher.launchForResult(
                                        getActivity(),
                                        1,
                                        new FragmentSpec("n7xingcai".equals(item.mLotteryKey) ? NumberSelectionMainN7xingFragment.class : NumberSelectionMainFragment.class)
                                                .putString("lottery_key", item.mLotteryKey)
                                                .putString("mode", "item")
                                                .putString(NumberSelectionMainFragment.NUMS_ARG, item.mNums)
                                                .putInt(NumberSelectionMainFragment.NUMS_TYPE_KEY_ARG, item.mNumsType)
                                                .putInt("style",Math.max(1, item.mNumsType) + 1)
                                                .putString("flag","mynums")
                                                .putSerializable("numbers",item));
                            } else if (btnId == R.id.tv_shrink) {
                                // Finds the issue format by matching each preload entry's name
                                // against the item's lottery key, and stops at the first match.
                                // With no match, issue_format stays "".
                                ArrayList<SelectionNums> selectionNums = PreloadManager.getInstance().getSelectionNumsList();
                                String issue = "";
                                for (int i = 0; i < selectionNums.size(); ++i) {
                                    if (selectionNums.get(i).getName().equals(item.mLotteryKey)) {
                                        issue = selectionNums.get(i).getIssue();
                                        break;
                                    }
                                }
                                Bundle bundle = new Bundle();
                                bundle.putString(NumberSelectionMainFragment.LOTTERY_KEY_ARG, item.mLotteryKey);
                                bundle.putInt(NumberSelectionMainFragment.NUMS_TYPE_KEY_ARG, item.mNumsType);
                                bundle.putString(NumberSelectionMainFragment.NUMS_ARG, item.mNums);
                                bundle.putString("issue", item.mIssue);
                                bundle.putString("issue_format", issue);
                                // Opens the shrink filter with the item's lottery key, type,
                                // numbers and issue.
                                FragmentLauncher.launch(getActivity(), QixingcaiFilterFragment.class, bundle);
                            } else if (btnId == R.id.tv_look_trend) {
                                // Remembers the item for openTrend, which runs after the presenter
                                // returns the trend feature.
                                selectedNumbers = item;
                                trendPresenter.loadTrendFeature(item.mLotteryKey);
                            }
                        }
                    });

                }
            }
        }
    };
}
