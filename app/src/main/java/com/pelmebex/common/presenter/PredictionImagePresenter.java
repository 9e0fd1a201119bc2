package com.pelmebex.common.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelmebex.common.callback.DataCallback;
import com.pelmebex.common.presenter.contract.ContextListView;
import com.pelmebex.core.util.FileUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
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
    /**
     * Static, so every instance shares this counter. It is reset to 0 on each list load and
     * numbers the saved files.
     */
    private static int imageIndex = 0;

    @Override
    public void onContextListLoaded(Context context, List<String> strings) {
        // A new map per load, so paths from an earlier list are not reported again.
        savedPaths = new HashMap<>();
        this.context = context;
        imageIndex = 0;

        Flowable.just(strings).flatMap(new io.reactivex.functions.Function<List<String>, org.reactivestreams.Publisher<String>>() {
            @Override
            public org.reactivestreams.Publisher<String> apply(List<String> strings) {
                return Flowable.fromIterable(strings);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).map(new io.reactivex.functions.Function<String, Bitmap>() {
            @Override
            public Bitmap apply(String url) {
                // A failed download returns null rather than throwing, so one bad URL does not end
                // the stream. The next step drops it.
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
            // onLoaded fires once at least 7 paths are stored. With more than 7 images it fires
            // again after each later one, and with fewer than 7 it never fires.
            if (savedPaths.size() >= 7) {
                callback.onLoaded(savedPaths);
            }
        }
    }

    @Override
    public void attachView(DataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void detachView() {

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
