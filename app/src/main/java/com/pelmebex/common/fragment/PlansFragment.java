package com.pelmebex.common.fragment;

import android.os.Bundle;

import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.CommonUtils;

/**
 * Plans (优惠套餐): the plans are the server's "my plans" page, the one CommonUtils.openMyTaocan
 * opens for the other packages; this screen hands over to it and closes.
 */
public class PlansFragment extends FragmentBase {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.openMyTaocan(getActivity());
        getActivity().finish();
    }
}
