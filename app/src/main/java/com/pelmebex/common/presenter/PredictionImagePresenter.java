package com.pelmebex.common.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelmebex.common.callback.DataCallback;
import com.pelmebex.common.presenter.contract.ContextListView;
import com.pelmebex.core.util.FileUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;
import io.reactivex.Flowable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;

/**
 * Downloads a list of image URLs, saves each decoded bitmap to the cache and reports the saved
 * paths through the callback.
 */
public class PredictionImagePresenter implements ContextListView {

    private DataCallback callback;
    private Context context;
    private HashMap<Integer, String> savedPaths;
    private Disposable disposable;
    /**
     * Per instance counter. It is reset to 0 on each list load and
     * numbers the saved files.
     */
    private int imageIndex = 0;

    @Override
    public void loadImages(Context context, List<String> strings) {
        if (disposable != null) {
            disposable.dispose();
        }
        // A new map per load, so paths from an earlier list are not reported again.
        savedPaths = new HashMap<>();
        this.context = context;
        imageIndex = 0;

        disposable = Flowable.just(strings).flatMap(new io.reactivex.functions.Function<List<String>, org.reactivestreams.Publisher<String>>() {
            @Override
            public org.reactivestreams.Publisher<String> apply(List<String> strings) {
                return Flowable.fromIterable(strings);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).map(new io.reactivex.functions.Function<String, Bitmap>() {
            @Override
            public Bitmap apply(String url) {
                // A failed download returns null, which RxJava 2's map rejects, so one bad URL
                // ends the stream in the error branch (onEmpty).
                return downloadBitmap(url);
            }
        }).filter(new Predicate<Bitmap>() {
            @Override
            public boolean test(Bitmap bitmap) {
                return bitmap != null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) {
                // The index advances only for non-null bitmaps, so files are named
                // prediction_lead0.jpg, prediction_lead1.jpg and so on in arrival order.
                saveBitmap(bitmap, imageIndex);
                imageIndex++;
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // attachView must have been called before loading, because this branch and
                // saveBitmap both use callback.
                callback.onEmpty();
                throwable.printStackTrace();
            }
        }, new io.reactivex.functions.Action() {
            @Override
            public void run() {
                callback.onLoaded(savedPaths);
            }
        });
    }

    //保存bitmap在本地
    private void saveBitmap(Bitmap bitmap, int index) {
        if (bitmap != null) {
            String fileName = "prediction_lead" + index + ".jpg";
            File file = FileUtils.saveBitmapToCache(context, bitmap, fileName);
            if (file != null && file.exists()) {
                savedPaths.put(index, file.getAbsolutePath());
            }
            // onLoaded fires once, after the whole list has been processed.
        }
    }

    @Override
    public void attachView(DataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void detachView() {
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * Downloads the image at the given URL; returns null on failure.
     */
    public Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        try {
            URL u = new URL(url);
            URLConnection conn = u.openConnection();
            // The cast throws for a non-HTTP URL. The catch below turns that into a null return.
            int contentLength = ((HttpURLConnection) conn).getContentLength();
            conn.connect();
            InputStream raw = conn.getInputStream();
            // The content length is -1 when the server does not send it
            InputStream in = contentLength > 0 ? new BufferedInputStream(raw, contentLength)
                    : new BufferedInputStream(raw);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
            raw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
