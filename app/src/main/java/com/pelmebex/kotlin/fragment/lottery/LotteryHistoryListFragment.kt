package com.pelmebex.kotlin.fragment.lottery

import com.pelmebex.common.fragment.LotteryResultListByKeyFragment

/**
 * History of the draws of a nationwide lottery ("klk11c"): the same paged result list as the
 * local lotteries use.
 */
class LotteryHistoryListFragment : LotteryResultListByKeyFragment()
