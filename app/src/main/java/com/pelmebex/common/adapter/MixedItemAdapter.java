/*
 * Shows one list that mixes five row kinds (collected users, expert profiles, specialist entries,
 * prediction records and award recipients) and chooses the layout and binding from each item's
 * runtime class. getViewType maps an item to one of three layouts, and convert fills the row and
 * attaches its click behaviour. User and award rows forward the click to the optional item
 * listener, while profile, specialist and prediction rows open their own detail screens. Items of
 * any other class get the prediction layout but nothing bound to it.
 */
package com.pelmebex.common.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.pelmebex.common.adapter.recycler.ClickListenerAdapter;
import com.pelmebex.common.adapter.recycler.ClickableListAdapter;
import com.pelmebex.common.adapter.recycler.ItemViewHolder;
import com.pelmebex.common.model.CollectionList;
import com.pelmebex.common.model.Profile;
import com.pelmebex.common.model.ProfileBean;
import com.pelmebex.common.model.SendAwardBean;
import com.pelmebex.core.R;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.experimentalprediction.PredictionNavigator;
import com.pelmebex.login.model.SpecialistInfo;
import com.pelmebex.experimentalprediction.screen.PredictionInfoFragment;
import mango.common.navigation.FragmentLauncher;

import java.util.List;

public class MixedItemAdapter<T> extends ClickableListAdapter<T> {

    /**
     * View type ids returned by getViewType and turned back into layouts by getLayoutId; the
     * prediction type is also the fallback for every class not matched there.
     */
    private static int TYPE_MY_COLLECTION = 1;
    private static int TYPE_PREDICTION = 2;
    private static int TYPE_SELECTED_LOTTERY = 3;

    /**
     * Optional; only the collected-user and award rows use it, and while it is null their clicks
     * do nothing.
     */
    private ClickListenerAdapter.OnItemClickListener itemClickListener;
    /**
     * Raw-typed handle on the constructor's list; convert re-reads rows from it by position and
     * casts them.
     */
    private List items2;
    private Context context;

    public MixedItemAdapter(Context context, List<T> items) {
        super(context, items);
        this.items2 = items;
        this.context = context;
    }

