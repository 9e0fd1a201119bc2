/*
 * Lets the user black out parts of a photo by finger, then publish the result. The photo at the
 * "bitmap" argument is decoded, shrunk so neither side exceeds 1280, and copied into a mutable
 * bitmap that the ImageView shows. Touches are mapped from view space into bitmap pixels and drawn
 * as black round strokes on that copy. Reset recopies the untouched original. Complete writes the
 * copy as a JPEG and starts PublishActivity with type 2 or 3, chosen by the "iscompile" argument.
 */
package com.pelmebex.common.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmebex.common.model.SendAwardBean;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.publish.PublishActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Image editor of the flaunt flow: the photo just taken is shown, the user paints over the bar
 * code or serial number with a finger, and 完成 saves the covered picture and opens PublishActivity
 * as 晒彩票 (type 2, "iscompile" true) or 晒奖 (type 3).
 */
public class CompileBitmapFragment extends FragmentBase implements View.OnClickListener {
    /**
     * Largest width or height in pixels that a decoded photo may keep; loadBitmap halves the size
     * until both sides fit.
     */
    private static final int MAX_SIDE = 1280;

    private ImageView imageView;
    private String bitmapPath;
    private SendAwardBean award;
    private String lotteryKey;
    private boolean isLotteryFlaunt;
    /**
     * The decoded photo, never drawn on, so a reset always starts from the photo as loaded.
     */
    private Bitmap original;
    /**
     * The mutable copy that canvas draws into and the view shows; resetEdit replaces it and canvas
     * together.
     */
    private Bitmap edited;
    private Canvas canvas;
    private final Paint paint = new Paint();
    /**
     * Previous touch point in bitmap coordinates, so each ACTION_MOVE draws a segment from where
     * the last event ended.
     */
    private float lastX, lastY;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_compile_bitmap, container, false);
        Bundle args = getArguments();
        bitmapPath = args.getString("bitmap");
        award = (SendAwardBean) args.getSerializable("data");
        lotteryKey = args.getString("lottery_key");
        isLotteryFlaunt = args.getBoolean("iscompile");

        imageView = (ImageView) view.findViewById(R.id.iv_compile_bitmap);
        view.findViewById(R.id.btn_compile_back).setOnClickListener(this);
        view.findViewById(R.id.tv_compile_reset).setOnClickListener(this);
        view.findViewById(R.id.tv_compile_complete).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_compile_title)).setText(isLotteryFlaunt ? "晒彩票" : "晒奖");

        paint.setColor(Color.BLACK);
        // Width is in bitmap pixels, because the canvas draws on the bitmap, so the on-screen
        // thickness follows the image's scaling.
        paint.setStrokeWidth(40);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);

        original = loadBitmap(bitmapPath);
        // On a failed decode the touch listener is never set and edited stays null, so 完成 does
        // nothing before the activity closes.
        if (original == null) {
            CommonUtils.showToast("图片读取失败", getActivity());
            getActivity().finish();
            return view;
        }
        resetEdit();
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return paintOver(event);
            }
        });
        return view;
    }

    private Bitmap loadBitmap(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only reads the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the power-of-two sample size until both sides fit. For example, 4000x3000 gives
        // 2000x1500 at 2 and 1000x750 at 4, so sample is 4.
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private void resetEdit() {
        // Decoded bitmaps are immutable, and a Canvas needs a mutable one, so a copy is drawn on
        // instead.
        edited = original.copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(edited);
        imageView.setImageBitmap(edited);
    }

    /** Maps the touch from the view into the bitmap and paints a stroke there. */
    private boolean paintOver(MotionEvent event) {
        float[] point = { event.getX(), event.getY() };
        // Inverting the image matrix undoes the view's scaling and offset, so the stroke lands
        // under the finger.
        Matrix inverse = new Matrix();
        imageView.getImageMatrix().invert(inverse);
        inverse.mapPoints(point);
        // Up and cancel draw nothing; returning true below keeps the move events of the gesture
        // coming after the down.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = point[0];
                lastY = point[1];
                canvas.drawPoint(lastX, lastY, paint);
                break;
            case MotionEvent.ACTION_MOVE:
                canvas.drawLine(lastX, lastY, point[0], point[1], paint);
                lastX = point[0];
                lastY = point[1];
                break;
            default:
                break;
        }
        // The canvas changed the bitmap's pixels directly, so the view must be told to redraw.
        imageView.invalidate();
        return true;
    }

    private String saveEdited() {
        File dir = new File(CommunityRoomFragment.photoDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Naming the file by the current time gives each save its own file.
        File out = new File(dir, "compile_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(out);
            edited.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            return out.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_compile_back) {
            getActivity().finish();
        } else if (id == R.id.tv_compile_reset) {
            if (original != null) {
                resetEdit();
            }
        } else if (id == R.id.tv_compile_complete) {
            // edited is null only when the photo could not be loaded.
            if (edited == null) {
                return;
            }
            String path = saveEdited();
            if (path == null) {
                CommonUtils.showToast("图片保存失败", getActivity());
                return;
            }
            ArrayList<String> images = new ArrayList<>();
            images.add(path);
            Intent intent = new Intent(getActivity(), PublishActivity.class);
            // Type 2 is the lottery flaunt and type 3 the award flaunt; the single saved path goes
            // as the "images" list.
            intent.putExtra("type", isLotteryFlaunt ? 2 : 3);
            intent.putExtra("lottery_key", lotteryKey);
            intent.putExtra("data", award);
            intent.putStringArrayListExtra("images", images);
            startActivity(intent);
            // Closing the editor keeps back navigation from PublishActivity from returning to it.
            getActivity().finish();
        }
    }
}
