/*
 * Uploads a list of local image files to Qiniu storage one after another and reports progress,
 * completion or failure to an UploadCallback. uploadImages resets the run state and fetches an
 * upload token; the token handler starts uploadNext at position 0, and each successful upload's
 * completion handler advances position and calls uploadNext again until the list is done. The
 * fields position, uploaded and token carry state between these asynchronous callbacks, and the
 * volatile cancelled flag lets cancel stop the chain from another thread.
 */
package com.pelmebex.common.model.expert.impl;

import android.text.TextUtils;
import android.util.Log;

import com.pelmebex.common.model.mvp.contract.HistoryContract;
import com.pelmebex.core.datahandler.AppConfig;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.domain.KeyValue;
import com.pelmebex.core.util.FileUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;


/**
 * 依次上传图片列表
 */
public class ImageUploader implements HistoryContract {
    private UploadCallback callback;
    private String token;
    /**
     * Index of the image now uploading; it is also the index reported with progress and the slot
     * whose key is rewritten on success.
     */
    private int position = 0;

    /**
     * Finished images in upload order, handed to onComplete once the last one succeeds.
     */
    private List<KeyValue> uploaded = new ArrayList<>();
    private List<KeyValue> images;

    private volatile boolean cancelled = false;

    /**
     * Expects at least one image, since the key at index 0 is read once the token arrives. A new
     * call resets position, the uploaded list and the cancel flag before requesting a fresh token.
     */
    @Override
    public void uploadImages(UploadCallback callback, List<KeyValue> images) {
        this.callback = callback;
        this.images = images;
        this.position = 0;
        uploaded.clear();
        cancelled = false;
        MangoApi.getInstance().getQiniuAuth(0, new ResultCallback() {
            @Override
            public boolean onError(int requestCode, Object errorCode, Object message) {
                ImageUploader.this.callback.onFailure();
                return false;
            }

            @Override
            public void onSuccess(int requestCode, Object result, Object message) {
                // Only request code 0, the code passed to getQiniuAuth above, starts the uploads.
                if (requestCode == 0) {
                    JSONObject data = (JSONObject) result;
                    if (data == null) {
                        ImageUploader.this.callback.onFailure();
                        return;
                    }
                    token = data.optString("token", "").trim();
                    // A cancel made while the token was pending stops this run before any upload.
                    if (cancelled) {
                        return;
                    }
                    uploadNext(ImageUploader.this.images.get(position).getKey());
                }
            }
        });
    }


    /**
     * Only sets the flag; an upload in flight sees it through the cancellation signal, and the
     * completion handler then calls neither onComplete nor onFailure.
     */
    @Override
    public void cancel() {
        cancelled = true;
    }


    /**
     * path is the local file of the current image. An empty token reports failure and nothing is
     * uploaded.
     */
    private void uploadNext(String path) {

        Log.e("ImageUploader", "position ===" + position);
        if (!TextUtils.isEmpty(token)) {
            Configuration config = AppConfig.getInstance().uploadConfiguration();
            UploadManager uploadManager = new UploadManager(config);
            // The storage key is the current day formatted as yyyyMMdd, a slash, the file's MD5
            // from FileUtils and the suffix ".jpg".
            String date = new SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis());
            String key = date + "/" + FileUtils.fileMd5(new File(path)) + ".jpg";
            uploadManager.put(path, key, token, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    if (!cancelled) {
                        if (info.isOK()) {
                            if (images.size() > position) {
                                KeyValue original = images.get(position);
                                // Overwrites the local path with uploadUrlPrefix plus the stored key.
                                // The caller's KeyValue objects are changed in place.
                                original.setKey(AppConfig.getInstance().uploadUrlPrefix + key);
                                uploaded.add(original);
                                position++; //负责对于图片的循环上传
                                if (images.size() > position) { //负责最终跳出 循环的条件

                                    uploadNext(images.get(position).getKey());
                                } else {

                                    callback.onComplete(uploaded);
                                }
                            }
                        } else {
                            // A failed upload ends the run with onFailure; later images are not
                            // attempted and earlier ones stay in uploaded.
                            callback.onFailure();
                        }
                    }
                }
            }, new UploadOptions(null, null, false, new UpProgressHandler() {
                @Override
                public void progress(String key, double percent) {
                    Log.e("ImageUploader", "percent ===" + percent);
                    // The fraction is scaled to a percentage and paired with the image index, so
                    // 0.25 on the third image reports 25.0 and 2.
                    callback.onProgress(100.0 * percent, position);
                }
            }, new UpCancellationSignal() {
                @Override
                public boolean isCancelled() {
                    return cancelled;
                }
            }));

        } else {

            callback.onFailure();
        }
    }

}
