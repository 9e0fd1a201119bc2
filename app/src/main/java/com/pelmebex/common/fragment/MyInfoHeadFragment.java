/*
 * Shows the "head_img" picture full size through Glide, or the default image when the URL is empty
 * or missing. A tap on the picture finishes the hosting activity.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;

/**
 * The user's avatar at full size ("head_img"); a tap closes it.
 */
public class MyInfoHeadFragment extends FragmentBase {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_info_head, container, false);
        ImageView image = (ImageView) view.findViewById(R.id.iv_head_big);
        String url = getArguments() == null ? null : getArguments().getString("head_img");
        // A null or empty URL skips Glide and shows img_default right away.
        if (!TextUtils.isEmpty(url)) {
            // img_default is also shown while the picture loads.
            Glide.with(getActivity()).load(url).placeholder(R.drawable.img_default).into(image);
        } else {
            image.setImageResource(R.drawable.img_default);
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        return view;
    }
}
