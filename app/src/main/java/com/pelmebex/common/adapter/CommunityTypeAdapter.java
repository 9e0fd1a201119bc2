/*
 * Shows lottery types as a clickable list. Tapping a row records an analytics event and opens the
 * prediction picker fragment for that type's key. It also passes whether the host activity was
 * started for a result, forwards any pending result to the picker, and finishes the host activity.
 */
package com.pelmebex.common.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelmebex.common.adapter.recycler.ClickListenerAdapter;
import com.pelmebex.common.adapter.recycler.ItemViewHolder;
import com.pelmebex.common.fragment.LiveLotteryTypePredictionFragment;
import com.pelmebex.core.R;
import com.pelmebex.core.analytics.AnalyticsTracker;
import com.pelmebex.core.domain.LotteryType;

import java.util.ArrayList;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

public class CommunityTypeAdapter extends ClickListenerAdapter<LotteryType> {

    /**
     * Kept for three uses: checking whether this screen was started for a result, launching the
     * picker, and finishing this screen after the tap.
     */
    private Activity activity;

    public CommunityTypeAdapter(Activity activity, ArrayList<LotteryType> list) {
        super(activity, list);
        this.activity = activity;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_community_type;
    }

    @Override
    // 给所有控件赋值
    public void convert(ItemViewHolder holder, int type, final LotteryType item) {
        holder.setText2(R.id.tv_community_type_name, item.name)
                .setOnClickListener2(R.id.rl_community_type, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance().trackEvent("publish_prediction", "process_graph", "select_lottery");
                Bundle args = new Bundle();
                args.putString("ik_flag_for_prediction", item.key);
                // Opened for a result (the publish page's prediction button): the picker hands the
                // picked prediction on to that page instead of opening a new one.
                args.putBoolean("start_key", activity.getCallingActivity() != null);
                Intent picker = FragmentLauncher.createIntent(activity, new FragmentSpec(LiveLotteryTypePredictionFragment.class, args));
                // FLAG_ACTIVITY_FORWARD_RESULT makes the picker report to this activity's caller,
                // and finish() then removes this screen. A result therefore returns straight to
                // the page that asked for it, not to this list.
                activity.startActivity(picker.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
                activity.finish();
            }
        });
    }
}
