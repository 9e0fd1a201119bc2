/*
 * Feeds a list that mixes section headers, divider markers and lottery entries, and picks one of
 * three row layouts by item type. Entry rows show a name and a button that adds the entry's code
 * to, or removes it from, the RecentItemList, swapping the icon to match. setKeyManager must be
 * called before any entry row binds, since getView calls indexOf on it. The list is untyped, so
 * any object that is neither a SectionItem nor DIVIDER falls to the entry layout.
 */
package com.pelmebex.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmebex.common.lotteryopen.LotteryItem;
import com.pelmebex.common.lotteryopen.RecentItemList;
import com.pelmebex.common.lotteryopen.SectionItem;
import com.pelmebex.core.R;

import java.util.ArrayList;

public class LotteryKeyAdapter extends BaseAdapter {
    /**
     * Sentinel compared by identity in getItemViewType; this exact object must be placed in the
     * list to get a divider row.
     */
    public static final Object DIVIDER = new Object();

    private ArrayList items = new ArrayList();
    private RecentItemList keyManager;

    public void setKeyManager(RecentItemList _manager){
        keyManager = _manager;
    }

    /**
     * A null list is ignored and the old items stay; otherwise the given list itself is kept, so
     * it is not copied.
     */
    public void setItems(ArrayList _items){
        if(_items!=null){
            items = _items;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // An index past the end yields null, which getItemViewType then classes as type 0.
        if (i >= items.size()){
            return null;
        }

        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if(getItemViewType(i)==1){
            if (convertView == null)
                convertView = LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.list_entry_lottery_key_section, viewGroup, false);
            SectionItem sectionItem = (SectionItem) getItem(i);
            if(sectionItem!=null){
                TextView sectionView = (TextView) convertView.findViewById(
                        R.id.section_name);
                sectionView.setText(sectionItem.title);
            }
        }else if(getItemViewType(i)==2){
            if (convertView == null)
                convertView = LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.list_entry_divider, viewGroup, false);
        }else{
            if (convertView == null)
                convertView = LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.list_entry_lottery_key_add, viewGroup, false);

            if( getItem(i) instanceof LotteryItem){
                LotteryItem item = (LotteryItem) getItem(i);
                if(item!=null){
                    final String key = item.result.config.code;
                    String name = item.result.config.name;
                    TextView txtKeyView = (TextView) convertView.findViewById(
                            R.id.key_name);
                    txtKeyView.setText(name);

                    final ImageView operationView = (ImageView) convertView.findViewById(R.id.key_operation);
                    // indexOf returns -1 when the code is not in the manager, which shows the add
                    // icon; any other index shows the delete icon.
                    operationView.setImageResource(keyManager.indexOf(key)==-1?
                            R.drawable.icon_attention_add : R.drawable.icon_attention_delete);
                    operationView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int pos = keyManager.indexOf(key);
                            if (pos != -1) {
                                keyManager.removeAt(pos);
                                operationView.setImageResource(R.drawable.icon_attention_add);
                            } else {
                                // New keys go in at index 1 of the manager, not at the end; the
                                // listener captures this row's key and is replaced on every bind,
                                // so recycled views act on their current entry.
                                keyManager.insert(key, 1);
                                operationView.setImageResource(R.drawable.icon_attention_delete);
                            }
                        }
                    });
                }
            }
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 means SectionItem, 2 means the DIVIDER sentinel and 0 means anything else, and
        // these must stay within the 3 types getViewTypeCount declares.
        return (getItem(position) instanceof SectionItem) ? 1 :
                ((getItem(position) == DIVIDER) ? 2 : 0);
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }
}
