package com.pelmebex.core.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelmebex.core.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * The prediction tutorial: the stored guide images in key order, one tap to the next; a tap on
 * the last one closes it.
 */
public class PredictionLeadPageDialog extends Dialog {

    private final ArrayList<String> paths = new ArrayList<String>();
    private final ImageView imageView;
    private int index;

    public PredictionLeadPageDialog(Context context, Map<Integer, String> imagePaths) {
        super(context, R.style.common_dialog);
        ArrayList<Integer> keys = new ArrayList<Integer>(imagePaths.keySet());
        Collections.sort(keys);
        for (Integer key : keys) {
            paths.add(imagePaths.get(key));
        }
        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        setContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // a floating dialog wraps its empty image to nothing, and the picture is loaded only into a sized view
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (index + 1 < paths.size()) {
                    showImage(index + 1);
                } else {
                    dismiss();
                }
            }
        });
        if (!paths.isEmpty()) {
            showImage(0);
        }
    }

    private void showImage(int position) {
        index = position;
        Glide.with(getContext()).load(new File(paths.get(position))).into(imageView);
    }
}
