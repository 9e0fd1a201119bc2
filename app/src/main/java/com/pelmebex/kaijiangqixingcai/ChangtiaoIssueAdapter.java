/*
 * Shows one RecyclerView row per lottery issue: the issue number, the draw result or a pending
 * label, the open time, and up to twelve tappable picture-name labels. Each element of the raw
 * list is a ChangtiaoIssueItem holding its ChangtiaoItem pictures. Tapping the overflow label
 * opens ChangtiaoItemFragment with the whole issue. Tapping a name flattens every image URL of the
 * issue into parallel lists and opens ChangtiaoImageBrowserFragment at a computed start position.
 */
package com.pelmebex.kaijiangqixingcai;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmebex.core.util.TimeUtil;

import java.util.ArrayList;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

public class ChangtiaoIssueAdapter extends RecyclerView.Adapter<ChangtiaoIssueAdapter.IssueViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Raw list; onBindViewHolder casts each element to ChangtiaoIssueItem, so any other element
     * type fails when its row is bound.
     */
    private ArrayList items;

    public ChangtiaoIssueAdapter(Context context,ArrayList items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public IssueViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.changtiao_issue_item,viewGroup,false);
        return new IssueViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, giving zero rows.
        return items == null?0:items.size();
    }

    @Override
    public void onBindViewHolder(IssueViewHolder issueViewHolder, int i) {
        final ChangtiaoIssueItem issue = (ChangtiaoIssueItem) items.get(i);
        issueViewHolder.issueText.setText("第"+issue.getIssue()+"期");
        // A missing result may come either as Java null or as the literal string "null", and both
        // show the pending label.
        if (issue.getResult() == null || issue.getResult().equals("null")){
            issueViewHolder.resultText.setText("待开奖");
        }
        else {
            // Commas between drawn numbers are stripped, e.g. "1,2,3" shows as "123".
            issueViewHolder.resultText.setText(issue.getResult().replace(",",""));
        }
        long time = issue.getOpendate();
        issueViewHolder.timeText.setText(TimeUtil.formatDate(time)+" " + TimeUtil.formatTime(time));
        ArrayList names = new ArrayList();
        // At most twelve labels are built. With more than twelve pictures, the twelfth slot
        // becomes the "more" label, e.g. 15 pictures give 11 names plus that label; exactly 12
        // pictures give all 12 names.
        for (int j=0;j < issue.getItemList().size();j++){
            if (issue.getItemList().size() > 12 && j==11){
                names.add("更多长条");
            }
            else {
                names.add(((ChangtiaoItem)issue.getItemList().get(j)).getName());
            }
            // Stopping after index 11 keeps names within the twelve label views held by the view
            // holder.
            if (j==11){
                break;
            }
        }
        // A recycled holder may still show labels from an earlier row, so all twelve are hidden
        // before only the needed ones are shown again.
        for (int j=0;j < issueViewHolder.itemViews.size();j++){
            TextView item = (TextView) issueViewHolder.itemViews.get(j);
            item.setVisibility(View.GONE);
        }
        for (int j=0;j < names.size();j++){
            TextView item = (TextView) issueViewHolder.itemViews.get(j);
            item.setVisibility(View.VISIBLE);
            item.setText(names.get(j).toString());
            // The listener captures this row's issue; the tapped label's index is read from the
            // view's tag, not from j.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int idx = Integer.valueOf(v.getTag().toString());
                    // An index above 11 with more than twelve pictures means the overflow label,
                    // which opens the full list instead of the image browser.
                    if (issue.getItemList().size() > 12 && idx > 11){
                        FragmentLauncher.launch(context, new FragmentSpec(ChangtiaoItemFragment.class)
                                .put(ChangtiaoItemFragment.ISSUE_DATA_KEY, issue));
                        return;
                    }
                    // Six parallel lists get one entry per image URL, so index n in each list
                    // refers to the same image of the same picture.
                    ArrayList items = new ArrayList();
                    ArrayList names = new ArrayList();
                    ArrayList see = new ArrayList();
                    ArrayList up = new ArrayList();
                    ArrayList status = new ArrayList();
                    ArrayList ids = new ArrayList();
                    // Start index used when no item in the loop below matches.
                    int position = idx - 1;
                    for (int i=0;i < issue.getItemList().size();i++){
                        ChangtiaoItem item = (ChangtiaoItem) issue.getItemList().get(i);
                        for (int j=0;j < item.getUrls().size();j++){
                            items.add((String) item.getUrls().get(j));
                            // Each image title carries its page within the picture, e.g. a picture
                            // with three URLs yields "name(1/3)", "name(2/3)" and "name(3/3)".
                            names.add(item.getName() + "(" + (j+1) + "/" +item.getUrls().size() + ")");
                            see.add(""+item.getReadCount());
                            up.add(""+item.getUpCount());
                            ids.add(""+item.getId());
                            status.add(""+item.getUpStatus());
                        }
                        // After item i is added, items.size() is the flat index of the first URL
                        // of item i+1, and that index becomes the start position when i+1 equals
                        // idx-1. Example: idx 3, where items 0 and 1 have 2 and 3 URLs, gives
                        // position 5.
                        if (i + 1 == idx -1){
                            position = items.size();
                        }
                    }
                    // The counts, ids and states were turned into strings above, so every list
                    // passed here holds strings.
                    FragmentLauncher.launch(context, new FragmentSpec(ChangtiaoImageBrowserFragment.class).put("item_type",201)
                            .put("item_position",position)
                            .put("item_list",items)
                            .put("from_picture_secret",names)
                            .put("item_up_status",status)
                            .put("item_up_count",up)
                            .put("item_see",see)
                            .put("item_id",ids));
                }
            });
        }
    }

    /**
     * Caches the row's views; itemViews holds the twelve label views in display order, so label
     * index j in onBindViewHolder maps to the j-th view.
     */
    public static class IssueViewHolder extends RecyclerView.ViewHolder{

        TextView issueText,resultText,timeText;
        ArrayList lineViews = new ArrayList();
        ArrayList itemViews = new ArrayList();

        public IssueViewHolder(View itemView) {
            super(itemView);
            issueText = (TextView) itemView.findViewById(R.id.changtiao_issue);
            resultText = (TextView) itemView.findViewById(R.id.changtiao_result);
            timeText = (TextView) itemView.findViewById(R.id.changtiao_time);
            lineViews.add(itemView.findViewById(R.id.line1));
            lineViews.add(itemView.findViewById(R.id.line2));
            lineViews.add(itemView.findViewById(R.id.line3));
            itemViews.add(itemView.findViewById(R.id.changtiao_item_1));
            itemViews.add(itemView.findViewById(R.id.changtiao_item_2));
            itemViews.add(itemView.findViewById(R.id.changtiao_item_3));
            itemViews.add(itemView.findViewById(R.id.changtiao_item_4));
            itemViews.add(itemView.findViewById(R.id.changtiao_item_5));
            itemViews.add(itemView.findViewById(R.id.changtiao_item_6));
            itemViews.add(itemView.findViewById(R.id.changtiao_item_7));
            itemViews.add(itemView.findViewById(R.id.changtiao_item_8));
            itemViews.add(itemView.findViewById(R.id.changtiao_item_9));
            itemViews.add(itemView.findViewById(R.id.changtiao_item_10));
            itemViews.add(itemView.findViewById(R.id.changtiao_item_11));
            itemViews.add(itemView.findViewById(R.id.changtiao_item_12));
        }
    }

}
