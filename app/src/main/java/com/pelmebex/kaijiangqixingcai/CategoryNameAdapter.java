/*
 * Binds ChangtiaoItem rows to changtiao_category_name_item views, showing issue and name, open
 * date, result, and view and like counts. A tap on a row builds six parallel lists with one entry
 * per picture URL of that item. It then launches ChangtiaoImageBrowserFragment through
 * FragmentLauncher at position 0. The list passed to the constructor is kept, not copied, so the
 * owner's later changes show once the adapter is notified.
 */
package com.pelmebex.kaijiangqixingcai;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmebex.core.util.TimeUtil;

import java.util.ArrayList;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

/**
 * The strip pictures of one name, one row per issue. A tap opens the picture viewer on that row's
 * pictures, with the same arguments the issue list passes.
 */
public class CategoryNameAdapter extends RecyclerView.Adapter<CategoryNameAdapter.NameViewHolder> {
    private final Activity activity;
    private final ArrayList<ChangtiaoItem> items;

    public CategoryNameAdapter(Activity activity, ArrayList<ChangtiaoItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public NameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.changtiao_category_name_item, parent, false);
        return new NameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NameViewHolder holder, int position) {
        // Final, so the click listener can read the item of this binding.
        final ChangtiaoItem item = items.get(position);
        holder.issueText.setText("第" + item.getIssue() + "期 " + item.getName());
        holder.timeText.setText(TimeUtil.formatDate(item.getOpendate(), ""));
        holder.resultText.setText(item.getResult());
        holder.countText.setText("浏览" + item.getReadCount() + " 赞" + item.getUpCount());
        // A new listener is set on every bind, replacing the one left from the row's previous
        // item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList urls = new ArrayList();
                ArrayList names = new ArrayList();
                ArrayList see = new ArrayList();
                ArrayList up = new ArrayList();
                ArrayList status = new ArrayList();
                ArrayList ids = new ArrayList();
                // A null URL list gives a size of 0, so the viewer opens with six empty lists.
                int size = item.getUrls() == null ? 0 : item.getUrls().size();
                for (int j = 0; j < size; j++) {
                    urls.add((String) item.getUrls().get(j));
                    // Each title carries the picture's place; for example, with three URLs the
                    // second one is named "<name>(2/3)".
                    names.add(item.getName() + "(" + (j + 1) + "/" + size + ")");
                    // The counts, the id and the like status are repeated once per picture, so all
                    // six lists are as long as urls.
                    see.add("" + item.getReadCount());
                    up.add("" + item.getUpCount());
                    ids.add("" + item.getId());
                    status.add("" + item.getUpStatus());
                }
                FragmentLauncher.launch(activity, new FragmentSpec(ChangtiaoImageBrowserFragment.class).put("item_type", 201)
                        .put("item_position", 0)
                        .put("item_list", urls)
                        .put("from_picture_secret", names)
                        .put("item_up_status", status)
                        .put("item_up_count", up)
                        .put("item_see", see)
                        .put("item_id", ids));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    /**
     * Looks up the four text views once per inflated row, so binding does not search the view tree
     * again.
     */
    static class NameViewHolder extends RecyclerView.ViewHolder {
        final TextView issueText;
        final TextView timeText;
        final TextView resultText;
        final TextView countText;

        NameViewHolder(View itemView) {
            super(itemView);
            issueText = (TextView) itemView.findViewById(R.id.issue);
            timeText = (TextView) itemView.findViewById(R.id.time);
            resultText = (TextView) itemView.findViewById(R.id.result);
            countText = (TextView) itemView.findViewById(R.id.view_count);
        }
    }
}
