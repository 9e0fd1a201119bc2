/*
 * Downloads seven guide images into a local cache folder and gives their local file paths to a
 * callback. loadImages first fills imagePaths with the expected file locations. If every file
 * already exists, it reports those paths at once. Otherwise it clears the map and runs
 * downloadImage for each GuideImage in list order on an RxJava I/O thread, with the results
 * handled on the Android main thread. The callback gets status 0 and the index-to-path map on
 * success, or -1 after a failure, when all cached files are deleted.
 */
package com.pelmebex.experimentalprediction;

import android.os.Environment;
import android.text.TextUtils;

import com.pelmebex.common.DoubleBallApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

public class GuideImageCache {
    private static final GuideImageCache INSTANCE = new GuideImageCache();
    private VarargConsumer<HashMap<Integer, String>> callback;
    /**
     * Index i becomes the file prediction_lead<i>.jpg in the cache folder, and the last index, 6,
     * marks the end of a download run.
     */
    private ArrayList<GuideImage> guideImages = new ArrayList<GuideImage>() {{
        add(new GuideImage(0, "https://static.example/yindao1.png"));
        add(new GuideImage(1, "https://static.example/yindao2.png"));
        add(new GuideImage(2, "https://static.example/yindao3.png"));
        add(new GuideImage(3, "https://static.example/yindao4.png"));
        add(new GuideImage(4, "https://static.example/yindao5.png"));
        add(new GuideImage(5, "https://static.example/yindao6.png"));
        add(new GuideImage(6, "https://static.example/yindao7.png"));
    }};
    /**
     * Maps each image index to a local file path: initPaths fills it with the expected paths, and
     * the real paths replace them as downloads finish.
     */
    private HashMap<Integer, String> imagePaths = new HashMap<>();


    private GuideImageCache() {
    }

    public static GuideImageCache getInstance() {
        return INSTANCE;
    }

    /**
     * The callback is stored only on a call that starts downloads; a call that finds the cache
     * ready answers at once and leaves the stored callback unchanged.
     */
    public void loadImages(VarargConsumer<HashMap<Integer, String>> callback) {
        initPaths();
        if (!isCacheReady()) {
            this.callback = callback;
            imagePaths.clear();
            preloadImages();
        } else {
            callback.accept(0, imagePaths);
        }
    }

    private void preloadImages() {
        // Items go through map one at a time on a single I/O worker, so downloads run one after
        // another and reach the main thread in list order.
        io.reactivex.Observable.fromIterable(guideImages)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new io.reactivex.functions.Function<GuideImage, GuideImage>() {
                    @Override
                    public GuideImage apply(GuideImage guideImage) throws Exception {
                        return downloadImage(guideImage);
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<GuideImage>() {
                    @Override
                    public void accept(GuideImage guideImage) throws Exception {
                        imagePaths.put(guideImage.index, guideImage.path);
                        // Because list order is kept, index 6 arrives last, so the callback fires
                        // once, after all seven paths are in the map.
                        if (callback != null && guideImage.index == guideImages.size() - 1) {
                            callback.accept(0, imagePaths);
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An error ends the stream, so partly written files are removed and the
                        // next loadImages call downloads them again.
                        clearCache();
                        if (callback != null) {
                            callback.accept(-1, imagePaths);
                        }
                    }
                });
    }

    /**
     * 图片下载是同步操作，不要在UI线程中调用
     */
    public GuideImage downloadImage(GuideImage image) {
        InputStream in = null;
        OutputStream out = null;

        String dest = getCacheDirPath();
        try {
            URL url = new URL(image.path);
            URLConnection urlConnection = url.openConnection();
            urlConnection.connect();

            in = urlConnection.getInputStream();
            new File(dest).mkdirs();
            File file = new File(dest + "/prediction_lead" + image.index + ".jpg");
            out = new FileOutputStream(file);

            byte[] buffer = new byte[8 * 1024];
            int bytesRead = -1;

            while ((bytesRead = in.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, bytesRead);
            }

            // The returned copy carries the absolute local file path instead of the source URL;
            // any exception is logged and null is returned once both streams are closed.
            return new GuideImage(image.index, file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public boolean isCacheReady() {
        // Ready only when the map has at least seven entries and every non-empty path for keys 0
        // to size-1 names an existing file; empty entries are skipped instead of failing the
        // check.
        if (imagePaths != null && imagePaths.size() >= 7) {
            for (int i = 0; i < imagePaths.size(); i++) {
                if (TextUtils.isEmpty(imagePaths.get(i))) {
                    continue;
                }
                File file = new File(imagePaths.get(i));
                if (!file.exists()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private void initPaths() {
        String dir = getCacheDirPath();
        for (int i = 0; i < 7; i++) {
            String path = dir + "/prediction_lead" + i + ".jpg";
            imagePaths.put(i, path);
        }
    }

    private void clearCache() {
        String dir = getCacheDirPath();
        for (int i = 0; i < 7; i++) {
            String path = dir + "/prediction_lead" + i + ".jpg";
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    private String getCacheDirPath() {
        String cachePath;
        // Uses the external storage root when it is mounted, and otherwise the application's
        // internal files folder, each with an imagecache subfolder.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cachePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/imagecache";
        } else {
            cachePath = DoubleBallApplication.getInstance().getFilesDir() + "/imagecache";
        }
        return cachePath;
    }

    /**
     * Pairs an index with a path that holds the source URL before download and the local file path
     * after it.
     */
    private class GuideImage {
        int index;
        String path;

        GuideImage(int index, String path) {
            this.index = index;
            this.path = path;
        }
    }

}
