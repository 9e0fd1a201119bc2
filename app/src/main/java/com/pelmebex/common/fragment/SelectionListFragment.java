/*
 * Lists seven lottery types in a ListView for number picking. Each row shows the name from
 * TrendUtil.getConfig. A tap passes that name to onLotterySelected, which maps it to a lottery_key
 * and opens NumberSelectionMainFragment, or NumberSelectionMainN7xingFragment for 七星彩.
 */
package com.pelmebex.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.R;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.kaijiangqixingcai.filter.NumberSelectionMainN7xingFragment;
import com.pelmebex.lotteryinfo.LotteryBase;

import java.util.ArrayList;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

public class SelectionListFragment extends FragmentBase {
    /**
     * The order of this array is the order of the rows on screen.
     */
    public static final LotteryBase.LotteryType[] LOTTERY_TYPES = CommonUtils.arrayOf(new LotteryBase.LotteryType[]{LotteryBase.LotteryType.SHUANGSEQIU,
            LotteryBase.LotteryType.DALETOU, LotteryBase.LotteryType.FUCAI3D, LotteryBase.LotteryType.QILECAI, LotteryBase.LotteryType.PAILIE3, LotteryBase.LotteryType.PAILIE5, LotteryBase.LotteryType.QIXINGCAI});

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_page_trend, container,
                false);
        setTitle(view, "彩票选号");

        ArrayList<LotteryBase.LotteryType> types = new ArrayList<>();
        // Copies the array into a list for the adapter, keeping the same order.
        for (int i = 0; i < LOTTERY_TYPES.length; i++) {
            types.add(LOTTERY_TYPES[i]);
        }
        LotteryTypeAdapter adapter = new LotteryTypeAdapter(types);
        ListView list = (ListView) view.findViewById(R.id.list);
        list.setAdapter(adapter);
        // Logs a show event each time the view is created, so recreating the view logs again.
        EventLogger.logEventWithValues("GONGJU_SHOW", getActivity(), new String[]{"type", "选号大全"});
        return view;
    }

    @Override
    public String getDefaultPageName() {
        return "lottery_nums_selection";
    }

    /**
     * Dispatches by display name, which must be non-null. A name matching no branch opens nothing,
     * so config names must equal these literals exactly.
     */
    public void onLotterySelected(String name) {
        if (name.equals("双色球")) {
            FragmentLauncher.launch(getActivity(), new FragmentSpec(NumberSelectionMainFragment.class).put("lottery_key", "shuangseqiu"));
        } else if (name.equals("大乐透")) {
            FragmentLauncher.launch(getActivity(), new FragmentSpec(NumberSelectionMainFragment.class).put("lottery_key", "daletou"));
        } else if (name.equals("福彩3D")) {
            FragmentLauncher.launch(getActivity(), new FragmentSpec(NumberSelectionMainFragment.class).put("lottery_key", "fucai3d"));
        } else if (name.equals("七乐彩")) {
            FragmentLauncher.launch(getActivity(), new FragmentSpec(NumberSelectionMainFragment.class).put("lottery_key", "qilecai"));
        } else if (name.equals("排列三")) {
            FragmentLauncher.launch(getActivity(), new FragmentSpec(NumberSelectionMainFragment.class).put("lottery_key", "pailie3"));
        } else if (name.equals("排列五")) {
            FragmentLauncher.launch(getActivity(), new FragmentSpec(NumberSelectionMainFragment.class).put("lottery_key", "pailie5"));
        } else if (name.equals("七星彩")) {
            // Only 七星彩 uses a different fragment class, with its own key.
            FragmentLauncher.launch(getActivity(), new FragmentSpec(NumberSelectionMainN7xingFragment.class).put("lottery_key", "n7xingcai"));
        }
    }

    class LotteryTypeAdapter extends BaseAdapter {
        ArrayList<LotteryBase.LotteryType> types;

        LotteryTypeAdapter(ArrayList<LotteryBase.LotteryType> types) {
            this.types = types;
        }

        @Override
        public int getCount() {
            return types.size();
        }

        @Override
        public Object getItem(int position) {
            return types.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            // Reuses a recycled row when one is given and inflates a new one only when convertView
            // is null.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.news_item, parent, false);
            }
            // The config is looked up again on every bind, and its name is both displayed and used
            // to dispatch the click.
            final TrendUtil.LotteryConfig2 info = TrendUtil.getConfig(types.get(position));
            CommonUtils.setTextIfNotEmpty(convertView.findViewById(R.id.title), info.name);
            CommonUtils.setVisibilityOf(convertView.findViewById(R.id.subtitle), View.GONE);

            // A fresh listener is set on every bind, replacing the one on a recycled row, so each
            // tap matches the row's current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLotterySelected(info.name);
                }
            });
            return convertView;
        }
    }
}
