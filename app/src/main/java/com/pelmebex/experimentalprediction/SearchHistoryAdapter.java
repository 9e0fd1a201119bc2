/*
 * Shows a mixed list in one RecyclerView. String items are search-history rows with a delete icon,
 * and User items are hot-search rows with an avatar. getViewType picks the row type from the
 * item's class, getLayoutId maps that type to a layout, and convert binds the row by the same
 * class test. Taps and deletes on history rows go to the ClickCallback along with the position.
 * Taps on user rows build a SpecialistActivity intent and hand it to LoginManager.
 */
package com.pelmebex.experimentalprediction;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pelmebex.common.adapter.recycler.ClickableListAdapter;
import com.pelmebex.common.adapter.recycler.ItemViewHolder;
import com.pelmebex.core.R;
import com.pelmebex.core.callback.ClickCallback;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.login.LoginManager;

import java.util.List;

public class SearchHistoryAdapter<T> extends ClickableListAdapter<T> {
    private Context context;
    private List<T> items;
    /**
     * 1 marks String items and TYPE_HOT (2) marks User items; getViewType returns 0 for any other
     * class.
     */
    private static int TYPE_HISTORY = 1;
    private static int TYPE_HOT = 2;

    public SearchHistoryAdapter(Context context, List<T> data) {
        super(context, data);
        this.items = data;
        this.context = context;
    }

    /**
     * Stays null with the two-argument constructor, so history rows then ignore both taps and
     * deletes.
     */
    private ClickCallback clickListener;

    public SearchHistoryAdapter(Context context, List<T> data, ClickCallback clickListener) {
        super(context, data);
        this.items = data;
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public void convert(final ItemViewHolder holder, final int postion, T t) {
        if (t instanceof String) {
            holder.setText2(R.id.tv_name, (String) items.get(postion));
            holder.getImageView(R.id.iv_history_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // A delete passes the id R.id.iv_history_delete, while a row tap passes
                        // the root view. The callback can tell the two apart by its first
                        // argument.
                        clickListener.onItemClick(R.id.iv_history_delete, postion);
                    }
                }
            });
            holder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(holder.getRootView(), postion);
                    }
                }
            });
        } else if (t instanceof User) {
            final User user = (User) items.get(postion);
            holder.setText2(R.id.tv_name, user.name);
            ((HeadPortraitView) holder.getView(R.id.avatar)).loadImage(user.icon, false);
            holder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SpecialistActivity.class);
                    // Prefixing "" turns the user id into a String for the config. The tab index 0
                    // opens the first tab.
                    intent.putExtra("config", SpecialistActivity.createConfig("" + user.id, user.icon, user.name, 0));
                    LoginManager.getInstance().startIfLoggedIn(context, intent);
                }
            });
        }
    }

    @Override
    public int getLayoutId(int viewType) {
        // For example, viewType 1 gives item_search_history and viewType 2 gives item_hot_search.
        return viewType == TYPE_HISTORY ? R.layout.item_search_history : viewType == TYPE_HOT ? R.layout.item_hot_search : 0;
    }

    @Override
    public int getViewType(int position, T t) {
        return items.get(position) instanceof String ? TYPE_HISTORY : items.get(position) instanceof User ? TYPE_HOT : 0;
    }
}