    /**
     * Use this constructor when user or award rows need click handling; the two-argument one
     * leaves the listener null.
     */
    public MixedItemAdapter(Context context, List<T> items, ClickListenerAdapter.OnItemClickListener itemClickListener) {
        super(context, items);
        this.items2 = items;
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void convert(final ItemViewHolder holder, final int position, T item) {
        if (item instanceof CollectionList.UserEntry) {
            // The instanceof test is on item but the cast is on the list entry at the same
            // position, so that entry must be of the same class or the cast throws.
            final CollectionList.UserEntry data = (CollectionList.UserEntry) this.items2.get(position);
            holder.setText2(R.id.tv_name, data.getUser().getName());
            HeadPortraitView avatar = (HeadPortraitView) holder.getView(R.id.avatar);
            avatar.loadImage(data.getUser().getAvatar(), false);
            // A new listener is set on every bind, replacing the one left from the row's previous
            // use, and it reports the position captured at bind time.
            holder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != itemClickListener) {
                        itemClickListener.onItemClick(holder.getRootView(), position);
                    }
                }
            });
        } else if (item instanceof Profile) {
            final Profile profile = (Profile) this.items2.get(position);
            holder.setText2(R.id.tv_name, profile.getName());
            HeadPortraitView avatar = (HeadPortraitView) holder.getView(R.id.avatar);
            avatar.loadImage(profile.getAvatarUrl(), false);
            // The subtitle comes from getLotteryTypeText, which calls equals on the key, so the
            // profile's lottery key must be non-null.
            holder.setText2(R.id.sub_text, getLotteryTypeText(profile.getLotteryKey()));
            holder.setVisible(R.id.tv_status, false);
            holder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the expert prediction detail for this profile's lottery key, expert id
                    // and prediction id.
                    CommonUtils.openExpertPredictDetail(context, profile.getLotteryKey(), profile.getMasterId(), "", profile.getPredictId());
                }
            });
        } else if (item instanceof SpecialistInfo) {
            final SpecialistInfo profile = (SpecialistInfo) this.items2.get(position);
            holder.setText2(R.id.tv_name, profile.name);
            HeadPortraitView avatar = (HeadPortraitView) holder.getView(R.id.avatar);
            avatar.loadImage(profile.icon, false);
            // The subtitle joins the specialist's first part and second part in that order; a null
            // part is appended as the text "null", as StringBuilder does.
            StringBuilder builder = new StringBuilder();
            builder.append("");
            builder.append(profile.firstPart);
            builder.append("");
            builder.append(profile.secondPart);
            holder.setText2(R.id.sub_text, builder.toString());
            holder.setTextColor2(R.id.sub_text, context.getResources().getColor(R.color.gray3));
            holder.setVisible(R.id.tv_status, false);
            holder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is turned into a string by concatenation before being passed on.
                    PredictionNavigator.openSpecialistConfig(context, "" + profile.id, profile.icon, profile.name);
                }
            });
        } else if (item instanceof ProfileBean) {
            final ProfileBean profile = (ProfileBean) this.items2.get(position);
            holder.setText2(R.id.tv_name, profile.getUser().getName());
            HeadPortraitView avatar = (HeadPortraitView) holder.getView(R.id.avatar);
            avatar.loadImage(profile.getUser().getAvatar(), false);
            holder.setText2(R.id.sub_text, profile.getLotteryName() + "" + profile.getIssue() + "");
            // Prediction rows use the text status and hide the icon status.
            holder.setVisible(R.id.tv_status, true);
            holder.setVisible(R.id.iv_status, false);
            // equals is called on getWinStatus, so the win status must be non-null.
            if (profile.getWinStatus().equals("-1")) {
                holder.setText2(R.id.tv_status, "");
            } else {
                holder.setText2(R.id.tv_status, "");
            }
            holder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // PredictionInfoFragment receives the lottery key, master id and issue under
                    // these keys, and purchase_history is always false from this list.
                    Bundle bundle = new Bundle();
                    bundle.putString("lottery_key", profile.getLotteryKey());
                    bundle.putString("master_id", profile.getMasterId());
                    bundle.putString("issue", profile.getIssue());
                    bundle.putBoolean("purchase_history", false);
                    FragmentLauncher.launch(context, PredictionInfoFragment.class, bundle);
                }
            });

            // The unwin marker shows only when the win count is exactly zero.
            holder.setVisible(R.id.unwin, profile.getWinCount() == 0);

        } else if (item instanceof SendAwardBean) {
            // Unlike the other branches, this one binds the passed item directly instead of
            // re-reading the list.
            SendAwardBean bean = ((SendAwardBean) item);
            holder.setText2(R.id.name, bean.name);
            holder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != itemClickListener) {
                        itemClickListener.onItemClick(holder.getRootView(), position);
                    }
                }
            });
        }
    }


    @Override
    public int getLayoutId(int viewType) {
        // Any view type other than collection or selected lottery, the prediction type included,
        // gets the prediction layout.
        if (viewType == TYPE_MY_COLLECTION)
            return R.layout.item_mycollection;
        else if (viewType == TYPE_SELECTED_LOTTERY)
            return R.layout.item_selectedlottery;
        else
            return R.layout.item_myprediction;
    }


    @Override
    public int getViewType(int position, T item) {
        // Collected users are tested first and award beans second; every other class is treated as
        // a prediction row.
        if (item instanceof CollectionList.UserEntry) {
            return TYPE_MY_COLLECTION;
        } else if ((item instanceof SendAwardBean)) {
            return TYPE_SELECTED_LOTTERY;
        } else {
            return TYPE_PREDICTION;
        }
    }

    /**
     * Maps a lottery key to its subtitle label by exact, case-sensitive matching, with a final
     * branch for any key not listed; a null key throws because equals is called on it.
     */
    public String getLotteryTypeText(String type) {
        String ret = "";
        if (type.equals("shuangseqiu")) {
            ret = "";
        } else if (type.equals("daletou")) {
            ret = "";
        } else if (type.equals("")) {
            ret = "";
        } else if (type.equals("pailie3")) {
            ret = "";
        } else if (type.equals("qilecai")) {
            ret = "";
        } else {
            ret = "";
        }
        return ret;
    }

}
