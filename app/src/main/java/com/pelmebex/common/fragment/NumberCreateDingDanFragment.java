/*
 * Lists the balls passed in under "map" as check boxes in ascending key order, under the
 * "ball_number" text. On confirm it copies only the balls still checked into a new map and returns
 * it to the calling activity as the "result" extra with RESULT_OK, then finishes. ballMap and
 * checks share the same integer keys. onCreateView must fill both before onClick can read them.
 */
package com.pelmebex.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.common.fragment.more.SerializableMap;
import com.pelmebex.common.model.Ball;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Order of the picked numbers (开通订单): the balls handed over in "map" are listed, each can be
 * dropped, and 确定 returns the kept ones as "result" (request 100) to the selection page.
 */
public class NumberCreateDingDanFragment extends FragmentBase implements View.OnClickListener {
    /**
     * Starts as an empty map, so a missing "map" argument, or one whose map is null, gives no
     * boxes instead of a null map; a present map replaces it whole.
     */
    private HashMap<Integer, Ball> ballMap = new HashMap<>();
    /**
     * One check box per ball key, filled in onCreateView; onClick walks it to decide which balls
     * are kept.
     */
    private final HashMap<Integer, CheckBox> checks = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_number_create_dingdan, container, false);
        Bundle args = getArguments();
        String lotteryKey = args.getString("lottery_key");
        setTitle(view, TrendUtil.getNameByCode(lotteryKey) + "订单");
        bindBackButton(view);
        ((TextView) view.findViewById(R.id.tv_dingdan_numbers)).setText(args.getString("ball_number"));
        SerializableMap map = (SerializableMap) args.getSerializable("map");
        if (map != null && map.getMap() != null) {
            ballMap = map.getMap();
        }
        LinearLayout ballContainer = (LinearLayout) view.findViewById(R.id.ll_dingdan_balls);
        // HashMap iteration order is unspecified, so the keys are sorted to lay the boxes out in
        // ascending key order.
        ArrayList<Integer> keys = new ArrayList<>(ballMap.keySet());
        Collections.sort(keys);
        for (Integer key : keys) {
            Ball ball = ballMap.get(key);
            CheckBox check = new CheckBox(getActivity());
            // Type 2 is labelled 蓝球 (blue); any other type is labelled 红球 (red).
            check.setText((ball.type == 2 ? "蓝球 " : "红球 ") + ball.value);
            // Every ball starts kept; the user unchecks the ones to drop.
            check.setChecked(true);
            ballContainer.addView(check);
            checks.put(key, check);
        }
        view.findViewById(R.id.btn_dingdan_confirm).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_dingdan_confirm) {
            HashMap<Integer, Ball> result = new HashMap<>();
            // The result keeps the original keys. For example, keys 0, 1 and 2 with 1 unchecked
            // give a map holding 0 and 2.
            for (Integer key : checks.keySet()) {
                if (checks.get(key).isChecked()) {
                    result.put(key, ballMap.get(key));
                }
            }
            // With nothing kept, a toast asks to keep at least one number and the page stays open.
            if (result.isEmpty()) {
                CommonUtils.showToast("请至少保留一个号码", getActivity());
                return;
            }
            Intent data = new Intent();
            // HashMap is Serializable, so it goes in as a Serializable extra and the caller reads
            // it back under "result".
            data.putExtra("result", result);
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }
}
