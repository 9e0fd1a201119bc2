/*
 * Lists the current expert's own predictions for one lottery. onCreateView makes a single
 * MangoApi.getMyPredictions request for up to PAGE_COUNT rows. onSuccess turns each returned
 * object into one text row through a string resource, and shows the empty view when no rows
 * result. Errors go to CommonUtils.handleError.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.util.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The current expert's own predictions for the "lotterykey" lottery, newest first, from
 * MangoApi.getMyPredictions: one row per prediction, its issue and its numbers.
 */
public class MasterPredictionHistoryFragment extends FragmentBase implements ResultCallback {

    /**
     * Only one request is made, with 0 and this count; nothing here asks for more rows.
     */
    private static final int PAGE_COUNT = 20;

    private ArrayAdapter<String> adapter;
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_master_prediction_history, container, false);
        ListView listView = (ListView) view.findViewById(R.id.master_history_list);
        emptyView = (TextView) view.findViewById(R.id.master_history_empty);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        // A missing argument bundle sends a null lottery key.
        String lotteryKey = getArguments() == null ? null : getArguments().getString("lotterykey");
        MangoApi.getInstance().getMyPredictions(0, this, lotteryKey, 0, PAGE_COUNT);
        return view;
    }

    /** result is the reply's data: an array of {issue, prediction}. */
    @Override
    public void onSuccess(int requestCode, Object result, Object extra) {
        if (adapter == null) {
            return;
        }
        // The reply replaces the rows instead of adding to them.
        adapter.clear();
        // A result that is not a JSONArray leaves the list empty, which shows the empty view.
        if (result instanceof JSONArray) {
            JSONArray array = (JSONArray) result;
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    // A missing "issue" or "prediction" field becomes an empty string in the row;
                    // entries that are not objects are skipped.
                    adapter.add(getString(R.string.master_history_row, item.optString("issue"), item.optString("prediction")));
                }
            }
        }
        emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onError(int requestCode, Object error, Object extra) {
        // Once the fragment is detached, no error message is shown and false is returned.
        return getActivity() != null && CommonUtils.handleError(getActivity(), error);
    }
}
