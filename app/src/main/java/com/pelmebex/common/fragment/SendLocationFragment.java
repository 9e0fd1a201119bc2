/*
 * Lets the user pick a nearby place to attach. The starting coordinates come from the
 * "locationBean" argument, and pages of nearby places are requested from MangoApi with request
 * code 11 and this fragment as the callback. onSuccess builds the list: first a "不显示位置" (hide
 * location) row, then the selected and current locations, then the results. Tapping a row checks
 * it and returns it to the calling activity as the "location" extra with RESULT_OK. The page field
 * is shared by loadNextPage, onSuccess and onError, which together keep it matched to the last
 * requested page.
 */
package com.pelmebex.common.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmebex.common.adapter.recycler.ClickListenerAdapter;
import com.pelmebex.common.adapter.recycler.ItemViewHolder;
import com.pelmebex.common.model.LocationBean;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定位页
 * A simple {@link Fragment} subclass.
 */
public class SendLocationFragment extends Fragment implements ResultCallback {

    private XRecyclerView recyclerView;
    private View rootView;

    private LocationAdapter adapter;

    private List<LocationBean> locations;
    /**
     * One-based page counter. loadNextPage increments it before requesting, and onError rolls it
     * back when a later page fails.
     */
    private int page = 1;

    /**
     * Both values 0.0 mean there is no position, and loadLocations then only shows a toast.
     */
    private double latitude, longitude;//用户当前经纬度

    private LocationBean selectedLocation,currentLocation;
    TextView searchTip;

