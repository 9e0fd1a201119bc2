/*
 * Fills a prediction card from one LivePrediction: the lottery type name, issue, bet count with
 * its stake, reward and open time, then passes the same object on to the detail view. Both
 * constructors run setupView, which sets the card background and inflates the children into this
 * layout, so the field lookups are ready before setLivePrediction is called. Each call sets the
 * visibility of every group again, so a reused card does not keep groups that the previous
 * prediction showed.
 */
package com.pelmebex.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmebex.common.live.LivePrediction;
import com.pelmebex.core.R;
import com.pelmebex.core.domain.LotteryConfig2;
import com.pelmebex.core.domain.LotteryType;
import com.pelmebex.core.util.TimeUtil;

public class LivePredictionLayout extends RelativeLayout {

    private TextView roaText, playingMethodText, issueText, countText, awardText, dateText;
    private LivePredictionExView predictionExView;
    /**
     * Set on every setLivePrediction call, including to null when no type matches, and read
     * nowhere else in this class.
     */
    private LotteryType lotteryType;
    private LinearLayout countGroup, timeGroup;

    public LivePredictionLayout(Context context) {
        super(context);
        setupView(context);
    }

    public LivePredictionLayout(Context context, AttributeSet attr) {
        super(context, attr);
        setupView(context);
    }

    private void setupView(Context context) {
        setBackgroundResource(R.drawable.livepre_bg);
        inflate(context, R.layout.live_prediction_layout, this);
        roaText = (TextView) findViewById(R.id.roa);
        playingMethodText = (TextView) findViewById(R.id.playing_method);
        issueText = (TextView) findViewById(R.id.issue);
        countText = (TextView) findViewById(R.id.count);
        awardText = (TextView) findViewById(R.id.award);
        dateText = (TextView) findViewById(R.id.date);
        predictionExView = (LivePredictionExView) findViewById(R.id.predictionex);
        countGroup = (LinearLayout) findViewById(R.id.count_group);
        timeGroup = (LinearLayout) findViewById(R.id.time_group);
    }

    /**
     * livePredition must be non-null, since every step reads its fields before any check.
     */
    public void setLivePrediction(LivePrediction livePredition) {
        // An unknown type or a null name leaves the playing-method text from the last call.
        lotteryType = LotteryConfig2.findByFlag(livePredition.type);
        if (lotteryType != null && lotteryType.name != null) {
            playingMethodText.setText(lotteryType.name);
        }
        issueText.setText(livePredition.issue);
        // Each bet counts 2 yuan, e.g. totalCount 5 shows "10元". Zero or less hides the group.
        if (livePredition.totalCount > 0) {
            countGroup.setVisibility(View.VISIBLE);
            // Prefixing with "" makes a CharSequence, so setText shows the number; passing the int
            // alone would select setText(int) and treat it as a resource id.
            countText.setText("" + livePredition.totalCount);
            awardText.setText((livePredition.totalCount * 2) + "元");
        } else {
            countGroup.setVisibility(View.GONE);
        }

        // The reward shows only when open and above zero, e.g. 8 shows "￥8".
        roaText.setVisibility((livePredition.isOpen && livePredition.reward > 0) ?
                View.VISIBLE : View.GONE);
        // The same condition as the visibility above, so the text changes only while roaText is
        // visible; a hidden roaText keeps the last shown amount.
        if (livePredition.isOpen && livePredition.reward > 0) {
            roaText.setText("￥" + livePredition.reward);
        }
        // openTime 0 means no open time, so the time group is hidden.
        if (livePredition.openTime == 0) {
            timeGroup.setVisibility(View.GONE);
        } else {
            timeGroup.setVisibility(View.VISIBLE);
            dateText.setText(TimeUtil.formatOpenTime(livePredition.openTime));
        }

        // The detail view gets the same prediction last.
        predictionExView.setLivePrediction(livePredition);
    }

}
