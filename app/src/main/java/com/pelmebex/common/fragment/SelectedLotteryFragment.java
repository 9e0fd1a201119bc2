/*
 * Shows the lotteries a user can pick before taking a photo to share. Picking one opens the
 * camera, and when the camera result returns, the photo path and the chosen lottery go to
 * CompileBitmapFragment and the host activity finishes. loadAwards builds the list from
 * ApiPathMap.sendAwards, putting seven featured names first in a fixed order through sortAwards.
 * selectedAward is kept in the instance state so the choice survives the round trip to the camera,
 * and dispatchActivityResult depends on a row click having set it first.
 */
package com.pelmebex.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.common.adapter.MixedItemAdapter;
import com.pelmebex.common.adapter.recycler.ClickListenerAdapter;
import com.pelmebex.common.model.SendAwardBean;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.CameraHelper;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.ApiPathMap;
import com.pelmebex.core.util.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

/**
 *
 * 晒奖彩种选择
 *
 */
public class SelectedLotteryFragment extends FragmentBase{

    private List<SendAwardBean> awards = new ArrayList<SendAwardBean>();
    private XRecyclerView recyclerView;
    private MixedItemAdapter<SendAwardBean> adapter;
    private SendAwardBean selectedAward;

    //默认为0,表示正常彩种列表
    //为1时从列表中剔除 TrendUtil 主彩种名单里的彩种
    private int removeSpecialMode = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_collection_list, container, false);
        if (savedInstanceState != null) {
            selectedAward = (SendAwardBean) savedInstanceState.getSerializable("selected_award");
        }
        loadAwards();
        initList(view);
        return view;
    }

    private void loadAwards() {
        // getArguments() must be non-null. Mode 1 is applied only inside sortAwards, so it trims
        // the featured entries and not the regional ones.
        removeSpecialMode = getArguments().getInt("is_remove_special_lottery", 0);
        awards.clear();
        // Reads the shared static list without copying it. Only awards is cleared and rebuilt, so
        // each call starts from an empty result.
        ArrayList<SendAwardBean> awardBeans = ApiPathMap.sendAwards;

        if (awardBeans != null && awardBeans.size() > 0) {
        	
            ArrayList<SendAwardBean> tmp = new ArrayList<SendAwardBean>();
            
            for (int i = 0; i < awardBeans.size(); i ++) {
            	
                SendAwardBean sab = awardBeans.get(i);

                // Marks an entry already placed in the featured list, so it skips the region check
                // below and is not added twice.
                boolean isfind = false;
                if (sab.name != null) {
	                // Entries with any of these names are dropped entirely and appear in neither
	                // list.
	                if (sab.name.equals("福彩3D机号") ||
	                    sab.name.equals("任选9场") ||
	                    sab.name.equals("4场进球彩") ||
	                    sab.name.equals("新3D") ||
	                    sab.name.equals("6场半全场") ||
	                    sab.name.equals("新3D试机号") ||
	                    sab.name.equals("14场负彩")) {
	                    continue;
	                }
	
	                if (sab.name.equals("双色球") ||
	                    sab.name.equals("大乐透") ||
	                    sab.name.equals("福彩3D") ||
	                    sab.name.equals("七乐彩") ||
	                    sab.name.equals("排列3") ||
	                    sab.name.equals("排列5") ||
	                    sab.name.equals("七星彩")) {
	                	tmp.add(sab);
	                	isfind = true;
	                }                	
                }

                if (!isfind) {
                	 // Non-featured entries, including ones with a null name, are kept only when
                	 // their region is one of these two values.
                	 if (sab.region != null && (sab.region.equals("全国") || sab.region.equals("地方")))
                     {
                         awards.add(sab);
                     } 
                }                
                               
            }

            //热门彩种在前相应的顺序为: 双色球,大乐透,福彩3D,七乐彩,排列三,排列五, 七星彩
            ArrayList<SendAwardBean> top = sortAwards(tmp);
            // Featured entries come first, then the rest in source order. For example, source
            // [X(region 全国), 大乐透, 双色球] gives tmp [双色球, 大乐透] and the final list [双色球, 大乐透, X].
            top.addAll(awards);
            awards.clear();
            awards.addAll(top);

            // Clearing top is harmless because awards already holds its own references to the same
            // beans.
            top.clear();
        }
    }

    /**
     * Bubble sort by the rank in orderIndexMap, done in place. Every name must be a key of the
     * map, or get() returns null and unboxing throws; loadAwards only passes names that match.
     * Example: [七星彩(6), 双色球(0)] is swapped to [双色球, 七星彩].
     */
    private ArrayList<SendAwardBean> sortAwards( ArrayList<SendAwardBean> awards) {

        Map<String, Integer> orderIndexMap = new HashMap<String, Integer>();
        orderIndexMap.put("双色球", 0);
        orderIndexMap.put("大乐透", 1);
        orderIndexMap.put("福彩3D", 2);
        orderIndexMap.put("七乐彩", 3);
        orderIndexMap.put("排列3", 4);
        orderIndexMap.put("排列5", 5);
        orderIndexMap.put("七星彩", 6);
        for( int i = 0; i < awards.size(); ++i )
            for( int j = 0; j < awards.size() - i - 1; ++j )
                if( orderIndexMap.get(awards.get(j).name) > orderIndexMap.get(awards.get(j + 1).name) )
                {
                    SendAwardBean t = awards.get(j+1);
                    awards.set(j+1,awards.get(j));
                    awards.set(j,t);
                }
        // Removal happens after sorting and mutates the same list, which is then returned.
        if(removeSpecialMode == 1){
            awards = removeUnsupported(awards);
        }
        return awards;
    }

    private void initList(View view) {

        setupTitle("晒奖彩种选择");

        adapter = new MixedItemAdapter<SendAwardBean>(getActivity(), awards, new ClickListenerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes awards directly. Storing the bean lets
                // dispatchActivityResult and openCompile use it after the camera returns.
                selectedAward = awards.get(position);
                CameraHelper.openCamera(getActivity(), false);
            }
        });

        recyclerView = (XRecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The list is fixed, so pull-to-refresh and load-more are both turned off.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingMoreProgressStyle(-1);
        recyclerView.setHomeStyle(true);
        recyclerView.setAdapter(adapter);
    }

    private void setupTitle(String title){
        ((FragmentLauncher) getActivity()).setTitleVisible();
        ((FragmentLauncher) getActivity()).setTitleText(title);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a fragment recreated while the camera app is in front still knows which lottery
        // was chosen.
        outState.putSerializable("selected_award", selectedAward);
    }

    @Override
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        super.dispatchActivityResult(requestCode, resultCode, data);

        // Reacts only to request code 2001. It continues only when a file exists at
        // CameraHelper.photoPath and the storage permission check passes.
        if (requestCode == 2001) {
            if (new File(CameraHelper.photoPath).exists()) {
                if(CommonUtils.checkStoragePermission(getActivity())){
                    openCompile(CameraHelper.photoPath);
                }
            }
        }
    }

    private void openCompile(String photoPath){
        // selectedAward must be non-null here, either set by a row click or restored from the
        // saved state. Its code is mapped through filterLiveMsgType into lottery_key.
        String l = CommonUtils.filterLiveMsgType(selectedAward.code);
        FragmentLauncher.launch(getActivity(), new FragmentSpec(CompileBitmapFragment.class).put("bitmap", photoPath).put("data", selectedAward).put("lottery_key", l).put("iscompile", false));
        // The host activity finishes so that back navigation does not return to the picker.
        getActivity().finish();
    }

    /**
     * 根据黑名单列表剔除不需要的彩种
     */
    public ArrayList<SendAwardBean> removeUnsupported(ArrayList<SendAwardBean> lotteryNameList) {
        // Removing through the iterator avoids a ConcurrentModificationException. The passed list
        // itself is changed and returned.
        Iterator<SendAwardBean> it = lotteryNameList.iterator();
        while (it.hasNext()) {
            SendAwardBean bean = it.next();
            if(TrendUtil.contains(bean.name, TrendUtil.getMainLotteryNames())){
                it.remove();
            }
        }
        return lotteryNameList;
    }

}
