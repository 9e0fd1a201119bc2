package com.pelmebex.rank;

import com.pelmebex.core.base.FragmentBase;

/**
 * 土豪榜: the buy list of the top rank.
 */
public class TuhaoRankAdapter extends TopRankListAdapter {

    public TuhaoRankAdapter(FragmentBase fragment) {
        super(fragment);
    }

    @Override
    protected int boardType() {
        return 1;
    }

    public void load() {
        request();
    }
}
