/*
 * Raw-typed presenter contract that declares no members of its own.
 */
package com.pelmebex.common.lotteryconfig;

import com.pelmebex.base.BasePresenter;

public interface LotteryConfigView extends BasePresenter {}
