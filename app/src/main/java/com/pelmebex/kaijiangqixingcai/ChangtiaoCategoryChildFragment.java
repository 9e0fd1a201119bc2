/*
 * Shows a grid of picture category names fetched from MangoApi, and opens
 * ChangtiaoCategoryNameFragment for a tapped name. The count text and the grid start hidden.
 * onResume requests the names with request id 0 only while items is empty. onSuccess copies the
 * "data" array into items, shows the count and the grid, and wires a click handler that passes the
 * tapped entry as the category name. A failed request shows a toast and leaves both views hidden.
 */
package com.pelmebex.kaijiangqixingcai;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.doubleball.LazyLoadingFragment;

import java.util.ArrayList;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片分类列表的词条
 *
 */
public class ChangtiaoCategoryChildFragment extends LazyLoadingFragment implements ResultCallback {


    private View rootView;
    private TextView countText;
    private GridView gridView;
    /**
     * Raw list filled from the JSON array. The click handler casts each entry to String.
     */
    private ArrayList items = new ArrayList();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.changtiao_category, container, false);

        initViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadNamesIfEmpty();
    }

    private void initViews(View rootView) {
        countText = (TextView) rootView.findViewById(R.id.category_num);
        countText.setVisibility(View.GONE);
        gridView = (GridView) rootView.findViewById(R.id.name_grid);
        gridView.setVisibility(View.GONE);
    }


    public void loadNamesIfEmpty() {

        // Once items holds data, later resumes do not request the names again.
        if (items.size() == 0)
            MangoApi.getInstance().getPicNames(0, this);

    }


    @Override
    public void onSuccess(int requestId, Object result, Object extra) throws JSONException {
        // Only request id 0 is handled, which matches the id passed to getPicNames.
        if (requestId == 0) {
            JSONObject jsonObj = (JSONObject) result;
            JSONArray jsonArray = jsonObj.optJSONArray("data");
            // The list is cleared first, so a repeated response replaces the names rather than
            // duplicating them.
            items.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                items.add(jsonArray.get(i));
            }
            countText.setVisibility(View.VISIBLE);
            // The label shows the number of names received.
            countText.setText("共有" + items.size() + "种图纸");

            gridView.setVisibility(View.VISIBLE);
            ChangtiaoItemAdapter adapter = new ChangtiaoItemAdapter(getContext(), items, -1);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The name goes under categoryNameKey, the argument the target fragment reads
                    // in onCreateView.
                    FragmentSpec spec = new FragmentSpec(ChangtiaoCategoryNameFragment.class).putString(ChangtiaoCategoryNameFragment.categoryNameKey, (String) items.get(position));
                    FragmentLauncher.launch(getContext(), spec);
                }
            });

        }
    }

    @Override
    public boolean onError(int requestId, Object error, Object extra) {
        // The toast is the only feedback, and the count and grid stay hidden.
        CommonUtils.showToast("数据准备中，请稍后", getContext());
        return false;
    }
}
