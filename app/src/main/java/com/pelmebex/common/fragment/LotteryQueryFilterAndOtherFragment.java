/*
 * Shows a list of name/count records with a horizontal bar per row whose width is proportional to
 * the largest count. The sort mode lives in static fields of
 * LotteryQueryFilterAndOtherMainFragment (nameSelected, nameAscending, countDescending), so it is
 * shared: tapping the name or count header flips those fields and calls refreshArrows on every
 * fragment in the sibling list. setup must run before the view is created, because initViews reads
 * queryName and the header clicks use the sibling list. setData may come before or after the view
 * exists, because records is the adapter's own backing list.
 */
package com.pelmebex.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmebex.common.util.BaseListAdapter;
import com.pelmebex.common.util.LotteryUtil;
import com.pelmebex.common.util.ViewHolder;
import com.pelmebex.core.R;
import com.pelmebex.core.domain.LotteryCountInfoBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LotteryQueryFilterAndOtherFragment extends Fragment {

    private TextView nameView;
    private ListView listView;
    private LinearLayout nameLayout;
    private LinearLayout groupQueryLayout;
    private ResultAdapter adapter;
    /**
     * The adapter's backing list; setData refills it in place so the adapter keeps the same
     * reference.
     */
    private List<LotteryCountInfoBean.DataBean> records = new ArrayList<>();
    private boolean nameVisible;
    private FragmentActivity activity;
    private String queryName;
    /**
     * Largest count in records, used as the full-length mark for bars; 0 for an empty list.
     */
    private int maxCount;
    private ImageView upArrowName;
    private ImageView upArrowCount;

    /**
     * Width of the count header in px; 0 until the first layout pass measures it.
     */
    private int containerWidth;
    private List<LotteryQueryFilterAndOtherFragment> siblingFragments;

    public void refreshArrows() {
        // Siblings may call this before this fragment's view exists; it does nothing until
        // initViews has run.
        if (upArrowName == null || upArrowCount == null) {
            return;
        }
        // Re-reads the shared sort mode, shows only the active column's arrow and re-sorts this
        // list to match.
        if (LotteryQueryFilterAndOtherMainFragment.nameSelected) {
            upArrowName.setVisibility(View.VISIBLE);
            upArrowCount.setVisibility(View.GONE);
            if (LotteryQueryFilterAndOtherMainFragment.nameAscending) {
                upArrowName.setImageResource(R.drawable.iconfont_fanhui_down);
                sortByNameAsc();
            } else {
                upArrowName.setImageResource(R.drawable.iconfont_fanhui_up);
                sortByNameDesc();
            }
        } else {
            upArrowName.setVisibility(View.GONE);
            upArrowCount.setVisibility(View.VISIBLE);
            if (LotteryQueryFilterAndOtherMainFragment.countDescending) {
                upArrowCount.setImageResource(R.drawable.iconfont_fanhui_up);
                sortByCountDesc();
            } else {
                upArrowCount.setImageResource(R.drawable.iconfont_fanhui_down);
                sortByCountAsc();
            }
        }
    }

    /**
     * Must be called before onCreateView; fragmentList is every fragment whose arrows and order
     * follow the shared sort mode.
     */
    public void setup(String lotteryName, boolean showName, List<LotteryQueryFilterAndOtherFragment> fragmentList) {
        this.queryName = lotteryName;
        nameVisible = showName;
        this.siblingFragments = fragmentList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_lottery_other_and_filter, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        listView = (ListView) rootView.findViewById(R.id.listview);
        groupQueryLayout = (LinearLayout) rootView.findViewById(R.id.ll_group_query);
        nameLayout = (LinearLayout) rootView.findViewById(R.id.ll_name);
        upArrowName = (ImageView) rootView.findViewById(R.id.iv_check1);
        upArrowCount = (ImageView) rootView.findViewById(R.id.iv_check2);
        ViewTreeObserver vto = groupQueryLayout.getViewTreeObserver();
        // The adapter wraps records directly, so sorting records and notifying is all a refresh
        // needs.
        adapter = new ResultAdapter(
                activity, records, R.layout.item_query);
        listView.setAdapter(adapter);

        // Applies the current shared sort to any records set before the view existed.
        if (LotteryQueryFilterAndOtherMainFragment.nameSelected) {
            upArrowName.setVisibility(View.VISIBLE);
            upArrowCount.setVisibility(View.GONE);
            if (LotteryQueryFilterAndOtherMainFragment.nameAscending) {
                upArrowName.setImageResource(R.drawable.iconfont_fanhui_down);
                sortByNameAsc();
            } else {
                upArrowName.setImageResource(R.drawable.iconfont_fanhui_up);
                sortByNameDesc();
            }
        } else {
            upArrowName.setVisibility(View.GONE);
            upArrowCount.setVisibility(View.VISIBLE);
            if (LotteryQueryFilterAndOtherMainFragment.countDescending) {
                upArrowCount.setImageResource(R.drawable.iconfont_fanhui_up);
                sortByCountDesc();
            } else {
                upArrowCount.setImageResource(R.drawable.iconfont_fanhui_down);
                sortByCountAsc();
            }
        }

        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once, so the width is measured and the listeners attached only on the
                // first layout.
                groupQueryLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                containerWidth = groupQueryLayout.getWidth();
                // The header clicks become active only after this first layout.
                nameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the name header selects name sorting and flips its direction,
                        // e.g. ascending becomes descending, for this and every sibling.
                        LotteryQueryFilterAndOtherMainFragment.nameSelected = true;
                        LotteryQueryFilterAndOtherMainFragment.nameAscending = !LotteryQueryFilterAndOtherMainFragment.nameAscending;
                        for (int i = 0; i < siblingFragments.size(); i++)
                            siblingFragments.get(i).refreshArrows();
                    }
                });
                groupQueryLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the count header selects count sorting and flips countDescending
                        // for every sibling.
                        LotteryQueryFilterAndOtherMainFragment.nameSelected = false;
                        LotteryQueryFilterAndOtherMainFragment.countDescending = !LotteryQueryFilterAndOtherMainFragment.countDescending;
                        for (int i = 0; i < siblingFragments.size(); i++)
                            siblingFragments.get(i).refreshArrows();
                    }
                });
                // Rebinds the rows now that containerWidth is non-zero, since rows bound earlier
                // sized their bars from a width of 0.
                adapter.notifyDataSetChanged();
            }
        });

        nameView.setText("历史" + queryName);
    }

    public void setData(List<LotteryCountInfoBean.DataBean> records) {
        // Copies into the existing list; the caller's list is not kept.
        this.records.clear();
        this.records.addAll(records);
        maxCount = computeMaxCount();
        // Sorting runs here only once the adapter exists; before that, initViews sorts whatever
        // records were already set.
        if (adapter != null && this.records != null && this.records.size() > 0) {
            if (adapter != null) adapter.notifyDataSetChanged();
            if (LotteryQueryFilterAndOtherMainFragment.nameSelected) {
                if (LotteryQueryFilterAndOtherMainFragment.nameAscending) {
                    sortByNameAsc();
                }else{
                    sortByNameDesc();
                }
            } else {
                if (LotteryQueryFilterAndOtherMainFragment.countDescending) {
                    sortByCountDesc();
                } else {
                    sortByCountAsc();
                }
            }
        }
    }

    /**
     * Returns 0 when records is empty or no count is above 0.
     */
    private int computeMaxCount() {
        int max = 0;
        for (int i = 0; i < this.records.size(); i++) {
            int current = records.get(i).getCount();
            if (max < current) {
                max = current;
            }
        }
        return max;
    }

    private void sortByNameAsc() {
        // Raw Comparator that casts each element to DataBean, the only type records holds.
        Collections.sort(records, new Comparator() {
            public int compare(Object obj1, Object obj2) {
                return compareEntries((LotteryCountInfoBean.DataBean) obj1, (LotteryCountInfoBean.DataBean) obj2);
            }

            public int compareEntries(LotteryCountInfoBean.DataBean obj1, LotteryCountInfoBean.DataBean obj2) {
                return obj1.getName().compareTo(obj2.getName());
            }
        });
        adapter.notifyDataSetChanged();
    }

    private void sortByNameDesc() {
        Collections.sort(records, new Comparator() {
            public int compare(Object obj1, Object obj2) {
                return compareEntries((LotteryCountInfoBean.DataBean) obj1, (LotteryCountInfoBean.DataBean) obj2);
            }

            public int compareEntries(LotteryCountInfoBean.DataBean obj1, LotteryCountInfoBean.DataBean obj2) {
                return -obj1.getName().compareTo(obj2.getName());
            }
        });
        adapter.notifyDataSetChanged();
    }

    private void sortByCountAsc() {
        Collections.sort(records, new Comparator() {
            public int compare(Object obj1, Object obj2) {
                return compareEntries((LotteryCountInfoBean.DataBean) obj1, (LotteryCountInfoBean.DataBean) obj2);
            }

            public int compareEntries(LotteryCountInfoBean.DataBean obj1, LotteryCountInfoBean.DataBean obj2) {
                // Subtracts the counts: 3 vs 7 gives -4, so 3 sorts first; the descending version
                // negates this result.
                return obj1.getCount() - obj2.getCount();
            }
        });
        adapter.notifyDataSetChanged();
    }

    private void sortByCountDesc() {
        Collections.sort(records, new Comparator() {
            public int compare(Object obj1, Object obj2) {
                return compareEntries((LotteryCountInfoBean.DataBean) obj1, (LotteryCountInfoBean.DataBean) obj2);
            }

            public int compareEntries(LotteryCountInfoBean.DataBean obj1, LotteryCountInfoBean.DataBean obj2) {
                return -(obj1.getCount() - obj2.getCount());
            }
        });
        adapter.notifyDataSetChanged();
    }

    class ResultAdapter extends BaseListAdapter<LotteryCountInfoBean.DataBean> {

        public ResultAdapter(Context context, List<LotteryCountInfoBean.DataBean> list, int layoutResId) {
            super(context, list, layoutResId);
        }

        @Override
        public void bindViewHolder(ViewHolder holder, LotteryCountInfoBean.DataBean item) {
            holder
                    .setText(R.id.tv_name, item.getName())
                    .setText(R.id.tv_data, item.getCount() + "")
                    .setEnabled(R.id.tv_name, nameVisible)
                    .setEnabled(R.id.tv_data, nameVisible);
            TextView tvData = (TextView) holder.getView(R.id.tv_data);
            // With maxCount 50, a count of 25 gets half of containerWidth minus 23 dp; a count of
            // 0 gets no bar and wraps its text with 10 dp padding on each side.
            if (item.getCount() != 0) {
                // bar length proportional to the largest count
                setBarWidth(tvData, (float) item.getCount() / maxCount
                        * (containerWidth - LotteryUtil.dpToPxInt(context, 23f)));
            } else {
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                tvData.setPadding(LotteryUtil.dpToPxInt(context, 10f), 0, LotteryUtil.dpToPxInt(context, 10f), 0);
                tvData.setLayoutParams(params2);
            }
        }
    }

    /**
     * Sets the exact bar width, then switches to wrap_content when the bar is no wider than 20 dp
     * plus 16 dp per character of its text, so a short bar still shows the whole number; e.g. the
     * text "125" gives a 68 dp threshold.
     */
    public void setBarWidth(TextView tv, float width) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) width, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(params);
        int length = tv.getText().length();
        if (width <= LotteryUtil.dpToPxInt(activity, 20f + 16f * length)) {
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tv.setLayoutParams(params2);
        }
    }
}
