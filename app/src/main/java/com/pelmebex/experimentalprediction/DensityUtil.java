package com.pelmebex.experimentalprediction;

import com.pelmebex.common.DoubleBallApplication;

/**
 * 屏幕密度换算工具类
 * 
 */
public final class DensityUtil
{
    /**
     * 根据手机分辨率从 dp 的单位 转成为 px(像素)
     * @param dpValue
     * @return
     */
    public static int dpToPx(float dpValue)
    {
        final float scale = DoubleBallApplication.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest: 3dp at density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) ( dpValue * scale + 0.5f );
    }
    
    /**
     * 将 px 的单位 转成为 sp
     * @param pxValue
     * @return
     */
    public static int pxToSp(float pxValue)
    {
        final float fontScale = DoubleBallApplication.getInstance().getResources().getDisplayMetrics().scaledDensity;
        // Same rounding: 30px at scaledDensity 2 gives 15.5, truncated to 15 sp.
        return (int) ( pxValue / fontScale + 0.5f );
    }
    
}
