/*
 * Pins the prediction form to the 大乐透 code from TrendUtil, so any "lotterykey" argument is
 * ignored.
 */
package com.pelmebex.common.fragment;

import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.lotteryinfo.LotteryBase;

/** The expert's prediction form for 大乐透. */
public class MasterSubmitDaletouFragment extends MasterSubmitFragment {

    @Override
    protected String lotteryKey() {
        return TrendUtil.getCodeByType(LotteryBase.LotteryType.DALETOU);
    }
}
