package com.pelmebex.rank;

import android.content.Context;

import com.pelmebex.core.base.FragmentBase;

/**
 * 销售榜: the sale list of the top rank.
 */
public class SalesRankAdapter extends TopRankListAdapter {

    public SalesRankAdapter(FragmentBase fragment) {
        super(fragment);
    }

    @Override
    protected int boardType() {
        return 0;
    }

    public void load(Context context) {
        request();
    }
}
