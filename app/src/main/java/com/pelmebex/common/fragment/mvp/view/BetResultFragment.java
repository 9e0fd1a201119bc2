package com.pelmebex.common.fragment.mvp.view;

import java.util.ArrayList;

/**
 * A page of articles (资讯) as presenter.impl.notice.TrendPresenter fills it; tag tells which
 * request ("refresh_data" or "load_data") answered.
 */
public interface BetResultFragment {
    void onLoadSuccess(ArrayList data, String tag);

    void onLoadError(int code, Object data, Object msg, String tag);
}
