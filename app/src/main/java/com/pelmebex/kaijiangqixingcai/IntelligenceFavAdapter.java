/*
 * Shows saved rule predictions grouped by issue, one RecyclerView row per group, with each
 * prediction inflated into the row as its own line. Before a draw, lines can be removed. After a
 * draw, each line is marked won or lost by its rule and the header shows the tally. Collapse state
 * is kept per adapter position and toggled by tapping the issue title, which rebinds that row. All
 * user actions go to the FavoriteActionListener, so setListener must be called before any tap.
 */
package com.pelmebex.kaijiangqixingcai;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmebex.common.util.LotteryUtil;

import java.util.ArrayList;

public class IntelligenceFavAdapter extends RecyclerView.Adapter<IntelligenceFavAdapter.FavoriteViewHolder> {
    private Context context;
    private ArrayList<ArrayList<ChangtiaoRuleResult>> groups;
    private FavoriteActionListener listener;
    private LayoutInflater inflater;
    /**
     * Adapter positions of collapsed rows; any position not listed is expanded. Because entries
     * are positions, they stay with a position rather than a group if groups shift.
     */
    private ArrayList<Integer> collapsedPositions = new ArrayList<Integer>();
    public IntelligenceFavAdapter(Context context, ArrayList groups) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.groups = groups;
    }


    @Override
    public FavoriteViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.intelligence_fav_child_item,viewGroup,false);
        return new FavoriteViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return groups==null?0:groups.size();
    }

    /** Redraws the list after the favourites or their draws changed. */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(FavoriteViewHolder favoriteViewHolder, final int i) {
        // Each group must be non-empty; its first entry supplies the issue number and the draw
        // result for the header.
        final ArrayList<ChangtiaoRuleResult> group = groups.get(i);
        ChangtiaoRuleResult groupRuleResult = group.get(0);
        favoriteViewHolder.listContainer.removeAllViews();
        favoriteViewHolder.issueText.setText("第"+groupRuleResult.issue+"期");
        boolean expand = true;
        // A position found in this list means the row is collapsed.
        for (int j=0;j < collapsedPositions.size();j++){
            if (collapsedPositions.get(j).intValue() == i){
                expand = false;
                break;
            }
        }
        Drawable drawable;
        if (expand){
            drawable = context.getResources().getDrawable(R.drawable.arrow_right);
        }
        else {
            drawable = context.getResources().getDrawable(R.drawable.arrow_down);
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        favoriteViewHolder.issueText.setCompoundDrawables(null, null, drawable, null);

        boolean haveResult = false;
        // An open string of at most two characters, e.g. null or empty, counts as not yet drawn.
        if (groupRuleResult.open == null || groupRuleResult.open.length() <= 2){
            haveResult = false;
            favoriteViewHolder.resultText.setText("");
            favoriteViewHolder.winText.setText("待开奖");
        }
        else {
            haveResult = true;
            String num = groupRuleResult.open;
            // Commas between drawn numbers are stripped for display.
            favoriteViewHolder.resultText.setText(num.replace(",",""));
            favoriteViewHolder.winText.setText("");
        }
        int winCount = 0;
        for (int j=0;j < group.size();j++){
            final int idx = j;
            final boolean _haveResult = haveResult;
            ChangtiaoRuleResult result = group.get(j);
            // A fresh line view is inflated for each prediction on every bind, since the container
            // was cleared above; it spans the full screen width and is 45dp high.
            RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.intelligence_fav_result_item,null);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            float density = dm.density;
            int width = dm.widthPixels;
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    width, LotteryUtil.dpToPxInt(context,45.0F)));
            TextView itemView = (TextView)view.findViewById(R.id.result);
            itemView.setText("结果："+result.result);
            TextView ruleView = (TextView) view.findViewById(R.id.rule_text);
            ruleView.setText(result.regularityValue);
            if (haveResult){
                boolean isWin = false;
                view.findViewById(R.id.status_image).setVisibility(View.VISIBLE);
                // tielv wins if any of the first four drawn numbers appears anywhere in the
                // prediction text, so the draw must have at least four comma-separated numbers.
                // Example: with open "1,2,3,4,5", result "37" wins and "89" loses.
                if (result.regularity.equals("tielv")){
                    String[] groupArr = groupRuleResult.open.split(",");
                    for (int k=0;k < 4;k++){
                        if (result.result.indexOf(groupArr[k]) != -1){
                            isWin = true;
                            break;
                        }
                    }
                }
                else if (result.regularity.equals("shama1") || result.regularity.equals("shama2")){
                    String[] groupArr = result.open.split(",");
                    String invalidNum = groupArr[Integer.parseInt(result.position)];
                    if (result.result.indexOf(invalidNum) == -1){
                        isWin = true;
                    }
                }
                else if (result.regularity.equals("duiying")){
                    String[] groupArr = result.open.split(",");
                    String invalidNum = groupArr[Integer.parseInt(result.position)];
                    if (result.result.indexOf(invalidNum) != -1){
                        isWin = true;
                    }
                }
                // Winning lines show the win image; for losing lines the lose image is set but the
                // status view is hidden.
                if (isWin){
                    winCount++;
                    view.findViewById(R.id.status_image).setVisibility(View.VISIBLE);
                    ((ImageView)view.findViewById(R.id.status_image))
                            .setImageDrawable(context.getResources().getDrawable(R.drawable.changtiao_win));
                }
                else {
                    view.findViewById(R.id.status_image).setVisibility(View.GONE);
                    ((ImageView)view.findViewById(R.id.status_image))
                            .setImageDrawable(context.getResources().getDrawable(R.drawable.changtiao_lose));
                }
                // Once a draw exists, lines can no longer be removed.
                view.findViewById(R.id.remove).setVisibility(View.GONE);
            }
            else {
                // Before a draw, both the remove button and a long press report onItemRemove with
                // the group position and line index.
                view.findViewById(R.id.remove).setVisibility(View.VISIBLE);
                view.findViewById(R.id.remove).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemRemove(i,idx);
                    }
                });
                view.findViewById(R.id.status_image).setVisibility(View.GONE);
            }
            // Positions "0" to "3" map to the thousands, hundreds, tens and ones labels; null
            // means no fixed position, and any other value keeps the layout's text.
            if (result.position == null){
                ((TextView)view.findViewById(R.id.position)).setText("不固定位置");
            }
            else if (result.position.equals("0")){
                ((TextView)view.findViewById(R.id.position)).setText("千位");
            }
            else if (result.position.equals("1")){
                ((TextView)view.findViewById(R.id.position)).setText("百位");
            }
            else if (result.position.equals("2")){
                ((TextView)view.findViewById(R.id.position)).setText("十位");
            }
            else if (result.position.equals("3")){
                ((TextView)view.findViewById(R.id.position)).setText("个位");
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(i,idx);
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!_haveResult){
                        listener.onItemRemove(i,idx);
                    }
                    return true;
                }
            });
            favoriteViewHolder.listContainer.addView(view);
        }

        if (haveResult){
            // The header shows the total and the wins, e.g. 5 predictions with 2 wins reads "5中2".
            favoriteViewHolder.winText.setText(group.size()+"中"+winCount);
        }

        if (expand){
            favoriteViewHolder.listContainer.setVisibility(View.VISIBLE);
            favoriteViewHolder.bottomView.setVisibility(View.VISIBLE);
        }
        else {
            favoriteViewHolder.listContainer.setVisibility(View.GONE);
            favoriteViewHolder.bottomView.setVisibility(View.GONE);
        }
        // This last check decides the bottom bar: it ends up visible only on the first row, and
        // only when that row is expanded and not yet drawn.
        if (i == 0 && expand && !haveResult){
            favoriteViewHolder.bottomView.setVisibility(View.VISIBLE);
        }
        else {
            favoriteViewHolder.bottomView.setVisibility(View.GONE);
        }
        // Toggles this position in collapsedPositions and rebinds only this row.
        favoriteViewHolder.issueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean expand = true;
                for (int j=0;j < collapsedPositions.size();j++){
                    if (collapsedPositions.get(j).intValue() == i){
                        expand = false;
                        collapsedPositions.remove(j);
                        break;
                    }
                }
                if (expand){
                    collapsedPositions.add(i);
                }
                // Rebinding this row reruns the expand check above against the updated list.
                notifyItemChanged(i);
            }
        });

        favoriteViewHolder.calButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCalcClick();
            }
        });

        favoriteViewHolder.titleView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press on the title removes the whole group, signalled by child position
                // -1.
                listener.onItemRemove(i,-1);
                return true;
            }
        });

    }



    /**
     * Holds the row's header views, the container that prediction lines are added to, and the
     * bottom bar with the calculate button.
     */
    public static class FavoriteViewHolder extends RecyclerView.ViewHolder{

        LinearLayout listContainer;
        TextView issueText,resultText,winText,calButton;
        RelativeLayout bottomView,titleView;

        public FavoriteViewHolder(View itemView) {
            super(itemView);
            issueText = (TextView) itemView.findViewById(R.id.issue);
            resultText = (TextView) itemView.findViewById(R.id.result);
            winText = (TextView) itemView.findViewById(R.id.win);
            listContainer = (LinearLayout) itemView.findViewById(R.id.list_view);
            bottomView = (RelativeLayout) itemView.findViewById(R.id.bottom_view);
            calButton = (TextView) itemView.findViewById(R.id.cal_num);
            titleView = (RelativeLayout) itemView.findViewById(R.id.title);
        }
    }

    public void setListener(FavoriteActionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks receive the group's adapter position and the line index within that group;
     * onItemRemove uses -1 as the line index for the whole group.
     */
    public interface FavoriteActionListener{
        void onCalcClick();
        void onItemClick(int groupPosition,int childPosition);
        void onItemRemove(int groupPosition,int childPosition);
    }
}
