/*
 * Fixed list of lottery types that take part in trend charts.
 * `NumbersListAdapter.isTrendSupported` checks a row's type against this list.
 */
package com.pelmebex.common;

import com.pelmebex.lotteryinfo.LotteryBase.LotteryType;

/**
 * 参与走势的彩种
 */
public final class LotteryTypeConstants {
    public static final LotteryType[] lotteryTypes = {
            LotteryType.SHUANGSEQIU,
            LotteryType.DALETOU,
            LotteryType.FUCAI3D,
            LotteryType.QIXINGCAI,
            LotteryType.QILECAI,
            LotteryType.PAILIE3,
            LotteryType.PAILIE5,
            LotteryType.FUCAI15XUAN5,
            LotteryType.DONGFANG6JIA1,
            LotteryType.BEIJINGKUAI3,
            LotteryType.FUCAI3DSHIJIHAO,
    };

}
