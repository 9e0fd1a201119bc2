package com.pelmebex.common.presenter.contract.record;

import com.pelmebex.base.BasePresenter;
import com.pelmebex.common.fragment.forecast.view.BetView;
import com.pelmebex.common.model.MineInfo;

/**
 * Contract for RecordFragment. It shows an entry, its detail, an order, or an error with its
 * message.
 */
public interface RecordView extends BasePresenter<BetView> {
    void showEntry(int position, String lotteryName, String purchaseNumber);

    void showDetail(String lastStatus, String winAmount, String betAmount);

    void showOrder(MineInfo minginfo, String lotteryName, String betNumber);

    void showMessage(String error, String message);
}
