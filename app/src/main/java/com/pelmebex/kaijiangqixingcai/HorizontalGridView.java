/*
 * A GridView that sizes itself as one horizontal row. It reports a width of child count times 79dp
 * and a fixed height of 79dp.
 */
package com.pelmebex.kaijiangqixingcai;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class HorizontalGridView extends GridView {

    public HorizontalGridView(Context context) {
        super(context);
    }

    public HorizontalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        int itemwidth = dipToPx(getContext(), 79);
        int itemheight = dipToPx(getContext(), 79);

        // 子项宽高固定为79dp，宽度按子项数量横向排开
        int widthSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        // GridView is first measured with an almost unlimited AT_MOST width so it can lay out its
        // children. Its reported size is then replaced.
        super.onMeasure(widthSpec, heightMeasureSpec);
        // Width uses the children currently attached, not the adapter count. For example, at
        // density 2.0, four children give 4 × 158 = 632 px.
        setMeasuredDimension(0 + count * itemwidth, itemheight);
    }

    public static int dipToPx(Context context, float dp) {

        // 获取屏幕的像素密度
        final float scale = context.getResources().getDisplayMetrics().density;

        // The 0.5 rounds to the nearest pixel: 79dp at density 1.5 gives 118.5 + 0.5 = 119 px.
        return (int) (dp * scale + 0.5f);

    }
}
