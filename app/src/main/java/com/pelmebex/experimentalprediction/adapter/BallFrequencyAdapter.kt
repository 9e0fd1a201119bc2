/*
 * Shows how often each ball was drawn: every row holds the ball number and a ColumnView bar whose
 * length is the ball's count divided by the highest count in the list. The four sort methods
 * reorder the shared items list in place with one of the comparators and then redraw every row.
 * Bars keep the same lengths after a sort, since the maximum does not depend on order.
 */
package com.pelmebex.experimentalprediction.adapter

import android.content.Context
import android.view.View
import com.pelmebex.common.adapter.recycler.ClickListenerAdapter
import com.pelmebex.common.adapter.recycler.ItemViewHolder
import com.pelmebex.core.R
import com.pelmebex.experimentalprediction.module.FilterPredictionResultBall
import com.pelmebex.experimentalprediction.view.ColumnView

class BallFrequencyAdapter(private val columnColor: Int, private val context: Context, private val list: List<FilterPredictionResultBall>) : ClickListenerAdapter<FilterPredictionResultBall>(context, list) {

    private var filterType = 1

    // 根據出現次數降順排序
    private val countDescComparator = Comparator<FilterPredictionResultBall> { t1, t2 ->
        (-(t1?.getCount() ?: 0).compareTo(t2?.getCount() ?: 0))
    }

    // 根據出現次數升順排序
    private val countAscComparator = Comparator<FilterPredictionResultBall> { t1, t2 ->
        ((t1?.getCount() ?: 0).compareTo(t2?.getCount() ?: 0))
    }

    // 根據號碼降順排序
    private val valueDescComparator = Comparator<FilterPredictionResultBall> { t1, t2 ->
        (-(t1?.getBall() ?: 0).compareTo(t2?.getBall() ?: 0))
    }

    // 根據號碼升順排序
    private val valueAscComparator = Comparator<FilterPredictionResultBall> { t1, t2 ->
        ((t1?.getBall() ?: 0).compareTo(t2?.getBall() ?: 0))
    }

    // 出現次數最多的球的次數，沒有資料時為 1
    fun getMaxCount(): Int {
        // maxByOrNull gives null on an empty list, so the result falls back to 1; a null count is
        // ranked as 0.
        return items.maxByOrNull { it.getCount() ?: 0 }?.getCount() ?: 1
    }

    public override fun getLayoutId(viewType: Int): Int {
        return R.layout.prediction_filter_item
    }

    public override fun convert(helper: ItemViewHolder, position: Int, item: FilterPredictionResultBall?) {
        helper.setText2(R.id.tv_ball, "${item?.getBall()}")
        val columnView: View = helper.getView(R.id.cloumn)
        val cv = columnView as ColumnView

        // For example, a count of 3 with a maximum of 12 gives 0.25, and coerceAtLeast(1) keeps
        // the divisor at 1 when every count is 0. The maximum is recomputed over all items for
        // each bound row.
        cv.setFraction((item?.getCount() ?: 0).toDouble() / getMaxCount().coerceAtLeast(1))//出現次數/最多次數
        cv.setNumber((item?.getCount() ?: 0))
        cv.setColor(columnColor)

    }

    fun sortByCountDescending() {
        items.sortWith(countDescComparator)
        notifyDataSetChanged()
    }

    fun sortByCountAscending() {
        items.sortWith(countAscComparator)
        notifyDataSetChanged()
    }

    fun sortByValueDescending() {
        items.sortWith(valueDescComparator)
        notifyDataSetChanged()
    }

    fun sortByValueAscending() {
        items.sortWith(valueAscComparator)
        notifyDataSetChanged()
    }
}
