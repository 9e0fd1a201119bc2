package com.pelmebex.common.model.mvp.contract;

import com.pelmebex.core.domain.KeyValue;

import java.util.List;

public interface HistoryContract {

    /**
     * Unlike most contracts here, UploadCallback has no onResult error callback.
     */
    public interface UploadCallback {
        public void onComplete(List<KeyValue> items);
        public void onProgress(double percent, int position);
        public void onFailure();
    }

    void uploadImages(UploadCallback callback, List<KeyValue> items);
    public void cancel();
}