    public SendLocationFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.location_fragment, container,
                false);

        // getArguments() must be non-null. currentLocation only affects which row is checked and
        // which results are skipped, never the query.
        currentLocation = getArguments().getParcelable("curloc");
        selectedLocation = getArguments().getParcelable("locationBean");


        if (selectedLocation != null){
            latitude = selectedLocation.getPoint().getLatitude();
            longitude = selectedLocation.getPoint().getLongitude();
        }else{
            latitude = 0.0;
            longitude = 0.0;
        }


        initViews();
        initData();

        // The first page is requested only after initViews, because loadLocations touches
        // searchTip and recyclerView.
        loadLocations(1);

        return rootView;
    }

    private void initViews() {

        recyclerView = (XRecyclerView) rootView.findViewById(R.id.list);
        searchTip = (TextView) rootView.findViewById(R.id.search_tip);

        /**
         * 动态显示的列表集合
         */
        locations = new ArrayList<LocationBean>();
        adapter = new LocationAdapter(getActivity(), locations);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setPullRefreshEnabled(false);
        // Load-more calls go through adapter.loadNextPage, which advances page before requesting.
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setHomeStyle(true);

        recyclerView.setRefreshProgressStyle(-1);
        recyclerView.setLoadingMoreProgressStyle(-1);

        recyclerView.setAdapter(adapter);

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                adapter.loadNextPage();
            }
        });


    }

    private void loadLocations(int page) {

        // On the first page the search tip shows instead of the list until onSuccess swaps them
        // back.
        if(page==1){
            searchTip.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        // Both coordinates must be non-zero, so a point lying exactly on latitude or longitude 0
        // is treated as missing. The query is "longitude,latitude", for example "120.1,30.2", and
        // 11 is the request code that onSuccess and onError check.
        if (latitude != 0.0 && longitude != 0.0) {
            String loc = String.valueOf(selectedLocation.getPoint().getLongitude()) + "," + String.valueOf(selectedLocation.getPoint().getLatitude());
            MangoApi.getInstance().getNearbyPlaces(11, loc, page, "", this);
        } else {
            Toast.makeText(getActivity(), "定位失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {


        super.onDestroy();
    }

    private void initData() {
    }

    class LocationAdapter extends ClickListenerAdapter<LocationBean> {

        public LocationAdapter(Context context, List<LocationBean> datas) {
            super(context, datas);
        }

        @Override
        public int getLayoutId(int position) {
            return R.layout.senlocation_item_listview;
        }

        @Override
        public void convert(ItemViewHolder holder, final int position, final LocationBean item) {

        	// A row with an empty address shows only its name in item_desc. Otherwise the name and
        	// address are shown in the two-line layout.
        	if (TextUtils.isEmpty(item.getAddress())) {
        		
        		holder.setVisible(R.id.ll_content, false);
        		holder.setVisible(R.id.item_desc, true);
        		holder.setText2(R.id.item_desc, item.getName());
        	}
            else {
            	
            	holder.setVisible(R.id.ll_content, true);
        		holder.setVisible(R.id.item_desc, false);
        		holder.setText2(R.id.location_dec, item.getAddress());
            	holder.setText2(R.id.location_name, item.getName());
            }

            
            // The check indicator shows only on the checked row.
            if(item.isChecked()){
            	holder.setVisible(R.id.iv_check_none, true);
            }else{
            	holder.setHidden(R.id.iv_check_none, false);
            }

            holder.setOnClickListener3(holder.getRootView(), new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Clearing every row and then checking one keeps a single selection before the
                    // result is returned and the activity finishes.
                    clearSelection();
                    selectItem(position);
                    notifyDataSetChanged();

                    Intent intent = new Intent();
                    intent.putExtra("location", item);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            });

        }



        /**
         * Unchecks entries of the locations list this adapter displays. Index i runs up to
         * getItemCount().
         */
        public void clearSelection() {
            for (int i = 0; i < getItemCount(); i++) {
                if (locations.get(i) != null && locations.get(i) instanceof LocationBean) {
                    locations.get(i).setChecked(false);
                }
            }
        }

        public void selectItem(int paosition) {
            if (locations.get(paosition) != null && locations.get(paosition) instanceof LocationBean) {
                locations.get(paosition).setChecked(true);
            }
        }

        /**
         * Pre-increment, so with page at 1 this requests page 2. A failure is undone in onError.
         */
        public void loadNextPage() {
            loadLocations(++page);
        }

    }

    @Override
    public void onSuccess(int requestCode, Object data, Object url) throws JSONException {

        // Only responses to the nearby-places request (code 11) are handled.
        if (requestCode == 11) {
            List<LocationBean> lb = new ArrayList<LocationBean>();
            lb = LocationBean.parseList((JSONObject) data);


            // The first page replaces the whole list. The "不显示位置" row is checked only when there
            // is no current location or the current location is that row itself.
            if (page == 1) {
                recyclerView.setVisibility(View.VISIBLE);
                searchTip.setVisibility(View.GONE);

                searchTip.setText("正在搜索附近的位置...");
                locations.clear();

                if(currentLocation!=null && !currentLocation.getName().equals("不显示位置")){
                    locations.add(new LocationBean("不显示位置", "", false, null,""));
                }else
                    locations.add(new LocationBean("不显示位置", "", true, null,""));

                // An empty first page hides the list and shows the "未找到位置信息" tip. The
                // hide-location row is still added but stays out of view.
                if ((lb == null) || (lb.size() == 0)) {
                    recyclerView.setVisibility(View.GONE);
                    searchTip.setVisibility(View.VISIBLE);
                    searchTip.setText("未找到位置信息");
                } else if(selectedLocation != null){
                    locations.add(selectedLocation);
                    if(currentLocation!=null && !currentLocation.getName().equals("不显示位置")){
                        if(currentLocation != null){
                            if(!currentLocation.getName().equals(selectedLocation.getName())){
                                selectedLocation.setChecked(false);
                                currentLocation.setChecked(true);
                                locations.add(currentLocation);
                            }else{
                                selectedLocation.setChecked(true);
                            }
                        }
                    }
                }
            }

            // Results are appended, skipping any with the current location's name so it is not
            // listed twice. For example, with current "A" and results [A, B], only B is added.
            if (lb != null && lb.size() != 0) {
                recyclerView.loadMoreComplete();
                for (int i = 0; i < lb.size(); i++) {
                    LocationBean l = lb.get(i);
                    if(currentLocation==null || !l.getName().equals(currentLocation.getName())){
                        locations.add(l);
                    }
                }
            } else
                recyclerView.noMoreLoading();

            // One refresh covers all the list changes made above.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onError(int requestCode, Object data, Object url) {
        // A failed next page rolls the counter back and ends load-more so it can be retried. On
        // the first page the search tip stays visible.
        if (requestCode == 11 && page > 1) {
            page--;
            recyclerView.loadMoreComplete();
        }
        return false;
    }
}
