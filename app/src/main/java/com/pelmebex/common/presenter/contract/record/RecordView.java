package com.pelmebex.common.presenter.contract.record;

import com.pelmebex.base.BasePresenter;
import com.pelmebex.common.fragment.forecast.view.BetView;
import com.pelmebex.common.model.MineInfo;

/**
 * Contract for ExpertsPredictionDetailsFragment. It loads an expert's detail and current forecast,
 * toggles the follow, and saves a recent preview.
 */
public interface RecordView extends BasePresenter<BetView> {
    void toggleCollect(int code, String masterId, String lotteryKey);

    void loadCurrentForecast(String masterId, String lotteryKey, String predictId);

    void saveRecentPreview(MineInfo mineInfo, String lotteryKey, String predictId);

    void loadExpertDetail(String masterId, String lotteryKey);
}
