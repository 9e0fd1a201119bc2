/*
 * Hosts ExpertsPredictionDetailsFragment in R.id.fragment_container. On first creation it copies
 * four string extras from the intent into the fragment's arguments and adds the fragment. Later it
 * forwards every activity result to whichever fragment is in that container. An extra missing from
 * the intent reaches the fragment as a null string.
 */
package com.pelmebex.experimentalprediction;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelmebex.core.R;
import com.pelmebex.core.base.ActivityBase;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.rank.ExpertsPredictionDetailsFragment;

/**
 * 大神详情: hosts the expert prediction detail page for the extras master_id, lottery_key, reason
 * and predict_id that PredictionNavigator.startMasterdetail puts in. Results of the pay page it
 * opens go back to that page.
 */
public class MasterdetailActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_masterdetail);
        // After recreation the FragmentManager restores the fragment with its saved arguments.
        // Adding the fragment again here would stack a second copy in the container.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("master_id", getIntent().getStringExtra("master_id"));
            args.putString("lottery_key", getIntent().getStringExtra("lottery_key"));
            args.putString("reason", getIntent().getStringExtra("reason"));
            args.putString("predict_id", getIntent().getStringExtra("predict_id"));
            ExpertsPredictionDetailsFragment fragment = new ExpertsPredictionDetailsFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Results reach the fragment only when it is a FragmentBase; otherwise only super handles
        // them.
        if (fragment instanceof FragmentBase) {
            ((FragmentBase) fragment).dispatchActivityResult(requestCode, resultCode, data);
        }
    }
}
