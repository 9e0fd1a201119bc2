/*
 * Backs a list of "more" menu entries. The constructor sorts the given MoreItem list in place by
 * ascending itemType and keeps that same list. getView inflates or reuses a row and lets the item
 * fill its title, description, icon and extra text views. onItemClick hands the click to the item
 * and then logs it, so each MoreItem subclass supplies both its sort rank and its click behaviour.
 */
package com.pelmebex.common.fragment.more;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmebex.core.R;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.util.SysInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MoreEntryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
{
    private ArrayList<MoreItem> entries;

    public MoreEntryAdapter(ArrayList<MoreItem> entryArrayList)
    {
        // Sorts ascending by itemType, so an entry built with type 3 (as ShareMoreEntry passes)
        // comes before one built with 20 (as WeixinCopyEntry passes); Collections.sort is stable,
        // so entries with equal types keep their given order.
        Collections.sort(entryArrayList, new Comparator()
        {
            public int compare(Object o1, Object o2)
            {
                return compareItems((MoreItem)o1, (MoreItem)o2);
            }

            public int compareItems(MoreItem item1, MoreItem item2)
            {
                return item1.itemType - item2.itemType;
            }

        });

        // The caller's list object itself is kept rather than a copy, so its sorted order is also
        // visible to the caller.
        entries = entryArrayList;
    }

    @Override
    public int getCount()
    {
        return entries.size();
    }

    @Override
    public Object getItem(int position)
    {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are plain positions, so an id changes whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View resultView;

        // A fresh row is inflated only when the list offers no old view to reuse; either way the
        // item rebinds it below.
        if (convertView == null)
            resultView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_more_entry, null);
        else
            resultView = convertView;

        MoreItem item = entries.get(position);
        item.bindViews(resultView, (TextView)resultView.findViewById(R.id.title), (TextView)resultView
            .findViewById(R.id.description), (ImageView)resultView.findViewById(R.id.icon), (TextView)resultView
            .findViewById(R.id.des));

        return resultView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        MoreItem item = entries.get(position);
        item.onClick(view);
        // Every click is logged with the item title; the second event is sent only when the app
        // runs under one particular package name.
        EventLogger.logEventPair("GENGDUO_PAGE_BY_TITLE", "page", item.title, view.getContext());
        if ("com.pelmebex.kaijiangqixingcai".equals(SysInfo.packageName))
        {
            EventLogger.logEventPair("MINE_SHEZHI", "type", item.title, view.getContext());
        }
    }
}
