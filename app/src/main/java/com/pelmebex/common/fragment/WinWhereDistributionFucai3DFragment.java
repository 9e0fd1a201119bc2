package com.pelmebex.common.fragment;

/**
 * Where the prizes of one 福彩3D issue were won. The detail page hands it the same arguments
 * (win_lottery_key, win_lottery_issue, win_lottery_result as WinWhere records) as
 * WinWhereDistributionFragment, which shows them.
 */
public class WinWhereDistributionFucai3DFragment extends WinWhereDistributionFragment {
}
