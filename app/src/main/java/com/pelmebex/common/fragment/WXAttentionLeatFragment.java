/*
 * Guides the user to follow a public account in the Weixin app, in one of two modes chosen from
 * the "type" argument. Mode 1 downloads the image at imagepath off the main thread, saves it to
 * the gallery and opens the scanner. Mode 2 shows a message naming publicSignal and opens the chat
 * for it. When a mode succeeds, it reveals the cover view, shows a top toast for alert_time and
 * finishes the activity. The guide image depends on the mode and is scaled to the screen width.
 */
package com.pelmebex.common.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmebex.common.util.ResourceUtil;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.BitmapUtils;
import com.pelmebex.core.util.CommonUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

public class WXAttentionLeatFragment extends FragmentBase implements View.OnClickListener{

    private ImageView leadImage;
    private TextView topText;
    private TextView bottomText;
    private String imagePath;
    private String publicSignal;
    private String type;

    private int alertTime;
    private TextView numberText;
    private View coverView;
    //如果是扫描1，如果是长按2.
    private int mode = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_wxattentionlead_layout, container, false);
        mode = 2;
        imagePath = getArguments().getString("imagepath");
        publicSignal = getArguments().getString("publicsignal");
        type = getArguments().getString("type");
        alertTime = getArguments().getInt("alert_time");
         if (!TextUtils.isEmpty(type) && type.equals("weixin_scan_sub")){
             mode = 1;
        }else {
             mode = 2;
         }
        bindViews(view);
        setTitle(view, "关注微信公众号");
        return view;
    }

    private void bindViews(View view) {
        leadImage = view.findViewById(R.id.image_lead);
        bottomText = view.findViewById(R.id.tv_attention_bottom);
        topText = view.findViewById(R.id.tv_attention_top);
        numberText = view.findViewById(R.id.number);
        coverView = view.findViewById(R.id.zhezhao);
        bottomText.setOnClickListener(this);
        topText.setOnClickListener(this);
        if (mode == 1){
            leadImage.setImageResource(R.drawable.img_wxattention_saoma);
        }else {
            leadImage.setImageResource(R.drawable.img_wxattention_search);
        }
        fitImageToScreen(mode, leadImage);
        numberText.setText("关注公众号：" + publicSignal);
    }

    /**
     * Decodes the whole drawable to read one dimension, so fitImageToScreen decodes the same
     * resource twice.
     */
    private int getImageSize(int type, boolean height) {
        Bitmap bitmap = decodeLeadBitmap(type);
        return height ? bitmap.getHeight() : bitmap.getWidth();
    }

    /**
     * The width is the screen width less 20dp, and the height keeps the drawable's aspect ratio.
     * For example, if the screen is 1080 px and dpToPx gives 60, the width is 1020. A 750 by 1334
     * image then gets 1334 * 1020 / 750 = 1814 after integer division. Multiplying before dividing
     * keeps that precision.
     */
    private void fitImageToScreen(int type, ImageView imageView) {
        int originalWidth = getImageSize(type, false);
        int originalHeight = getImageSize(type, true);
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.width = CommonUtils.getScreenWidth(getActivity()) - CommonUtils.dpToPx(getActivity(), 20.0F);
        lp.height = originalHeight * lp.width / originalWidth;
        imageView.setLayoutParams(lp);
    }

    private Bitmap decodeLeadBitmap(int type) {
        if (type == 1){
            return BitmapFactory.decodeResource(getResources(), R.drawable.img_wxattention_saoma);
        }else {
            return BitmapFactory.decodeResource(getResources(), R.drawable.img_wxattention_search);
        }

    }


    @Override
    public void onClick(View v) {
        // Both text views start the same action for the current mode.
        if (v.getId() == R.id.tv_attention_bottom || v.getId() == R.id.tv_attention_top){
            if (mode ==1){
                // If the app is not installed, only a toast is shown and the screen stays open.
                if (CommonUtils.isWeixinInstalled(getContext())){
                    saveQrCodeAndOpenScan();
                }else {
                    CommonUtils.showToast(ResourceUtil.getString(R.string.no_open_weixin), getContext());
                }

            }else {
                if (CommonUtils.isWeixinInstalled(getContext())){
                    String message = "已经复制公众号" + publicSignal + ",长按搜索框，直接粘贴、搜索";
                    coverView.setVisibility(View.VISIBLE);
                    CommonUtils.showTopToast(message,getContext(), alertTime);
                    CommonUtils.openWeixinChat(getContext(), publicSignal);
                    getActivity().finish();
                }else {
                    CommonUtils.showToast(ResourceUtil.getString(R.string.no_open_weixin), getContext());
                }

            }

        }
    }

    /**
     * The download runs on the io scheduler and the result is handled on the main thread. A null
     * bitmap, an exception while handling it, or a download error hides the cover and shows a
     * toast. A bitmap that fails to save leaves the screen unchanged and shows no message.
     */
    private void saveQrCodeAndOpenScan() {

        try{
            Observable.just(imagePath).map(new Function<String, Bitmap>() {
                @Override
                public Bitmap apply(String s) throws Exception {
                    return BitmapUtils.downloadBitmap(s, getContext());
                }
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Bitmap>() {
                @Override
                public void accept(Bitmap bitmap) throws Exception {
                    try{
                        if (bitmap != null){
                            boolean isSaved = BitmapUtils.saveBitmapToGallery(getContext(), bitmap, "qx_code.jpg");
                            // Only a successful save goes on to open the scanner and finish the
                            // activity.
                            if (isSaved){
                                coverView.setVisibility(View.VISIBLE);
                                CommonUtils.showTopToast(getResources().getString(R.string.toast_attention_saoma),getContext(), alertTime);
                                CommonUtils.openWeixinScan(getContext());
                                getActivity().finish();
                            }

                        }else {
                            coverView.setVisibility(View.GONE);
                            CommonUtils.showToast("下载图片失败", getContext());
                        }
                    }catch (Exception e){
                        coverView.setVisibility(View.GONE);
                        CommonUtils.showToast("获取图片失败",getContext());
                    }

                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    coverView.setVisibility(View.GONE);
                    CommonUtils.showToast("下载图片失败", getContext());
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
