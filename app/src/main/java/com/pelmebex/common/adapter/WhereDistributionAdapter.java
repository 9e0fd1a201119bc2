/*
 * Shows one row per region with its province name, sale figure and note count, and lets the screen
 * reorder the shared list by either number. Both sort methods reorder the list in place, record
 * which column was sorted in sortMode, and then ask for a full rebind. convert reads sortMode on
 * every bind to draw the sorted column dark and the other gray. The list given to the constructor
 * is the same object the base class reads rows from, so sorting here changes what bind sees.
 */
package com.pelmebex.common.adapter;

import android.content.Context;
import android.graphics.Color;

import com.pelmebex.common.adapter.recycler.ClickListenerAdapter;
import com.pelmebex.common.adapter.recycler.ItemViewHolder;
import com.pelmebex.common.model.WinWhere;
import com.pelmebex.core.R;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

// 地区分布
public class WhereDistributionAdapter extends ClickListenerAdapter<WinWhere.WinWhereDetail> {

    private int darkTextColor = Color.rgb(0x22, 0x22, 0x22);
    private int grayTextColor = Color.rgb(0x77, 0x77, 0x77);

    /**
     * Starts at 2, so before any sort the sale column is the dark one; a value other than 1 or 2
     * would leave the colors as the layout sets them.
     */
    private int sortMode = 2; // 1:中奖注数 2:出票量
    /**
     * Breaks ties between equal numbers by province name, in China-locale collation order.
     */
    private RuleBasedCollator collator = (RuleBasedCollator) Collator.getInstance(Locale.CHINA);

    private ArrayList<WinWhere.WinWhereDetail> details;

    public WhereDistributionAdapter(Context context, ArrayList<WinWhere.WinWhereDetail> details) {
        super(context, details);
        this.details = details;
    }

    @Override
    public int getItemCount() {
        // Guards a null list, which the base class would replace with an empty one but this field
        // keeps as given.
        return this.details != null?this.details.size():0;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.list_item_where_distribution;
    }

    @Override
    public void convert(ItemViewHolder holder, int pos, WinWhere.WinWhereDetail element) {
        holder.setText2(R.id.province, element.province);
        holder.setText2(R.id.sale, String.valueOf(element.sale));
        holder.setText2(R.id.note_number, String.valueOf(element.noteNumber));

        // Colors are set on every bind, not only when the mode changes, because a recycled holder
        // keeps the colors of whatever row it last showed.
        if (sortMode == 2) {
            holder.setTextColor2(R.id.sale, darkTextColor);
            holder.setTextColor2(R.id.note_number, grayTextColor);
        } else if (sortMode == 1) {
            holder.setTextColor2(R.id.sale, grayTextColor);
            holder.setTextColor2(R.id.note_number, darkTextColor);
        }
    }

    public void sortByNoteNumber(final boolean ascending) {
        Collections.sort(details, new Comparator() {
            @Override
            public int compare(Object first, Object second) {
                return this.compareDetails((WinWhere.WinWhereDetail)first, (WinWhere.WinWhereDetail)second);
            }

            // Ascending with note counts 5 and 3 gives a difference of 2, so the row with 3 comes
            // first; equal counts fall back to province order. Descending swaps the operands in
            // both steps, so province ties are reversed too.
            public int compareDetails(WinWhere.WinWhereDetail detail1, WinWhere.WinWhereDetail detail2) {
                long result;
                if(ascending) {
                    result = detail1.noteNumber - detail2.noteNumber;
                    if(result == 0L) {
                        result = WhereDistributionAdapter.this.collator.compare(detail1.province, detail2.province);
                    }
                } else {
                    result = detail2.noteNumber - detail1.noteNumber;
                    if(result == 0L) {
                        result = WhereDistributionAdapter.this.collator.compare(detail2.province, detail1.province);
                    }
                }

                // Folds the long difference into -1, 0 or 1, since compare must return an int.
                return result > 0L?1:(result == 0L?0:-1);
            }
        });

        // Set after sorting so the rebind below highlights the note count column.
        sortMode = 1;

        this.notifyDataSetChanged();
    }

    public void sortBySaleCount(final boolean ascending) {
        Collections.sort(details, new Comparator() {
            @Override
            public int compare(Object first, Object second) {
                return this.compareDetails((WinWhere.WinWhereDetail)first, (WinWhere.WinWhereDetail)second);
            }

            // Same scheme as the note count comparator, applied to sale.
            public int compareDetails(WinWhere.WinWhereDetail detail1, WinWhere.WinWhereDetail detail2) {
                long result;
                if(ascending) {
                    result = detail1.sale - detail2.sale;
                    if(result == 0L) {
                        result = WhereDistributionAdapter.this.collator.compare(detail1.province, detail2.province);
                    }
                } else {
                    result = detail2.sale - detail1.sale;
                    if(result == 0L) {
                        result = WhereDistributionAdapter.this.collator.compare(detail2.province, detail1.province);
                    }
                }

                return result > 0L?1:(result == 0L?0:-1);
            }
        });

        sortMode = 2;

        this.notifyDataSetChanged();
    }
}
