package com.pelmebex.common.adapter;

import android.content.Context;
import android.view.View;

import com.pelmebex.common.adapter.recycler.ClickableListAdapter;
import com.pelmebex.common.adapter.recycler.ItemViewHolder;
import com.pelmebex.core.R;
import com.pelmebex.core.callback.OnItemClickListener;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.experimentalprediction.PredictionNavigator;
import com.pelmebex.core.domain.User;

import java.util.List;

/**
 * Mixed list: String items are search-history rows and User items are hot-search experts. Each
 * type has its own layout.
 */
public class SearchHistoryAdapter<T> extends ClickableListAdapter<T> {
    private List<T> items4;
    /**
     * View type numbers come from getViewType and map to layouts in getLayoutId. Any other item
     * type gets 0.
     */
    private static int TYPE_HISTORY = 1;
    private static int TYPE_HOT = 2;
    private com.pelmebex.core.callback.OnItemClickListener clickListener;
    private Context context;

    /**
     * Without a listener, taps on history rows and their delete icons do nothing.
     */
    public SearchHistoryAdapter(Context context, List<T> items) {
        super(context, items);
        this.items4 = items;
        this.context = context;
    }

    public SearchHistoryAdapter(Context context, List<T> items, com.pelmebex.core.callback.OnItemClickListener clickListener) {
        super(context, items);
        this.items4 = items;
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public void convert(final ItemViewHolder holder, final int position, final T result) {
        if (result instanceof String) {
            holder.setText2(R.id.tv_name, (String) items4.get(position));
            // Delete taps go to onChildClick with the delete icon's id, so the listener can tell
            // them apart from row taps.
            holder.getImageView(R.id.iv_history_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onChildClick(R.id.iv_history_delete, position);
                    }
                }
            });
            holder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onItemClick(holder.getRootView(), position);
                    }
                }
            });

        } else if (result instanceof User) {
            final User user = (User) items4.get(position);
            holder.setText2(R.id.tv_name, user.name);
            ((HeadPortraitView)holder.getView(R.id.avatar)).loadImage(user.icon, false);
            holder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The user id is passed as a string.
                    PredictionNavigator.openSpecialistConfig(context, user.id + "", user.icon, user.name);
                }
            });
        }
    }


    @Override
    public int getLayoutId(int viewType) {
        if (viewType == TYPE_HISTORY) {
            return R.layout.item_search_history;
        } else if (viewType == TYPE_HOT) {
            return R.layout.item_hot_search;
        }
        // Items that are neither String nor User reach here with view type 0 and get layout id 0.
        // convert binds nothing for them.
        return 0;
    }


    @Override
    public int getViewType(int position, T result) {
        if (items4.get(position) instanceof String) {
            return TYPE_HISTORY;
        } else if (items4.get(position) instanceof User) {
            return TYPE_HOT;
        }
        return 0;
    }
}
