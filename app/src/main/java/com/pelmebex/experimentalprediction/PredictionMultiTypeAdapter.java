/*
 * Shows a mixed list of collection users, profiles, prediction records, specialists, awards and
 * user holders in one RecyclerView, choosing the layout and click action from each item's runtime
 * class. getViewType maps the class to a type number, getLayoutId maps that number to a layout,
 * and convert fills the row and sets its click action. Profile, prediction record and specialist
 * rows open a screen directly. Collection, award and user-holder rows only pass the click and
 * adapter position to itemClickListener.
 */
package com.pelmebex.experimentalprediction;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pelmebex.common.adapter.recycler.ClickableListAdapter;
import com.pelmebex.common.adapter.recycler.ItemViewHolder;
import com.pelmebex.common.model.CollectionList;
import com.pelmebex.common.model.Profile;
import com.pelmebex.common.model.SendAwardBean;
import com.pelmebex.core.R;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.experimentalprediction.module.PredictRecord;
import com.pelmebex.experimentalprediction.module.UserHolder;
import com.pelmebex.login.LoginManager;
import com.pelmebex.login.model.SpecialistInfo;

import java.util.List;

public class PredictionMultiTypeAdapter<T> extends ClickableListAdapter<T> {
    private List<T> items;
    private static int TYPE_COLLECTION = 1;
    private static int TYPE_PREDICTION = 2;
    private static int TYPE_LOTTERY = 3;
    /**
     * Clicks on collection, award and user-holder rows go here and are ignored while it is null.
     */
    private OnItemClickListener itemClickListener;
    private Context context;

    public PredictionMultiTypeAdapter(Context context, List<T> data) {
        super(context, data);
        this.items = data;
        this.context = context;
    }

    @Override
    public void convert(final ItemViewHolder holder, final int postion, final T t) {

        // The instanceof checks run in order, so an item that matches none of them leaves the row
        // as it was inflated.
        if (t instanceof CollectionList.UserEntry) {
            // items is the same list given to the base class, so this is the same object as t.
            final CollectionList.UserEntry value = (CollectionList.UserEntry) items.get(postion);
            holder.setText2(R.id.tv_name, value.getUser().getName());
            HeadPortraitView headPortraitView = ((HeadPortraitView) holder.getView(R.id.avatar));
            headPortraitView.loadImage(value.getUser().getAvatar(), false);

            holder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(holder.getRootView(), postion);
                    }
                }
            });

        } else if (t instanceof Profile) {
            final Profile profile = (Profile) items.get(postion);
            holder.setText2(R.id.tv_name, profile.getName());
            ((HeadPortraitView) holder.getView(R.id.avatar)).loadImage(profile.getAvatarUrl(), false);
            holder.setText2(R.id.sub_text, getLotteryName(profile.getLotteryKey()));
            holder.setVisible(R.id.tv_status, false);
            holder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the expert prediction detail for the profile's lottery key, master id
                    // and prediction id.
                    CommonUtils.openExpertPredictDetail(context, profile.getLotteryKey(), profile.getMasterId(), "", profile.getPredictId());
                }
            });

        } else if (t instanceof PredictRecord) {
            final PredictRecord predictRecord = (PredictRecord) items.get(postion);
            holder.setText2(R.id.tv_name, predictRecord.getMaster().getName());
            ((HeadPortraitView) holder.getView(R.id.avatar)).loadImage(predictRecord.getMaster().getIcon(), false);
            // The sub text joins the record's lottery key, issue and prediction name.
            holder.setText2(R.id.sub_text, predictRecord.getLotteryKey() + ""
                    + predictRecord.getIssue() + "" + predictRecord.getPredictName());
            holder.setVisible(R.id.tv_status, true);
            holder.setVisible(R.id.iv_status, false);
            // The status text comes from three cases: status 0 with prediction id 1, result "-1",
            // and all other records.
            if (predictRecord.getStatus() == 0 && predictRecord.getPredictId() == 1) {
                holder.setText2(R.id.tv_status, "");
            } else if (predictRecord.getResult().equals("-1")) {
                holder.setText2(R.id.tv_status, "");
            } else {
                holder.setText2(R.id.tv_status, "");
            }
            // The refund tag shows only while status is 0.
            holder.setVisible(R.id.tv_refund_tag, predictRecord.getStatus() == 0);
            holder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the prediction info for the record's key name, master id and issue.
                    PredictionNavigator.openPredictionInfo(context, predictRecord.getKeyName(),
                            predictRecord.getMasterId(), predictRecord.getIssue());
                }
            });
        } else if (t instanceof SpecialistInfo) {
            final SpecialistInfo specialist = (SpecialistInfo) items.get(postion);
            holder.setText2(R.id.tv_name, specialist.name);
            ((HeadPortraitView) holder.getView(R.id.avatar)).loadImage(specialist.avatar, false);
            holder.setText2(R.id.sub_text, specialist.title + "" + specialist.introduction + "");
            holder.setTextColor2(R.id.sub_text, context.getResources().getColor(R.color.gray3));
            holder.setVisible(R.id.tv_status, false);
            holder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SpecialistActivity.class);
                    intent.putExtra("config", SpecialistActivity.createConfig(specialist.id + "", specialist.avatar,
                            specialist.name, 0));
                    // The specialist screen opens through LoginManager's logged-in check, with a
                    // config built from the specialist's id, avatar and name.
                    LoginManager.getInstance().startIfLoggedIn(context, intent);
                }
            });
        } else if (t instanceof SendAwardBean) {
            final SendAwardBean award = (SendAwardBean) t;
            holder.setText2(R.id.name, award.name);
            holder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(holder.getRootView(), postion);
                    }
                }
            });
        }else if(t instanceof UserHolder){
            UserHolder userHolder = (UserHolder)t;
            // A holder without a user is left unbound and gets no click listener.
            if(userHolder != null && userHolder.user != null)
            {
                holder.setText2(R.id.tv_name, userHolder.user.getName());
                ((HeadPortraitView) holder.getView(R.id.avatar)).loadImage(userHolder.user.getIcon(), false);
                holder.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(holder.getRootView(), postion);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getLayoutId(int viewType) {
        // Type 1 uses the collection layout, type 3 the selected-lottery layout, type 4 the
        // buy-record layout, and any other value the prediction layout.
        return viewType == TYPE_COLLECTION ? R.layout.item_mycollection_dl :
                viewType == TYPE_LOTTERY ? R.layout.item_selectedlottery_dl :
                        viewType == 4 ? R.layout.item_buyrecord_dl : R.layout.item_myprediction_dl;
    }

    @Override
    public int getViewType(int position, T t) {
        // UserEntry is type 1, SendAwardBean type 3, PredictRecord type 4, and every other class
        // type 2, so Profile, SpecialistInfo and UserHolder rows share the prediction layout.
        return t instanceof CollectionList.UserEntry ? TYPE_COLLECTION :
                (t instanceof SendAwardBean ? TYPE_LOTTERY :
                        (t instanceof PredictRecord ? 4 : TYPE_PREDICTION));
    }

    /**
     * Compares str with fixed lottery keys using equals, so str must not be null.
     */
    public String getLotteryName(String str) {
        return str.equals("shuangseqiu") ? "" : str.equals("daletou") ? "" : str.equals("") ? "" : str.equals("pailie3") ? "" : str.equals("qilecai") ? "" : "";
    }

}
