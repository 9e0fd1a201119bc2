/*
 * Pins the prediction form to the 七乐彩 code from TrendUtil, so any "lotterykey" argument is
 * ignored.
 */
package com.pelmebex.common.fragment;

import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.lotteryinfo.LotteryBase;

/** The expert's prediction form for 七乐彩. */
public class MasterSubmitQLCFragment extends MasterSubmitFragment {

    @Override
    protected String lotteryKey() {
        return TrendUtil.getCodeByType(LotteryBase.LotteryType.QILECAI);
    }
}
